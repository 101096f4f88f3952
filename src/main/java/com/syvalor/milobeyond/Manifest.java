/*
 * Holds the app's custom messaging permission name as a compile-time string constant.
 */
package com.syvalor.milobeyond;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.syvalor.milobeyond.permission.C2D_MESSAGE";
  }
}
