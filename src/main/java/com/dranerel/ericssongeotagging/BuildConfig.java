package com.dranerel.ericssongeotagging;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
