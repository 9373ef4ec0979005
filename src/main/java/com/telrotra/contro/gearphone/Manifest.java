/*
 * Builds the custom bridge permission name by suffixing the application ID.
 */
package com.telrotra.contro.gearphone;

public final class Manifest {

  public static final class permission {
    public static final String bridge = com.telrotra.contro.gearphone.BuildConfig.APPLICATION_ID + ".andpermission.bridge";
  }
}
