package com.school.optimize;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
