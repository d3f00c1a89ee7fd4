package nu.welriza.moonstrike;

import android.app.Application;

/**
 * The application; classes that need a context when they load read it from getInstance().
 */
public class MoonStrikeApplication extends Application {
	private static MoonStrikeApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line runs, so it cannot be used before the
		// application is created.
		sInstance = this;
	}

	public static MoonStrikeApplication getInstance() {
		return sInstance;
	}
}
