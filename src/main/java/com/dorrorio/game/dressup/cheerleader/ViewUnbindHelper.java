/*
 * Looks up one root view by id and walks its tree depth-first. For each view it detaches and drops
 * the background, removes the click listener and, for image views, clears the image, so the
 * drawables and listeners stop pointing back at the views.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Releases the drawables and listeners of a view tree when its screen is destroyed.
 */
public class ViewUnbindHelper {

	public static void unbindReferences(Activity activity, int viewID) {
		View view = activity.findViewById(viewID);
		// An id that is not found is ignored, so a missing view causes no error.
		if (view != null) {
			unbindViewReferences(view);
		}
	}

	static void unbindViewReferences(View view) {
		// The callback is cleared before the background is dropped, so the drawable keeps no link
		// to this view even if something else still holds it.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		view.setBackgroundDrawable(null);
		if (view.hasOnClickListeners()) {
			view.setOnClickListener(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recursion goes as deep as the view tree. Children stay attached; only their
			// references are cleared.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindViewReferences(group.getChildAt(i));
			}
		}
	}
}
