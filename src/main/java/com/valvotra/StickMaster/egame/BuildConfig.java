package com.valvotra.StickMaster.egame;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
