/*
 * Checks the dressing screen. setUp starts it from the title screen's own intent, then waits half
 * a second so its delayed menu building has run. The helpers read rows of title icons, the
 * drawable resource behind an icon, a bitmap's first pixel and an animation's final x scale. The
 * tests then cover menu contents, picking entries, switching between makeup and dressing, zoom,
 * sound, reset, and the finish round trip with result code 1144.
 */
package com.dorrorio.game.dressup.cheerleader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DressUp_PlayTest {

	DressUp_Play play;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		DressUp_Main main = DressUp_MainTest.launch().get();
		main.findViewById(R.id.iv_start).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The intent comes from a real click on the title screen, so the play screen starts with
		// the same extras it gets in use.
		play = Robolectric.buildActivity(DressUp_Play.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Clicks the icon of child i in a row of title icons (each a FrameLayout). */
	static void clickTitle(ViewGroup row, int i) {
		((FrameLayout) row.getChildAt(i)).getChildAt(0).performClick();
	}

	/** The drawable resource shown by the icon of child i in a row. */
	static int icon(ViewGroup row, int i) {
		View child = row.getChildAt(i);
		// Rows can hold frames or bare image views, so the icon is unwrapped only when it sits in
		// a frame. Robolectric records the resource id each drawable was created from.
		ImageView iv = (ImageView) (child instanceof FrameLayout ? ((FrameLayout) child).getChildAt(0) : child);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	static int colour(Object drawable) {
		// The pixel at (0, 0) tells the background bitmaps apart without comparing whole images.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	@Test
	public void menusAreBuiltAfterHalfASecond() {
		// Makeup mode has 8 title icons, the last being the face sticker. The lens row has 3
		// entries, and entry 0 is selected at start.
		assertEquals(8, play.ll_makeup.getChildCount());
		assertEquals(R.drawable.icon_face_sticker, icon(play.ll_makeup, 7));
		assertEquals(3, play.ll_detail_makeup.getChildCount());
		assertEquals("lens_1_0", play.detailList.get(0).get(0).getName());
		assertEquals("lens", play.detailList.get(0).get(0).getKey());
		assertTrue(play.ll_detail_makeup.getChildAt(0).isSelected());

		// The second makeup title replaces the row with its 2 bb_cream entries.
		clickTitle(play.ll_makeup, 1);
		assertEquals(2, play.ll_detail_makeup.getChildCount());
		assertEquals("bb_cream_1_1", play.detailList.get(0).get(0).getName());
	}

	@Test
	public void pickingAnEntrySetsItsLayerAndNoneClearsIt() {
		play.ll_detail_makeup.getChildAt(1).performClick();
		// Picking lens_1_1 fills layer 9. Only the picked child is selected, so selection moves
		// and is never shared.
		assertNotNull(play.bitmaps[9]);
		assertEquals("lens_1_1", play.CurrentChar.get("lens"));
		assertTrue(play.ll_detail_makeup.getChildAt(1).isSelected());
		assertFalse(play.ll_detail_makeup.getChildAt(0).isSelected());

		play.ll_detail_makeup.getChildAt(0).performClick();
		assertNull(play.bitmaps[9]);
		assertEquals("lens_1_0", play.CurrentChar.get("lens"));
		assertTrue(play.ll_detail_makeup.getChildAt(0).isSelected());
	}

	@Test
	public void stateButtonFlipsToDressingWithItsSubRowsAndStoredBackground() {
		// Dressing mode has 6 titles. Hair has a sub row of 2, and detailList has one list per sub
		// row, with keys hair_1 and hair_2. A pick from sub row 1 writes under hair_2.
		int makeupBackground = colour(play.bitmaps[0]);
		play.iv_state.performClick();
		assertEquals(6, play.ll_title.getChildCount());
		assertEquals(View.VISIBLE, play.hsv_detail.getVisibility());
		assertEquals(View.GONE, play.hsv_makeup.getVisibility());
		assertEquals(2, play.ll_sub.getChildCount());
		assertEquals(R.drawable.icon_hair_2, icon(play.ll_sub, 1));
		assertEquals(R.drawable.icon_bg, icon(play.ll_title, 5));
		assertEquals("hair_1", play.detailList.get(0).get(0).getKey());
		assertEquals("hair_2", play.detailList.get(1).get(0).getKey());
		assertEquals("hair_1_0", play.detailList.get(0).get(0).getName());
		play.ll_sub.getChildAt(1).performClick();
		assertTrue(play.ll_sub.getChildAt(1).isSelected());
		play.ll_detail.getChildAt(1).performClick();
		assertEquals("hair_2_1", play.CurrentChar.get("hair_2"));

		// The background title gives 4 entries, and picking entry 0 changes the drawn background.
		clickTitle(play.ll_title, 5);
		assertEquals(4, play.ll_detail.getChildCount());
		play.ll_detail.getChildAt(0).performClick();
		int stored = colour(play.bitmaps[0]);
		assertTrue(stored != makeupBackground);

		// Each mode keeps its own background. Flipping back restores the makeup one, and flipping
		// again brings back the picked one.
		play.iv_state.performClick();
		assertEquals(makeupBackground, colour(play.bitmaps[0]));
		assertEquals(View.VISIBLE, play.hsv_makeup.getVisibility());
		play.iv_state.performClick();
		assertEquals(stored, colour(play.bitmaps[0]));
	}

	/** The x scale a view animation ends at. */
	static float endScale(Animation animation) {
		// The animation needs a size before it can compute. The first getTransformation call at
		// time 0 starts its clock, so the second call at the full duration gives the end state.
		animation.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		animation.getTransformation(0, t);
		animation.getTransformation(animation.getDuration(), t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void zoomPlaysScaleOutThenScaleIn() {
		play.iv_zoom.performClick();
		// The first click selects the button and the animation ends at scale 1.0; the second click
		// clears the selection and the animation ends at 1.5.
		assertEquals(1.0f, endScale(play.fl_layer.getAnimation()), 0.001);
		assertTrue(play.iv_zoom.isSelected());
		play.iv_zoom.performClick();
		assertEquals(1.5f, endScale(play.fl_layer.getAnimation()), 0.001);
		assertFalse(play.iv_zoom.isSelected());
	}

	@Test
	public void soundButtonFlipsPreferencePlayerAndImage() {
		assertTrue(play.mMediaPlayer.isPlaying());
		// Sound off stores false, releases the player and shows the off image; sound on reverses
		// all three and starts playing again.
		play.iv_sound.performClick();
		assertFalse(play.settings_prefs.getBoolean("SOUND", true));
		assertNull(play.mMediaPlayer);
		assertEquals(R.drawable.btn_sound_off_selector, shadowOf(play.iv_sound.getDrawable()).getCreatedFromResId());
		play.iv_sound.performClick();
		assertTrue(play.settings_prefs.getBoolean("SOUND", false));
		assertTrue(play.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_sound_on_selector, shadowOf(play.iv_sound.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void resetBringsBackTheDefaultCharacterAndMakeupMenus() {
		play.ll_detail_makeup.getChildAt(1).performClick();
		play.iv_state.performClick();
		// Reset works from dressing mode too: it brings back the default character, rebuilds the 8
		// makeup titles and shows the makeup row again.
		play.findViewById(R.id.iv_play_reset).performClick();
		assertEquals("lens_1_0", play.CurrentChar.get("lens"));
		assertNull(play.bitmaps[9]);
		assertEquals(8, play.ll_makeup.getChildCount());
		assertEquals(R.drawable.icon_face_sticker, icon(play.ll_makeup, 7));
		assertEquals(View.VISIBLE, play.hsv_makeup.getVisibility());
	}

	@Test
	public void finishSendsTheOutfitAndOnlyAnswer1144Resets() throws Exception {
		play.ll_detail_makeup.getChildAt(2).performClick();
		play.findViewById(R.id.iv_play_finish).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(play).getNextStartedActivityForResult();
		assertEquals(DressUp_Finish.class.getName(), sent.intent.getComponent().getClassName());
		// The data extra is a JSON object with 19 keys. In makeup mode bg keeps its default
		// bg_1_4.
		JSONObject json = new JSONObject(sent.intent.getStringExtra("data"));
		assertEquals(19, json.length());
		assertEquals("lens_1_2", json.getString("lens"));
		assertEquals("bg_1_4", json.getString("bg"));

		// A cancelled result keeps the outfit; only code 1144 resets it and empties layer 9.
		shadowOf(play).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
		assertEquals("lens_1_2", play.CurrentChar.get("lens"));
		shadowOf(play).receiveResult(sent.intent, 1144, null);
		assertEquals("lens_1_0", play.CurrentChar.get("lens"));
		assertNull(play.bitmaps[9]);
	}

	@Test
	public void backClosesThePlayScreen() {
		// Back is consumed and closes the play screen with no dialog.
		assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(play.isFinishing());
	}
}
