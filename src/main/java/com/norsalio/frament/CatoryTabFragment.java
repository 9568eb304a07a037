/*
 * Shows the classfy_park tile layout as a fragment and opens a content activity when one of six
 * tile images is tapped. initView looks up the images and initListener registers this fragment as
 * their click listener, so initView has to run first. onClick starts the matching activity with no
 * extras. onResume and onPause bracket analytics page timing.
 */
package com.norsalio.frament;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norsalio.activity.HappyStudyActivity;
import com.norsalio.activity.OldStoryActivity;
import com.norsalio.activity.ParentsTellStoriesActivity;
import com.norsalio.activity.PicterActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.RoleWallTwoActivity;
import com.norsalio.activity.SingAlongSongsActivity;
import com.umeng.analytics.MobclickAgent;

public class CatoryTabFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeTabFragment";

    /**
     * Label set by the creating pager adapter, for example "message name 0".
     */
    private String mMsgName;
    ImageView oldStoryImage;
    ImageView parentStoryImage;
    ImageView sinSsongImageview;
    ImageView picter_imageview;
    ImageView happyStudyImageView;
    ImageView roleimageview;
    public void setMsgName(String msgName) {
        mMsgName = msgName;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is not declared in this class, so this assigns the field inherited from
        // BaseFragment; it serves as the Context for every intent in onClick.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void initView() {
        oldStoryImage=(ImageView)getView(R.id.oldStoryImage);
        happyStudyImageView=(ImageView)getView(R.id.happy_study_imageView);
        picter_imageview=(ImageView)getView(R.id.picter_imageview);
        sinSsongImageview=(ImageView)getView(R.id.sing_song_Imageview);
        parentStoryImage=(ImageView)getView(R.id.parent_tell_story_image);
        roleimageview=(ImageView)getView(R.id.roleimage);
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        oldStoryImage.setOnClickListener(this);
        happyStudyImageView.setOnClickListener(this);
        picter_imageview.setOnClickListener(this);
        sinSsongImageview.setOnClickListener(this);
        parentStoryImage.setOnClickListener(this);
        roleimageview.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.classfy_park;
    }
    @Override
    public void onClick(View v) {
        // Only the last two cases use in; the others build their intents inline.
        Intent in = null;
        // Dispatches on the tapped image's id; unmatched ids do nothing.
        switch (v.getId()) {
            case R.id.roleimage:
                startActivity(new Intent(mActivity, RoleWallTwoActivity.class));
                break;
            case R.id.sing_song_Imageview:
                startActivity(new Intent(mActivity, SingAlongSongsActivity.class));
                break;
            case R.id.picter_imageview:
                startActivity(new Intent(mActivity, PicterActivity.class));
                break;
            case R.id.happy_study_imageView:
                startActivity(new Intent(mActivity, HappyStudyActivity.class));
                break;
            case R.id.oldStoryImage:
                in = new Intent(mActivity, OldStoryActivity.class);
                startActivity(in);
                break;
            case R.id.parent_tell_story_image:
                Log.e("CatoryTabFragment","parent_tell_story_image parent_tell_story_image");
                in = new Intent(mActivity, ParentsTellStoriesActivity.class);
                startActivity(in);

                break;

            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page name for this fragment; onPageEnd must use the same string.
        MobclickAgent.onPageStart("CatoryTabFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CatoryTabFragment");
    }
}
