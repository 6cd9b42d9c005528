package com.garlelix.browser;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
