/*
 * Holds one lawyer parsed from the server's JSON by Gson through JsonUtils, so fields are filled
 * from keys with the same names; with getters only, the values do not change once parsed.
 */
package com.mellatra.core.domain;

import com.mellatra.core.util.JsonUtils;

/**
 * A lawyer as the server sends it.
 */
public class Lawyer {
	private long userid;
	private String realName;
	private String kindText;
	private String organization;
	private String regionName;

	public static Lawyer fromJson(String json) {
		return JsonUtils.fromJson(json, Lawyer.class);
	}

	public long getUserid() {
		return userid;
	}

	public String getRealName() {
		return realName;
	}

	public String getKindText() {
		return kindText;
	}

	public String getOrganization() {
		return organization;
	}

	public String getRegionName() {
		return regionName;
	}
}
