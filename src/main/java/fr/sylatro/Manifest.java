/*
 * Holds the app's cloud-to-device message permission name as a constant string.
 */
package fr.sylatro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "fr.strasbourginfos.permission.C2D_MESSAGE";
  }
}
