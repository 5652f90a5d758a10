package com.cl.def.gp.yangtuo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
