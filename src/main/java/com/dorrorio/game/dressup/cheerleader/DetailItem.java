/*
 * Holds one entry of a detail menu row. The DressUp_Play tests show how it is used: the screen
 * keeps lists of these entries, and clicking an entry stores its name in CurrentChar under its
 * key.
 */
package com.dorrorio.game.dressup.cheerleader;

import android.graphics.drawable.Drawable;

/**
 * One entry of a detail row: the item name (its picture in item/), the CurrentChar key of its
 * layer, and its thumbnail.
 */
public class DetailItem {

	/**
	 * The tests show that the first entry of a row, such as lens_1_0, is the empty choice, and
	 * picking it clears its layer.
	 */
	String name;
	String key;
	Drawable drawable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
