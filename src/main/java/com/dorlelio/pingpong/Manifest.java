/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dorlelio.pingpong;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.dorlelio.pingpong.permission.C2D_MESSAGE";
  }
}
