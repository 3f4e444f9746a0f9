package com.norvefen.model.restapi;

import android.content.Context;

import com.norvefen.prefs.DefaultPrefs;

/**
 * Bank list, answered as a bare array of Item; value is the bank code. Sent without parameters.
 */
public class BankListJson {
	public static final transient String API = "/bank/list";
	private static final transient String PrefKey = BankListJson.class.getName().concat("1");

	public static class Item {
		public String title;
		public String value;
	}

	public static Item[] getLocal(Context context) {
		return DefaultPrefs.get(context, PrefKey, Item[].class);
	}

	public static void saveLocal(Context context, Item[] items) {
		DefaultPrefs.put(context, PrefKey, items, Item[].class);
	}

	/**
	 * Position of the item whose value is the code, or 0 (the first item) when there is none.
	 */
	public static int getPositionOfCode(Item[] items, String code) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].value != null && items[i].value.equals(code)) return i;
		}
		return 0;
	}
}
