/*
 * Checks the title screen as the launcher starts it: music playing and looping, music released on
 * pause and restarted on resume, no music when the SOUND preference is off, the start button
 * opening the play screen, and back asking before quitting. launch() is shared with
 * DressUp_PlayTest, which starts its play screen from here.
 */
package com.dorrorio.game.dressup.cheerleader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DressUp_MainTest {

	@Before
	public void setUp() {
		// Gives every media source empty info, so the shadowed player can prepare and report that
		// it is playing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Starts the app as its launcher does. */
	static ActivityController<DressUp_Main> launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The package's launch intent is the same intent the home screen would send.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(DressUp_Main.class, launcher).setup();
	}

	@Test
	public void launcherStartsTitleScreenWithLoopingMusic() {
		ActivityController<DressUp_Main> controller = launch();
		DressUp_Main main = controller.get();
		assertTrue(main.findViewById(R.id.iv_start) instanceof ImageView);
		assertTrue(main.mMediaPlayer.isPlaying());
		assertTrue(main.mMediaPlayer.isLooping());

		// Pausing releases the player and clears the field; resuming must create and start a new
		// one.
		controller.pause();
		assertNull(main.mMediaPlayer);
		controller.resume();
		assertTrue(main.mMediaPlayer.isPlaying());
	}

	@Test
	public void noMusicWhenSoundIsOff() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes at once, so the preference is already set when the activity reads it while
		// being created.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("SOUND", false).commit();
		assertNull(launch().get().mMediaPlayer);
	}

	@Test
	public void startOpensPlayScreen() {
		DressUp_Main main = launch().get();
		main.findViewById(R.id.iv_start).performClick();
		assertEquals(DressUp_Play.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeQuitting() {
		DressUp_Main main = launch().get();
		// Back is consumed but does not finish the screen; it only opens the dialog.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dismiss is handled by a posted message, so the main looper is run before the dialog
		// state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// OK in the same dialog finishes the activity once the looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
