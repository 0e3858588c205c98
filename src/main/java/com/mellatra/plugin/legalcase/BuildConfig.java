package com.mellatra.plugin.legalcase;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
