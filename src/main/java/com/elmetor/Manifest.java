/*
 * Holds string constants that name two custom permissions, grouped in a nested class for lookup by
 * name.
 */
package com.elmetor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.elmetor.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="in.wptrafficanalyzer.locationroutedirectionmapv2.permission.MAPS_RECEIVE";
  }
}
