/*
 * Declares one permission name as a compile-time string constant.
 */
package com.velnotro.mftd;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.velnotro.mftd.permission.C2D_MESSAGE";
  }
}
