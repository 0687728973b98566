/*
 * Holds the app's custom permission name as a string constant inside a nested permission class.
 */
package ru.raltenor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ru.raltenor.permission.C2D_MESSAGE";
  }
}
