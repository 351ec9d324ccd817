/*
 * Plays a video whose file path arrives as an intent extra, with a standard media controller
 * attached. The path is set about one second after onCreate through a delayed handler message,
 * playback starts only once the player reports it is prepared, and onDestroy stops playback.
 */
package com.cymetra.kbrosher.view.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.define.DefineClass;

public class ActVideoPlayer extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{

	VideoView video;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_video_player);
		
		video = (VideoView) findViewById(R.id.ID_Video);
		MediaController controller = new MediaController(this);
		
		video.setMediaController(controller);
		video.requestFocus();
		video.setOnPreparedListener(this);
		video.setOnCompletionListener(this);
		// The path is read and applied by the handler below roughly one second later; the
		// message's what value is never checked.
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Created during construction on the main thread, so it uses the main looper; if the path
	 * extra is missing, nothing is loaded and the view stays empty.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent = getIntent();
			if(intent != null && intent.hasExtra(DefineClass.KEY_BUNDLE_PATH)){
				String strPath = intent.getStringExtra(DefineClass.KEY_BUNDLE_PATH);
				video.setVideoPath(strPath);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		video.stopPlayback();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback as soon as the path set by the handler has been prepared.
		mp.start();
	}
}
