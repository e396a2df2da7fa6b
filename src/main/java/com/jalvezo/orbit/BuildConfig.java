package com.jalvezo.orbit;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
