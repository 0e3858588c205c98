package com.mellatra.core.service;

/**
 * Texts kept on the device between runs, by key.
 */
public interface CacheService {
	/** The text stored under key, or null. */
	String getData(String key);

	/** Stores the text under key, replacing what was there. */
	void insert(String key, String value);
}
