package jfwx.ewifi.cinema;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
