package com.prireren.activity;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
