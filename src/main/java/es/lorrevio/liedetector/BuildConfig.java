package es.lorrevio.liedetector;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
