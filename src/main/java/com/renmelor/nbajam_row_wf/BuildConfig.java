package com.renmelor.nbajam_row_wf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
