package nu.welriza.moonstrike;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
