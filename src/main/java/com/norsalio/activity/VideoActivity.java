/*
 * Plays a video bundled with the app in reverse landscape, with a MediaController for playback
 * controls. initView locks the orientation and starts playback at once. Taps on the video show or
 * hide the video_realtive overlay, and black_img closes the screen. When playback ends, the
 * completion listener hides the video, shows the overlay and finishes the activity.
 */
package com.norsalio.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoActivity extends BaseActivity implements
		View.OnClickListener {
	private VideoView videoview;
	/**
	 * True while the overlay is hidden, so the first tap shows it.
	 */
	private boolean state = true;
	private RelativeLayout video_realtive;
	private ImageButton black_img;

	@Override
	protected void initListener() {
		videoview.setOnClickListener(this);
		black_img.setOnClickListener(this);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity = this;
		videoview = (VideoView) getView(R.id.video_view);
		video_realtive =  (RelativeLayout) getView(R.id.video_realtive);
		black_img = (ImageButton) getView(R.id.black_img);
		// The orientation is requested before playback starts.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		playvideo();
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.video;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_view:
			// toggles the overlay on each tap
			if(state){
				video_realtive.setVisibility(View.VISIBLE);
				state = false;
			}else{
				video_realtive.setVisibility(View.GONE);
				state = true;
			}
			
			break;

		case R.id.black_img:
			finish();
			break;
		default:
			break;
		}
	}
	public void playvideo(){
		 // The controller is attached before the URI is set, so its controls are available once
		 // playback begins.
		 MediaController mediaController = new MediaController(mActivity);
		 videoview.setMediaController(mediaController);
		 // The bundled clip res/raw/video of package com.norsalio.activity.
		 videoview.setVideoURI(Uri.parse("android.resource://com.norsalio.activity/" + R.raw.video));
		 videoview.start();
		 
		 // On completion the video is hidden and the overlay shown before finish(), so the last
		 // frame is not left on screen while the activity closes.
		 videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		     @Override
		     public void onCompletion(MediaPlayer arg0) {
		         videoview.setVisibility(View.GONE);
		         video_realtive.setVisibility(View.VISIBLE);
		         finish();
	 
		     }
		 });
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
