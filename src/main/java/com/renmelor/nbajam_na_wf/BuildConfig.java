package com.renmelor.nbajam_na_wf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
