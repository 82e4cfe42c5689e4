/*
 * Holds only a private enum of three pending actions: none, posting a photo and posting a status
 * update.
 */
package com.dorrorio.game.dressup.cheerleader;

public class FaceBookUtil {

	 private enum PendingAction {
		    NONE,
		    POST_PHOTO,
		    POST_STATUS_UPDATE
		}

}
