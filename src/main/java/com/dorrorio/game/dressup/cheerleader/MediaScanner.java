/*
 * Starts a media scan of one path as soon as the object is built. The instance keeps nothing, so
 * it only acts as a trigger.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a file (or folder) to the system's media scanner, so it shows in the gallery.
 */
public class MediaScanner {

	public MediaScanner(Context context, File file) {
		// With null mime types the scanner infers the type from the file, and with a null callback
		// no completion notice is sent.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
