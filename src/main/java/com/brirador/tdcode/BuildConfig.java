package com.brirador.tdcode;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
