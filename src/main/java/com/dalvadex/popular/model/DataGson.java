/*
 * Lazily creates one Gson instance shared by all the model parsers.
 */
package com.dalvadex.popular.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共用的 Gson
 */
public class DataGson {
	private static Gson gson;

	/**
	 * synchronized so two first calls cannot create two instances. disableHtmlEscaping leaves
	 * characters such as < > & unescaped in toJson output.
	 */
	public static synchronized Gson getInstance() {
		if (gson == null) {
			gson = new GsonBuilder().disableHtmlEscaping().create();
		}
		return gson;
	}
}
