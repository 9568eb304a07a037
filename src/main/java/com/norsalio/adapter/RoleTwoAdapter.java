/*
 * Shows one list row per script line, each a map with code, content, playimage, pid and sound, and
 * plays that row's sound file from the local folder MyApplication.FileurL + pid. Tapping a row's
 * image starts, restarts or stops its sound and, when ResourceDataUitl.oppgotyeid is non-empty,
 * sends a matching "play" or "stopPlay" message to that id. playlist plays rows in order from
 * count, and each completion starts the next row. The rows share mpostion, state and count with
 * the click handlers, and the current MediaPlayer is held both here and in
 * ResourceDataUitl.mediaPlayer, which stop() releases.
 */
package com.norsalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.RoledestityActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.ResourceDataUitl;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class RoleTwoAdapter extends BaseAdapter {

    public Context context;
    private List<Map<String,Object>> data;
    private BitmapUtils bitmapUtils;
    private ListView listview;
    private RoledestityActivity roledestityActivity;
    /**
     * True while the selected row is playing. A tap on the selected row stops it when true and
     * plays it again when false; completion and stopping set it false.
     */
    private boolean state = true;

    /**
     * Row drawn with the play icon; -1 means no row.
     */
    private int mpostion = -1;


    public RoleTwoAdapter(Context context, List<Map<String, Object>> data,
                          ListView listview , RoledestityActivity roledestityActivity) {
        super();
        this.context = context;
        this.data = data;
        this.bitmapUtils=new BitmapUtils(this.context);
        this.listview = listview;
        this.roledestityActivity = roledestityActivity  ;
    }

    /**
     * index and index2 keep the row numbers from the last selectrole call, so call selectrole
     * again if the row order changes.
     */
    public void updateadapter(List<Map<String,Object>> data ) {
        for (int i = 0; i < data.size(); i++) {
            Log.i("adapter",""+data.get(i).get("content"));
        }
        this.data = data;
        this.notifyDataSetChanged();
    }
    public void setSelectedPos(int pos){
        this.mpostion = pos ;
        // No row selected: the next "play all" starts again from the first paragraph.
        if (pos < 0) count = 0;
        this.notifyDataSetChanged();
    }

    /**
     * Rows whose play icon is shown (index) or hidden (index2), for the role chosen last.
     */
    private List<Integer> index = new ArrayList<>() ;
    private List<Integer> index2 = new ArrayList<>() ;

    /**
     * With identity "0", rows whose code equals role go to index and rows whose code is not "js"
     * go to index2. js rows go in neither list, so their icon keeps its layout visibility. Any
     * other identity shows the icon on every row. A null or empty argument only logs and keeps the
     * old lists. Every row needs a non-null "code", or toString throws.
     */
    public void  selectrole(String role , String identity){
        if (role==null||role.equals("") || identity==null||identity.equals("")){
            Log.e("role",role+"--"+identity);
        }else {
            index.clear();
            index2.clear();
            if (identity.equals("0")){

                for (int i = 0; i <data.size() ; i++) {
                    if (data.get(i).get("code").toString().equals(role)){
                        index.add(i);
                    }else if (!data.get(i).get("code").equals("js")){
                        index2.add(i);
                    }
                }
                notifyDataSetChanged();
            }else {
                for (int i = 0; i <data.size() ; i++) {
                    index.add(i);
                }
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Overwritten by each getView call, so these fields hold the views of the row built last.
     */
    ImageView role_play_image, role_img;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row and attaches a new click
        // listener.
        View view = LayoutInflater.from(context).inflate(R.layout.role_list_item, null);
        TextView role_content = (TextView) view.findViewById(R.id.role_item_tv);
        role_play_image = (ImageView) view.findViewById(R.id.role_play_img);

        role_img = (ImageView) view.findViewById(R.id.role_item_img);
        // Non-js rows load the file named by the last path segment of playimage, for example
        // "a/b/c.png" with pid 7 gives FileurL + "7/c.png".
        if (!data.get(position).get("code").toString().equals("js")) {
            String playimage = data.get(position).get("playimage")+"";
            int lastIndexOf = playimage.lastIndexOf("/");
            String substring = playimage.substring(lastIndexOf+1);

            bitmapUtils.display(role_img,
                    MyApplication.FileurL+data.get(position).get("pid")+"/"
                            +substring);
        }
        else {
            role_img.setImageResource(R.drawable.js);
        }

        role_content.setText(data.get(position).get("content")+"");
        if (mpostion == position) {
            role_play_image.setBackgroundResource(R.drawable.role_item_play);
        } else {
            role_play_image.setBackgroundResource(R.drawable.role_item_pause);
        }

        // index is applied before index2, so index2 wins if a row were in both; selectrole never
        // puts a row in both.
        for (int i = 0; i <index.size() ; i++) {
            if (position==index.get(i)){
                Log.e("i",position+"--");
                role_play_image.setVisibility(View.VISIBLE);
                role_play_image.setFocusable(true);
            }
        }
        for (int i = 0; i <index2.size() ; i++) {
            if (position==index2.get(i)){
                role_play_image.setVisibility(View.GONE);
                role_play_image.setFocusable(false);
            }
        }


        role_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read at click time, so a peer id set after the row was built is still used.
                String oppuid = ResourceDataUitl.oppgotyeid ;

                // A different row: the selection moves first so it shows the play icon, then
                // play() stops any current sound. The peer gets the full sound value, while
                // playback uses only its file name. This branch is outside the try, so a
                // non-numeric pid throws from the click.
                if (position!=mpostion){
                    String sounddata =data.get(position).get("sound")+"";
                    int lastIndexOf = sounddata.lastIndexOf("/");
                    String substring = sounddata.substring(lastIndexOf+1);
                    setSelectedPos(position);
                    if (oppuid!=null&&!oppuid.equals("")){
                        HuanxinUitls.getInstance().send(
                                "play", context, 1,
                                Integer.parseInt(data.get(position).get("pid")+""),
                                sounddata,
                                oppuid);
                    }
                    state = true ;
                    play(MyApplication.FileurL +
                            data.get(position).get("pid") + "/"+substring);
                }
                else {
                    // Same row: state false means its sound finished or was stopped, so it is
                    // played again. State true means stop. Exceptions here are dropped.
                    try {
                        if (!state) {
                            String sounddata =data.get(position).get("sound")+"";
                            int lastIndexOf = sounddata.lastIndexOf("/");
                            String substring = sounddata.substring(lastIndexOf+1);
                            setSelectedPos(position);
                            if (oppuid!=null&&!oppuid.equals("")){
                                HuanxinUitls.getInstance().send(
                                        "play", context, 1,
                                        Integer.parseInt(data.get(position).get("pid")+""),
                                        sounddata,
                                        oppuid);
                            }
                            state = true ;
                            play(MyApplication.FileurL +
                                    data.get(position).get("pid") + "/"+substring);
                        } else {
                            // Stopping tells the peer, releases the player and clears the
                            // selection, which also resets count to 0. It then sets the activity's
                            // play button back to its pause image.
                            if (oppuid!=null&&!oppuid.equals("")){
                                HuanxinUitls.getInstance().sendanimer("stopPlay",oppuid);
                            }
                            stop();
                            state = false;
                            setSelectedPos(-1);
                            roledestityActivity.role_img_paly.setImageResource(R.drawable.role_pause);
                            roledestityActivity.play_state = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });


        return view;
    }

    public MediaPlayer mediaPlayer ;

    /**
     * The previous shared player is released first, so only one sound plays. prepare() is
     * synchronous and runs on the calling thread. On completion, state is cleared and so is the
     * selection. Any exception is dropped, and the unstarted player stays stored.
     */
    public void play(String url){
        try {
            stop();
            mediaPlayer = new MediaPlayer() ;
            ResourceDataUitl.mediaPlayer = mediaPlayer ;
            ResourceDataUitl.mediaPlayer.setDataSource(url);
            ResourceDataUitl.mediaPlayer.prepare();
            ResourceDataUitl.mediaPlayer.start();
            ResourceDataUitl.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = false ;
                    setSelectedPos(-1);

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Row that playlist is playing. setSelectedPos with a negative value and the end of the list
     * both reset it to 0.
     */
    private int count = 0;
    /**
     * url must be the sound of row count, because selection and the peer message both use count. A
     * non-numeric pid throws NumberFormatException before the try.
     */
    public void playlist(String url){
        String oppuid = ResourceDataUitl.oppgotyeid ;
        state = true ;
        setSelectedPos(count);
        if (oppuid!=null&&!oppuid.equals("")){
            HuanxinUitls.getInstance().send(
                    "play", context, 1,
                    Integer.parseInt(data.get(count).get("pid")+""),
                    data.get(count).get("sound")+"",
                    oppuid);
        }
        stop();

        try {
            mediaPlayer = new MediaPlayer() ;
            ResourceDataUitl.mediaPlayer = mediaPlayer ;
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Example with 3 rows: completions move count to 1 and 2, which plays rows 1
                    // and 2. The third completion makes count 3, equal to the size, so playback
                    // ends.
                    count++;
                    if (count==(data.size())){
                        // End of list: clear the row, reset count, and put the activity's button
                        // back to its pause image and state.
                        setSelectedPos(-1);
                        count = 0 ;
                        roledestityActivity.role_img_paly.setImageResource(R.drawable.role_pause);
                        roledestityActivity.play_state = true;

                    }else{
                        // The next row's URL is built the same way as in the click handler, from
                        // pid and the last segment of sound.
                        String pid = data.get(count).get("pid")+"";
                        String sounddata = data.get(count).get("sound")+"";
                        int lastIndexOf = sounddata.lastIndexOf("/");
                        String substring = sounddata.substring(lastIndexOf + 1);
                        Log.e("sound",MyApplication.FileurL +pid+"/"+substring+"---"+count+"-"+data.size());
                        // This call already selects, notifies and tells the peer for count. The
                        // lines below set the selection again and scroll the list to it.
                        playlist(MyApplication.FileurL +pid+"/"+substring);
                        setSelectedPos(count);
                        listview.setSelection(count);

                    }
                }
            });
        } catch (Exception e) {
            Log.e("error",e.toString());
        }
    }
    /**
     * Acts on ResourceDataUitl.mediaPlayer, not on this adapter's field, so it also ends a player
     * started elsewhere that was stored there.
     */
    public void stop(){
        MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
    }

}
