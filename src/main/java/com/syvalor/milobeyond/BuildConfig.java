package com.syvalor.milobeyond;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
