package com.allerix.ZombieCrisis3D;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
