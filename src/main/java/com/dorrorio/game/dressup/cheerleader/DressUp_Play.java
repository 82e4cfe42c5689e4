/*
 * Runs the dress-up screen, where a character is built from stacked PNG layers taken from the
 * app's assets. initCharacter fills CurrentChar with an asset name for each body part, loads each
 * one into the bitmaps slot that bitmapidx_hash gives it, and DrawImages flattens the slots into
 * iv_main. Menus are built in a chain: MakeTitleMenu calls SelectTitle, then MakeSubMenu,
 * SelectSub, MakeDetailMenu and SelectDetail, with f_state, f_title and f_sub holding the current
 * position. A tap on a detail thumbnail replaces one slot, records the choice in CurrentChar and
 * redraws. The finish button sends CurrentChar as JSON to DressUp_Finish.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DressUp_Play extends Activity {

	/**
	 * Holds the "SOUND" flag, which defaults to true when it has never been written.
	 */
	SharedPreferences settings_prefs;
	SharedPreferences.Editor editor;
	AudioManager audioManager;
	MediaPlayer mMediaPlayer;
	Toast mToast;
	AdViewUtil ad;

	FrameLayout fl_layer;
	LinearLayout ll_title, ll_makeup, ll_sub, ll_detail, ll_detail_makeup;
	HorizontalScrollView hsv_makeup, hsv_detail, hsv_detail_makeup;
	ImageView iv_main, iv_sound, iv_state, iv_zoom;

	/**
	 * One drawable per layer, indexed through bitmapidx_hash; 19 slots match the 19 keys in
	 * fulllist. A null slot is left out of the composite.
	 */
	Drawable[] bitmaps = new Drawable[19];
	ArrayList<ArrayList<DetailItem>> detailList;
	HashMap<String, String> DefaultChar = new HashMap<String, String>();
	/**
	 * Maps each layer key to the asset name currently worn, for example "hair_1" to "hair_1_0". It
	 * is the state that SelectDetail highlights and the finish button exports.
	 */
	HashMap<String, String> CurrentChar = new HashMap<String, String>();
	/**
	 * Layer key to bitmaps index; the index is also the draw order used by DrawImages.
	 */
	HashMap<String, Integer> bitmapidx_hash = new HashMap<String, Integer>();

	/**
	 * Every layer key, in the order the finish button writes them to JSON. MakeSubMenu relies on
	 * index 1 being "bb_cream" and index 18 being "bg".
	 */
	String[] fulllist = { "lens", "bb_cream", "face", "eye_line", "eye_shadow", "mascara", "eye_brow", "lip_stick", "face_sticker", "hair_1", "hair_2", "shoes_1", "shoes_2", "top_1",
			"top_2", "acc_1", "acc_2", "cheerleader_acc", "bg" };
	/**
	 * Title entries for makeup mode (f_state 0). Each entry is a single layer key, so the detail
	 * items group under that key.
	 */
	String[] dressuplist = { "lens", "bb_cream", "eye_line", "eye_shadow", "mascara", "eye_brow", "lip_stick", "face_sticker" };
	/**
	 * Title entries for the other mode. Several entries are prefixes that MakeSubMenu splits into
	 * numbered keys such as "hair_1" and "hair_2".
	 */
	String[] bootslist = { "hair", "acc", "top", "shoes", "cheerleader_acc", "bg" };

	int f_state = 0; // 0:dressup 1:boots
	/**
	 * Indexes into the current title list and into detailList; both are reset whenever the list
	 * they index is rebuilt.
	 */
	int f_title = 0, f_sub = 0;
	int f_detail;
	int detailWidth = 0;

	/**
	 * Builds the first menu 500 ms after onCreate; onCreate posts one empty message to start it.
	 */
	Handler starthandler = new Handler() {
		public void handleMessage(Message msg) {
			MakeTitleMenu(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_play);
		settings_prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		editor = settings_prefs.edit();
		initAdView();
		ad.ShowFullAD_Admob(this, this, false, true, -1);
		initWidget();
		initToast();
		initCharacter();
		// Runs only after initCharacter, because MakeTitleMenu draws from the layer slots and
		// looks up "bg" in bitmapidx_hash.
		starthandler.sendMessageDelayed(new Message(), 500);
	}

	void initWidget() {
		fl_layer = (FrameLayout) findViewById(R.id.fl_layer);

		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		ll_makeup = (LinearLayout) findViewById(R.id.ll_makeup);
		ll_sub = (LinearLayout) findViewById(R.id.ll_sub);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		hsv_makeup = (HorizontalScrollView) findViewById(R.id.hsv_makeup);
		hsv_detail = (HorizontalScrollView) findViewById(R.id.hsv_detail);
		ll_detail_makeup = (LinearLayout) findViewById(R.id.ll_detail_makeup);
		hsv_detail_makeup = (HorizontalScrollView) findViewById(R.id.hsv_detail_makeup);

		iv_zoom = (ImageView) findViewById(R.id.iv_play_zoom);
		iv_state = (ImageView) findViewById(R.id.iv_state);
		iv_state.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flips between 0 and 1. f_title is reset because the two title lists differ in
				// length (8 and 6), so an index of 7 from makeup mode would be out of range in
				// bootslist.
				f_state++;
				f_state %= 2;
				f_title = 0;
				f_sub = 0;
				AssetManager am = getResources().getAssets();
				Drawable image = null;
				try {
					// Reloads the background that is actually chosen. In makeup mode MakeTitleMenu
					// then replaces it with bg_1_4, so the chosen one only shows in the other
					// mode.
					InputStream is = am.open("item/" + CurrentChar.get("bg") + ".png");
					image = Drawable.createFromStream(is, null);
					is.close();
					bitmaps[bitmapidx_hash.get("bg")] = image;
				} catch (OutOfMemoryError e) {
					;
				} catch (IOException e) {
					e.printStackTrace();
					bitmaps[bitmapidx_hash.get("bg")] = null;
				}

				DrawImages();
				MakeTitleMenu(true);
			}
		});

		iv_main = (ImageView) findViewById(R.id.iv_layer_0);

		iv_sound = (ImageView) findViewById(R.id.iv_play_sound);
		SetSoundBtn();
	}

	public void onClickMenu(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.iv_play_reset:
			// The zoom animation is skipped when already in makeup mode. Coming from the other
			// mode, MakeTitleMenu zooms back in.
			boolean anim = true;
			if (f_state == 0) {
				anim = false;
			}
			f_state = 0;
			f_title = 0;
			f_sub = 0;
			initCharacter();
			MakeTitleMenu(anim);
			ad.ShowFullAD_Admob(this, this, false, true, -1);
			break;
		case R.id.iv_play_finish:
			// Exports all 19 keys. A key with no entry in CurrentChar would make put remove that
			// name, but initCharacter fills every key.
			JSONObject json = new JSONObject();
			for (int i = 0; i < fulllist.length; i++) {
				try {
					json.put(fulllist[i], CurrentChar.get(fulllist[i]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(this, DressUp_Finish.class);
			intent.putExtra("data", json.toString());
			// Request code 1144 is matched in onActivityResult. A result code of 1144 from that
			// screen triggers the same reset as the reset button.
			startActivityForResult(intent, 1144);
			break;
		case R.id.iv_play_sound:
			// Toggles the stored flag and commits it before SetSoundBtn reads it back to start or
			// stop the music.
			editor.putBoolean("SOUND", !settings_prefs.getBoolean("SOUND", true));
			editor.commit();
			SetSoundBtn();
			break;
		case R.id.iv_play_zoom:
			// The button is selected only while zoomed out (Zoomout sets it), so a tap zooms the
			// other way.
			if (iv_zoom.isSelected())
				Zoomin();
			else
				Zoomout();
			break;
		}
	}

	void SetSoundBtn() {
		if (settings_prefs.getBoolean("SOUND", true)) {
			PlayMusic();
			iv_sound.setImageResource(R.drawable.btn_sound_on_selector);
		} else {
			releaseMusic();
			iv_sound.setImageResource(R.drawable.btn_sound_off_selector);
		}
	}

	public void PlayMusic() {
		if (settings_prefs.getBoolean("SOUND", true)) {
			// Any existing player is released first, so at most one looping player exists even
			// though onResume and SetSoundBtn can both call this.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			int iMusicId = R.raw.bgm_play_001_boots;

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setLooping(true);

			// Points MediaPlayer at the raw resource through an android.resource URI built from
			// the package name and resource id.
			Uri uMusicPath = Uri.parse("android.resource://" + this.getPackageName() + "/" + iMusicId);

			try {
				mMediaPlayer.setDataSource(this, uMusicPath);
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
			// start is reached even when setDataSource or prepare threw, because each catch only
			// prints the trace.
			mMediaPlayer.start();

		}
	}

	@Override
	protected void onPause() {
		// Releasing here and recreating in onResume keeps the music from playing while the screen
		// is in the background.
		releaseMusic();
		super.onPause();
	}

	@Override
	protected void onResume() {
		PlayMusic();
		super.onResume();
	}

	public void releaseMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match, so pressing back on the finish screen (which gives no 1144
		// result) keeps the current outfit.
		if (requestCode == 1144 && resultCode == 1144) {
			boolean anim = true;
			if (f_state == 0) {
				anim = false;
			}
			f_state = 0;
			f_title = 0;
			f_sub = 0;
			initCharacter();
			MakeTitleMenu(anim);
			ad.ShowFullAD_Admob(this, this, false, true, -1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void initCharacter() {
		// These defaults mirror the CurrentChar values below. Only CurrentChar is read by the
		// drawing and menu code shown here.
		DefaultChar.put("lens", "lens_1_0");
		DefaultChar.put("bb_cream", "bb_cream_1_0");
		DefaultChar.put("face", "face_1_0");
		DefaultChar.put("eye_line", "eye_line_1_0");
		DefaultChar.put("eye_shadow", "eye_shadow_1_0");
		DefaultChar.put("mascara", "mascara_1_0");
		DefaultChar.put("eye_brow", "eye_brow_1_0");
		DefaultChar.put("lip_stick", "lip_stick_1_0");
		DefaultChar.put("face_sticker", "face_sticker_1_0");
		DefaultChar.put("hair_1", "hair_1_0");
		DefaultChar.put("hair_2", "hair_2_0");
		DefaultChar.put("acc_1", "acc_1_0");
		DefaultChar.put("acc_2", "acc_2_0");
		DefaultChar.put("top_1", "top_1_0");
		DefaultChar.put("top_2", "top_2_0");
		DefaultChar.put("shoes_1", "shoes_1_0");
		DefaultChar.put("shoes_2", "shoes_2_0");
		DefaultChar.put("cheerleader_acc", "cheerleader_acc_0");
		DefaultChar.put("bg", "bg_1_4");

		// Overwrites every key, so a reset removes all earlier choices. Most defaults are the "_0"
		// entry of a group, the same name MakeSubMenu gives its removal item.
		CurrentChar.put("lens", "lens_1_0");
		CurrentChar.put("bb_cream", "bb_cream_1_0");
		CurrentChar.put("face", "face_1_0");
		CurrentChar.put("eye_line", "eye_line_1_0");
		CurrentChar.put("eye_shadow", "eye_shadow_1_0");
		CurrentChar.put("mascara", "mascara_1_0");
		CurrentChar.put("eye_brow", "eye_brow_1_0");
		CurrentChar.put("lip_stick", "lip_stick_1_0");
		CurrentChar.put("face_sticker", "face_sticker_1_0");
		CurrentChar.put("hair_1", "hair_1_0");
		CurrentChar.put("hair_2", "hair_2_0");
		CurrentChar.put("acc_1", "acc_1_0");
		CurrentChar.put("acc_2", "acc_2_0");
		CurrentChar.put("top_1", "top_1_0");
		CurrentChar.put("top_2", "top_2_0");
		CurrentChar.put("shoes_1", "shoes_1_0");
		CurrentChar.put("shoes_2", "shoes_2_0");
		CurrentChar.put("cheerleader_acc", "cheerleader_acc_0");
		CurrentChar.put("bg", "bg_1_4");

		// Slot numbers set the stacking order: background 0, bb_cream 1 as the base image, and
		// cheerleader_acc 18 on top.
		bitmapidx_hash.put("lens", 9);
		bitmapidx_hash.put("bb_cream", 1);
		bitmapidx_hash.put("face", 2);
		bitmapidx_hash.put("eye_line", 5);
		bitmapidx_hash.put("eye_shadow", 3);
		bitmapidx_hash.put("mascara", 6);
		bitmapidx_hash.put("eye_brow", 4);
		bitmapidx_hash.put("lip_stick", 7);
		bitmapidx_hash.put("face_sticker", 8);
		bitmapidx_hash.put("hair_1", 10);
		bitmapidx_hash.put("hair_2", 15);
		bitmapidx_hash.put("acc_1", 17);
		bitmapidx_hash.put("acc_2", 16);
		bitmapidx_hash.put("top_1", 13);
		bitmapidx_hash.put("top_2", 12);
		bitmapidx_hash.put("shoes_1", 14);
		bitmapidx_hash.put("shoes_2", 11);
		bitmapidx_hash.put("cheerleader_acc", 18);
		bitmapidx_hash.put("bg", 0);

		AssetManager am;
		Drawable image = null;
		// Loads one asset per key. A missing file nulls its slot. An OutOfMemoryError leaves
		// whatever drawable the slot already held.
		for (int i = 0; i < fulllist.length; i++) {
			am = getResources().getAssets();
			try {
				InputStream is = am.open("item/" + CurrentChar.get(fulllist[i]) + ".png");
				image = Drawable.createFromStream(is, null);
				is.close();
				bitmaps[bitmapidx_hash.get(fulllist[i])] = image;
			} catch (OutOfMemoryError e) {
				;
			} catch (IOException e) {
				e.printStackTrace();
				bitmaps[bitmapidx_hash.get(fulllist[i])] = null;
			}
		}
		DrawImages();
	}

	void Zoomin() {
		// f_zoominout guards both methods, so a repeated zoom in or zoom out does nothing and
		// never plays its animation twice.
		if (f_zoominout == 0) {
			fl_layer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scalein));
			f_zoominout = 1;
			iv_zoom.setSelected(false);
		}
	}

	void Zoomout() {
		if (f_zoominout == 1) {
			fl_layer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scaleout));
			f_zoominout = 0;
			iv_zoom.setSelected(true);
		}
	}

	/**
	 * 0 means zoomed out and 1 zoomed in. Only Zoomin and Zoomout change it.
	 */
	int f_zoominout = 0;

	void MakeTitleMenu(boolean animable) {
		ll_title.removeAllViews();
		ll_makeup.removeAllViews();
		String[] list = null;

		// Makeup mode always shows bg_1_4 as the background, whatever "bg" holds in CurrentChar.
		// The chosen background is restored when the mode is toggled.
		if (f_state == 0) {
			iv_state.setBackgroundResource(R.drawable.anim_dressup_title);
			iv_zoom.setVisibility(View.VISIBLE);

			AssetManager am = getResources().getAssets();
			Drawable image = null;
			try {
				InputStream is = am.open("item/bg_1_4.png");
				image = Drawable.createFromStream(is, null);
				is.close();
				bitmaps[bitmapidx_hash.get("bg")] = image;
			} catch (OutOfMemoryError e) {
				;
			} catch (IOException e) {
				e.printStackTrace();
				bitmaps[bitmapidx_hash.get("bg")] = null;
			}
			DrawImages();

			AnimationDrawable anim = (AnimationDrawable) iv_state.getBackground();
			anim.start();
			// Makeup titles go into ll_makeup inside hsv_makeup, while ll_title is hidden. The
			// other mode uses ll_title and hsv_detail instead.
			list = dressuplist;
			hsv_makeup.setVisibility(View.VISIBLE);
			hsv_makeup.scrollTo(0, 0);
			ll_title.setVisibility(View.GONE);
			hsv_detail.setVisibility(View.GONE);
			hsv_detail_makeup.setVisibility(View.VISIBLE);
			if (animable) {
				Zoomin();
			}
		} else {
			iv_state.setBackgroundResource(R.drawable.anim_makeup_title);
			iv_zoom.setVisibility(View.INVISIBLE);

			AnimationDrawable anim = (AnimationDrawable) iv_state.getBackground();
			anim.start();
			list = bootslist;
			hsv_makeup.setVisibility(View.GONE);
			ll_title.setVisibility(View.VISIBLE);
			hsv_detail.setVisibility(View.VISIBLE);
			hsv_detail_makeup.setVisibility(View.GONE);

			if (animable) {
				Zoomout();
			}
		}

		// Each title is a FrameLayout with the icon as child 0 and a hidden highlight as child 1.
		// SelectTitle finds the highlight by that position.
		for (int i = 0; i < list.length; i++) {
			FrameLayout fl = new FrameLayout(this);
			ImageView iv = new ImageView(this);
			// The icon is looked up by name, for example "icon_lens" from the drawable resources.
			iv.setImageResource(getResources().getIdentifier("icon_" + list[i], "drawable",
					getPackageName()));
			iv.setScaleType(ScaleType.CENTER_INSIDE);
			iv.setClickable(true);

			ImageView iv_select = new ImageView(this);
			fl.addView(iv);
			fl.addView(iv_select);
			iv_select.setBackgroundResource(R.drawable.btn_menu_right_selected);
			iv_select.setVisibility(View.GONE);

			if (f_state == 0) {
				ll_makeup.addView(fl);
			} else {
				iv.setBackgroundResource(R.drawable.btn_title_selector);
				ll_title.addView(fl);
			}

			// Copied into a final local so the listener keeps this item's index and not the loop
			// variable.
			final int sel = i;
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					f_title = sel;
					SelectTitle(f_title);
				}
			});
			// The cast holds because addView has already given fl a LinearLayout.LayoutParams.
			// Changing its margins after adding works because layout has not run yet.
			LayoutParams param = (LayoutParams) fl.getLayoutParams();
			param.leftMargin = 10;
			param.rightMargin = 10;
			param.bottomMargin = 5;
		}
		// Reapplies the kept f_title. Callers reset it to 0 before switching lists.
		SelectTitle(f_title);
	}

	/**
	 * Shows the highlight only on the chosen child of ll_title, then always rebuilds the sub menu,
	 * which itself resets f_sub.
	 */
	void SelectTitle(int select) {
		for (int i = 0; i < ll_title.getChildCount(); i++) {
			FrameLayout fl = (FrameLayout) ll_title.getChildAt(i);
			ImageView iv_select = (ImageView) fl.getChildAt(1);
			if (i == select) {
				iv_select.setVisibility(View.VISIBLE);
			} else {
				iv_select.setVisibility(View.GONE);
			}
		}
		MakeSubMenu();
	}

	void MakeSubMenu() {
		f_sub = 0;
		ll_sub.removeAllViews();
		String title = null;
		if (f_state == 0) {
			title = dressuplist[f_title];
		} else {
			title = bootslist[f_title];
		}
		// The list is rebuilt from scratch on each call. The detail listeners read it by f_sub
		// when tapped, so they always see the current groups.
		detailList = new ArrayList<ArrayList<DetailItem>>();
		ArrayList<DetailItem> detailItem = new ArrayList<DetailItem>();

		boolean b_reading = true;
		int detail = 1;
		int sub = 1;

		// Reads item_s/<title>_<sub>_<detail>.png until a sub group has no first item
		while (b_reading) {
			AssetManager am = getResources().getAssets();

			Drawable image = null;
			try {
				String fileName = title + "_" + sub + "_" + detail;
				InputStream is = am.open("item_s/" + fileName + ".png");
				image = Drawable.createFromStream(is, null);
				is.close();
				DetailItem item = new DetailItem();
				item.setDrawable(image);
				item.setName(fileName);
				detailItem.add(item);
				detail++;

			} catch (OutOfMemoryError e) {
				// Skips this thumbnail and goes on with the next one.
				detail++;
			} catch (IOException e) {
				// A group ends at the first missing detail file, and only a non-empty group is
				// kept. For "hair" with hair_1_1, hair_1_2 and hair_2_1: hair_1_3 ends group 1,
				// hair_2_2 ends group 2, and hair_3_1 fails at detail 1, which stops the scan.
				if (detailItem.size() > 0) {
					// Background and bb_cream groups get no "_0" removal entry, so one of their
					// items always stays chosen. Every other group gets one at the front.
					if (!title.equals(fulllist[18]) && !title.equals(fulllist[1])) {
						DetailItem remove = new DetailItem();
						// The removal item is named "<title>_<sub>_0", such as "hair_1_0", which
						// is also the default worn value. It uses item_s/null.png as its
						// thumbnail.
						String fileName = title + "_" + sub + "_" + 0;
						remove.setName(fileName);
						try {
							InputStream is = am.open("item_s/null.png");
							Drawable nullimage = Drawable.createFromStream(is, null);
							is.close();
							remove.setDrawable(nullimage);
							detailItem.add(0, remove);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					detailList.add(detailItem);
					detailItem = new ArrayList<DetailItem>();
				}
				if (detail == 1) {
					b_reading = false;
				} else {
					sub++;
					detail = 1;
				}
				e.printStackTrace();
			}
		}

		// Keys must match bitmapidx_hash. A single group uses the title ("lens"), several groups
		// get a 1-based suffix ("hair_1", "hair_2"), and the second group is index 1 with key
		// "hair_2".
		for (int i = 0; i < detailList.size(); i++) {
			for (int j = 0; j < detailList.get(i).size(); j++) {
				if (detailList.size() == 1) {
					detailList.get(i).get(j).setKey(title);
				} else {
					detailList.get(i).get(j).setKey(title + "_" + (i + 1));
				}
			}
		}

		// Sub tabs appear only when a title splits into more than one group. With one group,
		// ll_sub stays empty and f_sub stays 0.
		if (detailList.size() > 1) {
			for (int i = 0; i < detailList.size(); i++) {
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(R.drawable.btn_sub_selector);
				iv.setScaleType(ScaleType.CENTER_INSIDE);
				iv.setImageResource(getResources().getIdentifier("icon_" + title + "_" + (i + 1),
						"drawable", getPackageName()));
				ll_sub.addView(iv);
				LayoutParams param = (LayoutParams) iv.getLayoutParams();
				param.rightMargin = 5;
				final int sel = i;
				iv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						f_sub = sel;
						SelectSub(f_sub);
					}
				});
			}

		}

		SelectSub(f_sub);
	}

	/**
	 * Marks only the chosen tab as selected, so its selector drawable can show that state, then
	 * rebuilds the detail strip for detailList[f_sub].
	 */
	void SelectSub(int select) {
		for (int i = 0; i < ll_sub.getChildCount(); i++) {
			ImageView iv = (ImageView) ll_sub.getChildAt(i);
			if (i == select) {
				iv.setSelected(true);
			} else {
				iv.setSelected(false);
			}
		}
		MakeDetailMenu();
	}

	void MakeDetailMenu() {
		ll_detail.removeAllViews();
		ll_detail_makeup.removeAllViews();

		// Expects detailList to hold at least one group. The title's first file, such as lens_1_1,
		// must exist in item_s for that.
		for (int i = 0; i < detailList.get(f_sub).size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.btn_detail_selector);
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setImageDrawable(detailList.get(f_sub).get(i).getDrawable());
			if (f_state == 0) {
				ll_detail_makeup.addView(iv);
			} else {
				ll_detail.addView(iv);
			}
			LayoutParams param = (LayoutParams) iv.getLayoutParams();
			param.rightMargin = 5;

			final int sel = i;
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AssetManager am = getResources().getAssets();
					Drawable image = null;
					try {
						// Full-size layers come from item/, and the thumbnails from item_s/, with
						// the same name.
						InputStream is = am.open("item/" + detailList.get(f_sub).get(sel).getName()
								+ ".png");
						image = Drawable.createFromStream(is, null);
						is.close();
						bitmaps[bitmapidx_hash.get(detailList.get(f_sub).get(sel).getKey())] = image;
						CurrentChar.put(detailList.get(f_sub).get(sel).getKey(), detailList
								.get(f_sub).get(sel).getName());
						SelectDetail();
					} catch (OutOfMemoryError e) {
						;
					} catch (IOException e) {
						// A missing full-size file still records the choice but clears the layer.
						// This is how picking the "_0" entry can take a part off.
						bitmaps[bitmapidx_hash.get(detailList.get(f_sub).get(sel).getKey())] = null;
						CurrentChar.put(detailList.get(f_sub).get(sel).getKey(), detailList
								.get(f_sub).get(sel).getName());
						SelectDetail();
					}
					DrawImages();
				}
			});
		}
		hsv_detail_makeup.scrollTo(0, 0);
		hsv_detail.scrollTo(0, 0);
		SelectDetail();
	}

	/**
	 * Highlights each thumbnail whose name equals the worn value for its key. The result is an x
	 * offset, for example child width 80 and match at i = 3 gives (80 + 5) * 3 = 255. The 5
	 * matches the rightMargin set in MakeDetailMenu, and it is computed only while detailWidth is
	 * nonzero.
	 */
	int SelectDetail() {
		if (f_state == 0) {
			int movex = 0;
			for (int i = 0; i < ll_detail_makeup.getChildCount(); i++) {
				if (detailList.get(f_sub).get(i).getName()
						.equals(CurrentChar.get(detailList.get(f_sub).get(i).getKey()))) {
					ll_detail_makeup.getChildAt(i).setSelected(true);
					if (detailWidth != 0) {
						movex = (ll_detail_makeup.getChildAt(0).getWidth() + 5) * i;
					}
				} else {
					ll_detail_makeup.getChildAt(i).setSelected(false);
				}
			}
			return movex;
		} else {
			int movex = 0;
			for (int i = 0; i < ll_detail.getChildCount(); i++) {
				if (detailList.get(f_sub).get(i).getName()
						.equals(CurrentChar.get(detailList.get(f_sub).get(i).getKey()))) {
					ll_detail.getChildAt(i).setSelected(true);
					if (detailWidth != 0) {
						movex = (ll_detail.getChildAt(0).getWidth() + 5) * i;
					}
				} else {
					ll_detail.getChildAt(i).setSelected(false);
				}
			}
			return movex;
		}
	}

	void DrawImages() {
		// Slot 1 must hold a BitmapDrawable; its bitmap is copied into a mutable ARGB_8888 bitmap
		// so the canvas can draw on it without touching the loaded drawable.
		Bitmap temp = Bitmap.createBitmap(((BitmapDrawable) bitmaps[1]).getBitmap());
		Bitmap bitmap = temp.copy(Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		// The draw order is the slot index from bitmapidx_hash, so higher indexes land on top. For
		// example, lens (9) covers face_sticker (8). Null slots are skipped, which is how a layer
		// is cleared. Slot 0 is the background and is applied separately below, and slot 1 is
		// already the copied base.
		for (int i = 2; i < bitmaps.length; i++) {
			if (bitmaps[i] != null) {
				canvas.drawBitmap(((BitmapDrawable) bitmaps[i]).getBitmap(), 0, 0, null);
			}
		}
		canvas.setBitmap(bitmap);
		// The background is set as the view's background, not drawn into the composite, so it can
		// have a different size from the character layers.
		iv_main.setBackgroundDrawable(bitmaps[0]);
		iv_main.setImageBitmap(bitmap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return false;
	}

	/**
	 * The banner goes into ll_banner. It must exist before onCreate shows the full-screen ad
	 * through ad.
	 */
	private void initAdView() {
		ad = new AdViewUtil(getApplicationContext());
		ad.initAdView(findViewById(R.id.ll_banner), this, this);
	}

	private void DestroyAdView() {
		ad.DestroyAdView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DestroyAdView();
		// Unbinds references under fl_layer after the ad is destroyed, when the activity is torn
		// down.
		ViewUnbindHelper.unbindReferences(this, R.id.fl_layer);
	}

	void initToast() {
		// One Toast is kept and reused, so showToast replaces the text and does not stack new
		// toasts.
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);

	}

	void showToast(String message) {
		mToast.setText(message);
		mToast.show();
	}

}
