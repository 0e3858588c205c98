/*
 * Keeps cache texts in a private preferences file named "cache". getInstance builds a new wrapper
 * on each call, yet every wrapper reads and writes that same file; insert uses apply, so it
 * returns before the write reaches disk.
 */
package com.mellatra.core.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellatra.core.service.CacheService;

/**
 * CacheService kept in the app's shared preferences.
 */
public class CacheServiceImpl implements CacheService {
	private final SharedPreferences preferences;

	private CacheServiceImpl(Context context) {
		preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
	}

	public static CacheService getInstance(Context context) {
		return new CacheServiceImpl(context);
	}

	@Override
	public String getData(String key) {
		return preferences.getString(key, null);
	}

	@Override
	public void insert(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
