package com.jalriza.hlyx;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
