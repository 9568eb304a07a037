/*
 * Hosts the main screen, where a bottom RadioGroup of four tabs swaps four fragments inside one
 * frame layout. onCreate recovers any tagged fragments and starts FloatWindowService. It then lets
 * initview select the first tab. Each later check change goes through toggleBtn for the selected
 * state and OnTabSelect for a hide-all-then-add-or-show transaction. The fragment fields are the
 * shared state: each is null until its tab is first opened, and is then reused. A preference hides
 * the red marker once the fourth tab has been opened, and two helpers build HintDialog popups, one
 * of them reached through the static mainActivity reference.
 */
package com.norsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.norsalio.frament.CateFragment;
import com.norsalio.frament.CategoryFragment;
import com.norsalio.frament.PersonFragment;
import com.norsalio.frament.RecommendFragment;
import com.norsalio.service.FloatWindowService;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.view.HintDialog;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements OnCheckedChangeListener {

    /**
     * Radio group whose check changes drive tab switching; its four buttons carry the ids matched
     * in onCheckedChanged.
     */
    private RadioGroup navigation_radiogroup;
    private RadioButton navigation_icon1,
            navigation_icon2,
            navigation_icon3,
            navigation_icon4;
    /**
     * Red marker on the navigation bar; it stays gone once the "red_onclick" preference is true,
     * which opening tab 3 sets.
     */
    private ImageView red_img;
    private Context context;
    private View indexview; // 用于记录上次选中的View

    private FragmentManager mFragmentManager;
    /**
     * Each fragment field stays null until its tab is first shown or it is found by tag on
     * restore; hideFragments and onResume skip the null ones.
     */
    private RecommendFragment recommendFragment;// 推荐fragment
    private CategoryFragment categoryFragment;
    private CateFragment cateFragment; // 分类fragment
    private PersonFragment personFragment;// 个人fragment
    // the main screen's instance, where the floating call panel's stop asks eixt_login
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        context = MainActivity.this;
        // Publishes this instance statically so code outside the activity can reach eixt_login; it
        // is replaced on each onCreate and never cleared here.
        mainActivity = this;
        mFragmentManager = getSupportFragmentManager();
        // Restored with saved state, the manager already holds the tabs' fragments again; take
        // them back so they are hidden and shown rather than added a second time.
        recommendFragment = (RecommendFragment) mFragmentManager.findFragmentByTag("recommend");
        categoryFragment = (CategoryFragment) mFragmentManager.findFragmentByTag("category");
        cateFragment = (CateFragment) mFragmentManager.findFragmentByTag("cate");
        personFragment = (PersonFragment) mFragmentManager.findFragmentByTag("person");
        // Started on every create; if the service is already running, Android delivers another
        // start command rather than creating a second instance.
        Intent mIntent = new Intent(MainActivity.this, FloatWindowService.class);
        startService(mIntent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 变为竖屏
        // initview runs after the tag lookups because it opens tab 0; with recommendFragment still
        // null, OnTabSelect would add a second RecommendFragment over the restored one.
        initview();
        // The hint appears only when Build.BRAND contains the given text and the
        // GlobalConfig.Floatwindow preference does not read true; nothing in this class sets that
        // preference.
        if (Build.BRAND.contains("Xiaomi") && !PreferencesUtils.getBoolean(context, GlobalConfig.Floatwindow)) {
            openwiret("悬浮窗设置", "使用亲陪请开启悬浮窗，5秒4步；1. 进入应用管理 2 点击亲陪 3 点击权限管理 4 开启悬浮窗");
        }
    }

    protected void initview() {
        navigation_radiogroup = (RadioGroup) findViewById(R.id.navigation_radiogroup);

        navigation_icon1 = (RadioButton) findViewById(R.id.navigation_icon1);
        navigation_icon2 = (RadioButton) findViewById(R.id.navigation_icon2);
        navigation_icon3 = (RadioButton) findViewById(R.id.navigation_icon3);
        navigation_icon4 = (RadioButton) findViewById(R.id.navigation_icon4);
        red_img = (ImageView) findViewById(R.id.red_img);

        // Once tab 3 has been opened in any earlier run, the red marker is hidden at startup.
        boolean red_onclik = PreferencesUtils.getBoolean(getApplicationContext(), "red_onclick");
        if (red_onclik) {
            red_img.setVisibility(View.GONE);
        }

        navigation_radiogroup.setOnCheckedChangeListener(this);
        // Selects the first tab by hand, since setting the listener does not fire it and tab 0
        // would otherwise not be shown at start.
        toggleBtn(navigation_icon1);
        OnTabSelect(0);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // Maps each button id to its tab index, 0 to 3; any other id falls to default and changes
        // nothing.
        switch (checkId) {
            case R.id.navigation_icon1:
                toggleBtn(navigation_icon1);
                OnTabSelect(0);
                break;

            case R.id.navigation_icon2:
                toggleBtn(navigation_icon2);
                OnTabSelect(1);
                break;

            case R.id.navigation_icon3:
                toggleBtn(navigation_icon3);// 点击后改变其状态
                OnTabSelect(2);// 页面跳转
                break;

            case R.id.navigation_icon4:
                toggleBtn(navigation_icon4);
                OnTabSelect(3);
                break;

            default:
                break;
        }
    }

    /**
     * Keeps one view selected: it clears the previous one (there is none on the first call, from
     * initview) and marks the new one.
     */
    private void toggleBtn(View view) {
        if (indexview != null) {
            indexview.setSelected(false);
        }
        indexview = view;
        indexview.setSelected(true);
    }

    // tap点击事件
    public void OnTabSelect(int tabId) {
        // One transaction per switch: every existing fragment is hidden first, then the chosen one
        // is added on its first visit or shown after that. For example, going from tab 1 to tab 0
        // hides CategoryFragment and shows the already-added RecommendFragment, so neither is
        // recreated.
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        hideFragments(mTransaction);
        switch (tabId) {
            case 0:
                if (recommendFragment == null) {
                    recommendFragment = new RecommendFragment();
                    // The tag must match the one looked up in onCreate so this instance can be
                    // recovered after a restore.
                    mTransaction.add(R.id.navigation_framelayout, recommendFragment, "recommend");
                } else {
                    mTransaction.show(recommendFragment);
                }
                break;

            case 1:
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                    mTransaction.add(R.id.navigation_framelayout, categoryFragment, "category");
                } else {
                    mTransaction.show(categoryFragment);
                }
                break;

            case 2:
                if (cateFragment == null) {
                    cateFragment = new CateFragment();
                    mTransaction.add(R.id.navigation_framelayout, cateFragment, "cate");
                } else {
                    mTransaction.show(cateFragment);
                }
                break;

            case 3:
                if (personFragment == null) {
                    personFragment = new PersonFragment();
                    mTransaction.add(R.id.navigation_framelayout, personFragment, "person");
                } else {
                    mTransaction.show(personFragment);
                }
                // Persists that the fourth tab was seen, so initview also hides the red marker on
                // later launches.
                PreferencesUtils.putBoolean(getApplicationContext(), "red_onclick", true);
                red_img.setVisibility(View.GONE);
                break;

            // An unknown index still commits a transaction that only hides everything, leaving the
            // frame empty.
            default:
                break;
        }

        // commitAllowingStateLoss lets the switch commit even after the activity's state has been
        // saved, at the cost that such a change may not be restored.
        mTransaction.commitAllowingStateLoss();
    }

    // 影藏所有的Fragment
    private void hideFragments(FragmentTransaction ft) {
        if (recommendFragment != null) {
            ft.hide(recommendFragment);
        }

        if (categoryFragment != null) {
            ft.hide(categoryFragment);
        }
        if (cateFragment != null) {
            ft.hide(cateFragment);
        }

        if (personFragment != null) {
            ft.hide(personFragment);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, sends a message to the handlers of tab fragments that already exist:
        // what 1 with arg1 1 to cateFragment, and RecommendFragment.HANDERONE with arg1 1 to
        // recommendFragment; fragments never opened are skipped.
        if (cateFragment != null) {
            Message message = cateFragment.handler.obtainMessage(1);
            message.arg1 = 1;
            cateFragment.handler.sendMessage(message);
        }

        if (recommendFragment != null) {
            Message message = recommendFragment.handler.obtainMessage(RecommendFragment.HANDERONE);
            message.arg1 = 1;
            recommendFragment.handler.sendMessage(message);
        }
        // MobclickAgent.onResume here and MobclickAgent.onPause in onPause are paired across the
        // two lifecycle callbacks to bound the analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish the activity; it launches the home screen, so the app moves to the
        // background. super is never called, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
        return false;
    }

    public void eixt_login() {
        // Builds a confirm/cancel dialog from baby_exist_login; ResourceDataUitl.who_colse is
        // reset to false each time it opens.
        View eixt_loginview = LayoutInflater.from(context).inflate(R.layout.baby_exist_login, null);
        ResourceDataUitl.who_colse = false;
        final HintDialog hintDialog = new HintDialog(context, eixt_loginview, R.style.dialog);

        TextView eixt_login_but = (TextView) eixt_loginview.findViewById(R.id.quit_but);// 确定
        TextView eixt_login_cancle = (TextView) eixt_loginview.findViewById(R.id.canle_but);// 取消
        eixt_login_but.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirm clears baby_eixt_login and starts ActivateActivity; this path leaves the
                // dialog showing, while cancel dismisses it.
                ResourceDataUitl.baby_eixt_login = false;
                startActivity(new Intent(context, ActivateActivity.class));
            }
        });

        eixt_login_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hintDialog.dismiss();
            }
        });
        hintDialog.show();
    }

    public void openwiret(String title, String content) {
        // The layout holds a title, a body text and one button, filled from the arguments;
        // onCreate passes the floating-window hint.
        View eixt_loginview = LayoutInflater.from(context).inflate(R.layout.place_login, null);
        final HintDialog hintDialog = new HintDialog(context, eixt_loginview, R.style.dialog);

        Button eixt_login_but = (Button) eixt_loginview.findViewById(R.id.eixt_login_but);
        TextView title_tv = (TextView) eixt_loginview.findViewById(R.id.login_title);// 标题
        TextView title_content = (TextView) eixt_loginview.findViewById(R.id.login_content);// 内容
        title_tv.setText(title);
        title_content.setText(content);
        eixt_login_but.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before this app's own settings page, where its
                // permissions are managed, is launched.
                hintDialog.dismiss();
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);

            }
        });
        hintDialog.show();
    }
}
