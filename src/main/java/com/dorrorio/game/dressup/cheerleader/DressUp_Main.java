/*
 * Plays looping start music while the activity is in the foreground, if the SOUND preference is on
 * (it defaults to on), and its start button opens DressUp_Play. onResume creates a fresh player
 * and onPause releases it, so no player outlives a pause. The back key hands closing to the ad
 * popup instead of finishing.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

public class DressUp_Main extends Activity {

	AudioManager audioManager;
	MediaPlayer mMediaPlayer;
	
	SharedPreferences settings_prefs;
	SharedPreferences.Editor editor;
	
	AdViewUtil ad;
	
	Toast mToast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_main);
		
		settings_prefs = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		editor = settings_prefs.edit();
		
		initAdView();                   
		
		initToast();
	}
	
	/**
	 * Returns early when sound is off; otherwise it releases any earlier player so a repeated
	 * onResume never leaves two playing, then prepares the raw resource synchronously and starts
	 * it looping.
	 */
	public void PlayMusic(){
		if(!settings_prefs.getBoolean("SOUND", true)) return; 
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setLooping(true);
		
		int id = R.raw.bgm_start;
		// The android.resource scheme, built from the package name and resource id, addresses the
		// bundled raw file.
		Uri res = Uri.parse("android.resource://" + getPackageName() + "/" + id);
		try {
			mMediaPlayer.setDataSource(DressUp_Main.this, res);
			mMediaPlayer.prepare();	
		} catch (IllegalArgumentException e) {
			
			e.printStackTrace();
		} catch (SecurityException e) {
			
			e.printStackTrace();
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		mMediaPlayer.start();
	} 
	 

	@Override
	protected void onPause() {
		releaseMusic();
		super.onPause();
	}

	@Override
	protected void onResume() {
		PlayMusic();
		super.onResume();
	}

	/**
	 * Does nothing when no player exists, and nulls the field so PlayMusic starts from a clean
	 * state.
	 */
	public void releaseMusic(){
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not finish directly. Closing is left to ad.FinishPopup.
			ad.FinishPopup(this);
			flag = true;
			break;
		}
		return flag;
	}
	
	public void onClickStart(View v){
		Intent intent = new Intent(this, DressUp_Play.class);
		startActivity(intent);
	}
	
	private void initAdView() {
		ad = new AdViewUtil(getApplicationContext());
		ad.initAdView(findViewById(R.id.ll_banner), this, this);
	}
	
	private void DestroyAdView() {
		ad.DestroyAdView();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		DestroyAdView();
	}
	
	/**
	 * Must run before showToast, which reuses this one Toast.
	 */
	void initToast(){
		mToast = Toast.makeText(DressUp_Main.this, "", Toast.LENGTH_LONG);
	}
	void showToast(String msg){
		mToast.setText(msg);
    	mToast.show();
	}
}
