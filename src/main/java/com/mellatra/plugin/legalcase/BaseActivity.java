package com.mellatra.plugin.legalcase;

import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.protocol.Response;

/**
 * Common base for this plugin's activities, built on the core plugin activity.
 */
public class BaseActivity extends BasePluginActivity {

	/**
	 * Whether the screen's entry loaded with code 200. Actions post to URIs of that entry, so
	 * until then they show the waiting message instead.
	 */
	protected boolean checkEntryLoaded(Response entryResponse) {
		if (entryResponse != null && entryResponse.getCode() == 200) {
			return true;
		}
		showMessage(getString("waiting_for_network_connection"));
		return false;
	}
}
