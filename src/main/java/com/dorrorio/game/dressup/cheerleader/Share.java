/*
 * Offers two static helpers that launch other apps from any Context: one sends a localized
 * promotional text with a store link, and the other opens this app's store page.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class Share {
	
	/**
	 * Picks the Korean text when the system language code is "ko" and the English text otherwise;
	 * the message is the app name in brackets, then that text, a newline and a store link built
	 * from the package name.
	 */
	public static void share(Context ctx){
		String message = "가장 정확한 D-day 계산기";
		String messageeng = "Best D-day Calculator";
		String msg;
		Locale systemLocale = ctx.getResources().getConfiguration().locale;
		if (systemLocale.getLanguage().equals("ko")) msg = "["+ctx.getString(R.string.app_name)+"]" +message+"\nhttp://market.android.com/details?id="+ctx.getPackageName();
		else msg = "["+ctx.getString(R.string.app_name)+"]" +messageeng+"\nhttp://market.android.com/details?id="+ctx.getPackageName();
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// A new task is required when ctx is not an Activity, because starting an activity from
		// another kind of Context needs this flag.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,ctx.getString(R.string.app_name));        
		sendIntent.setType("text/html");        
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		ctx.startActivity(sendIntent);
	}
	
	public static void market(Context ctx){
		// The market scheme needs a store app to handle it; with none installed, startActivity
		// throws ActivityNotFoundException.
		Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ctx.startActivity(intent);
	}
}
