package nu.welriza.moonstrike;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.TwitterStandIn;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Starts a fresh stand-in for each test, clears what the app keeps in static fields as a restart
 * would, and signs users in.
 */
public class StandIn {
	private static TwitterStandIn sStandIn;
	private static int sPort;

	// One port for the whole run, set before twitter4j keeps the first authorization URL it reads
	static {
		try {
			// Port 0 lets the system pick a free port. start() later binds that same port.
			sStandIn = new TwitterStandIn(0, false);
			sStandIn.configureTwitter4j();
			// The base URL ends in ":port".
			sPort = Integer.parseInt(sStandIn.getBase().replaceFirst(".*:", ""));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Replaces the running stand-in with a new one holding the seed. */
	public static TwitterStandIn start(boolean creatures, String seed) throws Exception {
		sStandIn.stop();
		TwitterStandIn standIn = sStandIn = new TwitterStandIn(sPort, creatures);
		if (seed != null) {
			standIn.seed(seed);
		}
		restart();
		return standIn;
	}

	/** Clears what AccountManager, StatusList, Setting and TwitterNotification keep in static fields, and stops the notices. */
	public static void restart() throws Exception {
		// Code that checks external storage sees it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With these fields null, the next AccountManager reads everything back from the database.
		for (String name : new String[]{"mPreferences", "mAccountDao", "mAccountList", "mConsumerKeyList",
				"mBlockingList", "mDefaultAccount"}) {
			set(AccountManager.class, name, null);
		}
		// A fresh favourite map, so favourites from a previous test do not show.
		StatusList.clearSelected();
		set(StatusList.class, "favoritedMap", new HashMap<Long, Boolean>());
		set(Setting.class, "setting", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		// Stopping the service ends the ticks, and clearing the queue drops pending notices.
		// getInstance then builds a new notification with its own service.
		TwitterNotification notification = TwitterNotification.getInstance(RuntimeEnvironment.getApplication());
		((ExecutorService) field(notification, "mService")).shutdownNow();
		((Queue<?>) field(notification, "mQueue")).clear();
		set(TwitterNotification.class, "instance", null);
	}

	public static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		// getDeclaredFields lists only the class's own fields, so inherited fields are found by
		// walking up the superclasses.
		while (!Arrays.asList(c.getDeclaredFields()).toString().contains("." + name)) {
			c = c.getSuperclass();
		}
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(o);
	}

	/**
	 * Static fields only: the value is set with a null target.
	 */
	public static void set(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The Location that the authorize page answers for the name, as a browser would follow. */
	public static String authorize(String authorizationUrl, String screenName) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(authorizationUrl + "&screen_name=" + screenName).openConnection();
		// Redirects are not followed, so the 302 and its Location can be read instead of the
		// callback being loaded.
		c.setInstanceFollowRedirects(false);
		if (c.getResponseCode() != 302) {
			throw new AssertionError(authorizationUrl + " answered " + c.getResponseCode());
		}
		return c.getHeaderField("Location");
	}

	/** A twitter4j client signed in as the name through the stand-in's OAuth pages. */
	public static Twitter twitter(String screenName) throws Exception {
		Twitter twitter = new TwitterFactory(new ConfigurationBuilder().build()).getInstance();
		twitter.setOAuthConsumer("key", "secret");
		// The callback is never opened; only its oauth_verifier is read from the Location.
		RequestToken requestToken = twitter.getOAuthRequestToken("http://callback/");
		String location = authorize(requestToken.getAuthorizationURL(), screenName);
		// Everything after oauth_verifier= is taken, so the verifier must be the last parameter.
		twitter.getOAuthAccessToken(requestToken, location.replaceFirst(".*oauth_verifier=", ""));
		return twitter;
	}

	/** Signs the name in and makes it the default account, as MainActivity does. */
	public static Account signIn(String screenName) throws Exception {
		Twitter twitter = twitter(screenName);
		AccessToken token = twitter.getOAuthAccessToken();
		AccountManager accountManager = new AccountManager(RuntimeEnvironment.getApplication());
		Account account = accountManager.parseAccount(twitter.verifyCredentials(), "test", "key", "secret",
				token.getToken(), token.getTokenSecret());
		accountManager.addAccount(account);
		accountManager.setDefaultAccount(account.getId());
		return account;
	}

	/** Runs the main looper until the condition holds, for background work that posts to it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The main looper is idled on every pass because background results are posted there. The
		// wait gives up after 10 s, checking every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
