/*
 * Offers the screens a small ad helper whose banner, full-screen and release calls have no effect,
 * plus a quit dialog that really works. No state is kept, so the methods can be called in any
 * order and any number of times.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the ad network (banner and full-screen ad): no ad SDK is used, so the ad calls
 * show nothing. FinishPopup is the app's own quit dialog and works for real.
 */
public class AdViewUtil {

	/**
	 * The context is not stored, so every instance behaves the same.
	 */
	public AdViewUtil(Context context) {
	}

	/** Stand-in: the banner container stays empty. */
	public void initAdView(View banner, Activity activity, Context context) {
	}

	/** Stand-in: no full-screen ad is shown. */
	public void ShowFullAD_Admob(Activity activity, Context context, boolean b1, boolean b2, int i) {
	}

	/** Stand-in: there is no ad view to release. */
	public void DestroyAdView() {
	}

	/**
	 * Asks whether to quit. Confirming finishes the activity, declining keeps it open.
	 */
	public void FinishPopup(final Activity activity) {
		// show returns at once and the choice comes later through the button listeners, so the
		// activity is still running when this method returns. The null cancel listener only closes
		// the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage("Quit?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// finish only marks the activity as finishing; the system destroys it
						// afterwards.
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
