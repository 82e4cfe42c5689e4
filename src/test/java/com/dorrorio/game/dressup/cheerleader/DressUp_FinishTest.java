/*
 * Checks the result screen. setUp dresses a character on DressUp_Play and captures the intent it
 * sends. Each test opens DressUp_Finish with that intent, or with hand-made data, and checks how
 * the outfit is rebuilt, what each menu button writes or starts, the back key, and the share text.
 * Layer index 9 holds the lens picture and layer 0 holds the background, as the play tests show.
 */
package com.dorrorio.game.dressup.cheerleader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DressUp_FinishTest {

	/** The intent DressUp_Play sends after picking lens_1_1 and the bg_1_1 background. */
	Intent fromPlay;

	@Before
	public void setUp() {
		// Robolectric's MediaPlayer shadow needs media info for every data source; giving every
		// source empty info lets the screens start their music without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		DressUp_Play play = Robolectric.buildActivity(DressUp_Play.class).setup().get();
		// The menus are built by a delayed task, so the looper is advanced half a second before
		// any row child exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Child 1 of the makeup detail row is lens_1_1.
		play.ll_detail_makeup.getChildAt(1).performClick();
		// Switching to dressing mode shows the title row. Its sixth icon opens the background
		// entries, and entry 0 there is bg_1_1.
		play.iv_state.performClick();
		DressUp_PlayTest.clickTitle(play.ll_title, 5);
		play.ll_detail.getChildAt(0).performClick();
		play.findViewById(R.id.iv_play_finish).performClick();
		// Only the sent intent is captured; the Finish screen is not really started.
		fromPlay = shadowOf(play).getNextStartedActivity();
	}

	DressUp_Finish open(Intent intent) {
		// Running the lifecycle up to visible puts the screen on a window, so clicks act as they
		// would for a user.
		return Robolectric.buildActivity(DressUp_Finish.class, intent).setup().visible().get();
	}

	@Test
	public void rebuildsFromDataKeepingDefaultsForMissingKeysAndBadJson() {
		DressUp_Finish finish = open(fromPlay);
		assertEquals("lens_1_1", finish.CurrentChar.get("lens"));
		assertEquals("bg_1_1", finish.CurrentChar.get("bg"));
		assertNotNull(finish.bitmaps[9]);

		// Keys missing from the JSON keep their defaults. Only lens is sent here, so bg stays at
		// bg_1_4.
		finish = open(new Intent().putExtra("data", "{\"lens\":\"lens_1_2\"}"));
		assertEquals("lens_1_2", finish.CurrentChar.get("lens"));
		assertEquals("bg_1_4", finish.CurrentChar.get("bg"));

		// When the data cannot be parsed, every default stays: lens is the empty choice, so layer
		// 9 is empty, while the background layer 0 is still drawn.
		finish = open(new Intent().putExtra("data", "not json"));
		assertEquals("lens_1_0", finish.CurrentChar.get("lens"));
		assertNull(finish.bitmaps[9]);
		assertNotNull(finish.bitmaps[0]);
	}

	@Test
	public void menu1SavesJpegInAppFolderScansItAndSaysWhere() throws Exception {
		DressUp_Finish finish = open(fromPlay);
		String app = finish.getString(R.string.app_name);
		finish.findViewById(R.id.iv_finish_menu1).performClick();
		// The picture goes into a folder named after the app, at the top of external storage.
		File folder = new File(Environment.getExternalStorageDirectory(), app);
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// The file name is the app name, then an underscore, eight digits, another underscore and
		// six digits, with the .jpeg extension.
		assertTrue(saved[0].getName().matches(app + "_\\d{8}_\\d{6}\\.jpeg"));
		byte[] bytes = Files.readAllBytes(saved[0].toPath());
		// The first two bytes must be the JPEG start-of-image marker, which shows the bitmap was
		// really written as a JPEG.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { bytes[0], bytes[1] });
		// Both the folder and the new file are handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(folder.getAbsolutePath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		assertEquals(finish.getString(R.string.str_save1) + app + "/" + saved[0].getName()
				+ finish.getString(R.string.str_save2), ShadowToast.getTextOfLatestToast());
		// No open file descriptor of this process may point at the saved file, so the save must
		// close its output stream.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(saved[0].getCanonicalPath(), fd.getCanonicalPath());
		}

		// A plain file where the folder should be: nothing is written, so nothing is said saved.
		ShadowToast.reset();
		// A plain file now sits where the folder was, so the folder cannot be used and the save
		// fails.
		saved[0].delete();
		folder.delete();
		folder.createNewFile();
		finish.findViewById(R.id.iv_finish_menu1).performClick();
		// A failed save shows no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void menu2SharesTheSavedPicture() {
		DressUp_Finish finish = open(fromPlay);
		finish.findViewById(R.id.iv_finish_menu2).performClick();
		Intent sent = shadowOf(finish).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream points at the picture file, which must hold data.
		assertTrue(new File(stream.getPath()).length() > 0);
	}

	@Test
	public void menu3OpensTheStorePage() {
		DressUp_Finish finish = open(fromPlay);
		finish.findViewById(R.id.iv_finish_menu3).performClick();
		Intent sent = shadowOf(finish).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// The store link is built from this app's own package name.
		assertEquals("market://details?id=" + finish.getPackageName(), sent.getDataString());
	}

	@Test
	public void menu4Answers1144AndCloses() {
		DressUp_Finish finish = open(fromPlay);
		finish.findViewById(R.id.iv_finish_menu4).performClick();
		// Result code 1144 is the one DressUp_Play answers by resetting the character, as its
		// tests show.
		assertEquals(1144, shadowOf(finish).getResultCode());
		assertTrue(finish.isFinishing());
	}

	@Test
	public void menu5SendsToAnInstalledFacebookActivityOnly() {
		DressUp_Finish finish = open(fromPlay);
		finish.findViewById(R.id.iv_finish_menu5).performClick();
		// When no installed app handles an image/jpeg send with the wanted activity, nothing is
		// started.
		assertNull(shadowOf(finish).getNextStartedActivity());

		// Registers a resolve entry for a made-up installed package. The sent intent must then
		// name exactly this package and activity, and carry the picture file.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		shadowOf(finish.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
		finish.findViewById(R.id.iv_finish_menu5).performClick();
		Intent sent = shadowOf(finish).getNextStartedActivity();
		assertEquals(new ComponentName("com.facebook.katana", info.activityInfo.name), sent.getComponent());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).exists());
	}

	@Test
	public void backClosesTheFinishScreen() {
		DressUp_Finish finish = open(fromPlay);
		// Back is consumed and closes this screen at once, with no quit dialog, unlike the title
		// screen.
		assertTrue(finish.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(finish.isFinishing());
	}

	@Test
	public void shareSendsNameTaglineAndLinkInTheSystemLanguage() {
		DressUp_Finish finish = open(fromPlay);
		Share.share(finish);
		String english = shadowOf(finish).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The text holds the app's tagline and ends with the store details link for this package.
		assertTrue(english.contains("Best D-day Calculator"));
		assertTrue(english.endsWith("details?id=" + finish.getPackageName()));

		// Changing the qualifier to Korean reloads the strings, so the text changes language while
		// the subject stays the app name. The share also works from the application context, not
		// only from an activity.
		RuntimeEnvironment.setQualifiers("ko");
		Share.share(RuntimeEnvironment.getApplication());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("가장 정확한 D-day 계산기"));
		assertEquals(finish.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
