package com.mellatra.plugin.legalcase;

import com.mellatra.core.activity.BasePluginActivity;

/**
 * Common base for this plugin's activities, built on the core plugin activity.
 */
public class BaseActivity extends BasePluginActivity {
}
