/*
 * Robolectric tests that run the app's screens and its daily service against a local HTTP server,
 * which each test starts through StandIn.start and keeps in mStandIn to read back user ids and
 * posted texts. A test usually starts the server, signs in, and builds one activity or service. It
 * then clicks views and checks result codes, started intents, toasts, preferences and cache files.
 * Work that finishes later is polled with StandIn.waitFor instead of asserted at once.
 */
package nu.welriza.moonstrike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nu.welriza.moonstrike.Account;
import nu.welriza.moonstrike.AccountManager;
import nu.welriza.moonstrike.R;
import nu.welriza.moonstrike.StandIn;
import nu.welriza.moonstrike.TimelineViewHolder;
import nu.welriza.moonstrike.service.AvatarCollectionService;
import standin.TwitterStandIn;
import twitter4j.Status;
import twitter4j.json.DataObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The application context, through which the tests read the preferences, accounts and external
	 * cache directory that the screens and the service write.
	 */
	private Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Set at the start of each test from StandIn.start, and later read for server-side user ids
	 * and the texts that were posted.
	 */
	private TwitterStandIn mStandIn;

	/**
	 * A complete OAuth start intent; the cancel test removes one extra from it.
	 */
	private Intent oauthIntent() {
		return new Intent(mContext, OAuthActivity.class).putExtra(OAuthActivity.CALLBACK, "http://callback/")
				.putExtra(OAuthActivity.CONSUMER_KEY_NAME, "name").putExtra(OAuthActivity.CONSUMER_KEY, "key")
				.putExtra(OAuthActivity.CONSUMER_SECRET, "secret");
	}

	@Test
	public void oauthReturnsTheSignedInUser() throws Exception {
		mStandIn = StandIn.start(false, null);
		final OAuthActivity activity = Robolectric.buildActivity(OAuthActivity.class, oauthIntent()).setup().get();
		// The first child of the content view is taken to be the WebView that shows the sign-in
		// page.
		final WebView page = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The page may load after setup returns, so authorizing waits until the WebView reports a
		// URL.
		StandIn.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String callback = StandIn.authorize(shadowOf(page).getLastLoadedUrl(), "moon");
		// Feeding the callback URL to onPageStarted acts as the WebView navigating there, and the
		// activity has to react by finishing, which the next line waits for.
		shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		StandIn.waitFor(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("moon", result.getStringExtra(OAuthActivity.SCREEN_NAME));
		// The user id must equal the server's id for "moon", so it must come from the server's
		// reply rather than being made up locally.
		assertEquals(mStandIn.user("moon").id, result.getLongExtra(OAuthActivity.USER_ID, 0));
		assertNotNull(result.getStringExtra(OAuthActivity.TOKEN));
		assertNotNull(result.getStringExtra(OAuthActivity.TOKEN_SECRET));
		assertEquals("key", result.getStringExtra(OAuthActivity.CONSUMER_KEY));
	}

	@Test
	public void oauthWithAnExtraMissingIsCancelled() throws Exception {
		mStandIn = StandIn.start(false, null);
		Intent intent = oauthIntent();
		intent.removeExtra(OAuthActivity.CONSUMER_KEY);
		Activity activity = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		// Without CONSUMER_KEY, setup alone must finish the activity with RESULT_CANCELED, before
		// any page loads.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	/**
	 * A minimal Status with id 1 by user "x"; the text goes into the JSON unescaped, so it must
	 * not contain a quote or a backslash.
	 */
	private Status status(String text) throws Exception {
		return DataObjectFactory.createStatus("{\"id\":1,\"text\":\"" + text + "\",\"user\":{\"id\":1,\"screen_name\":\"x\"}}");
	}

	@Test
	public void searchShowsTheSameTweetsOnceTheirIconsArrive() throws Exception {
		mStandIn = StandIn.start(false, "{\"statuses\":[{\"user\":\"alice\",\"text\":\"same words\"},"
				+ "{\"user\":\"bob\",\"text\":\"same words\"},{\"user\":\"carol\",\"text\":\"other\"}]}");
		StandIn.signIn("moon");
		Intent intent = new Intent(mContext, SearchActivity.class).putExtra("status", status("same words"));
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0);
		// Passes once the list shows two rows and the second row's image holds a drawable, meaning
		// its icon was fetched.
		StandIn.waitFor(() -> list.getChildCount() == 2
				&& ((TimelineViewHolder) list.getChildAt(1).getTag()).image.getDrawable() != null);

		// Reuses the intent with a text that no seeded status contains; the screen is expected to
		// answer with the toast waited for below.
		intent.putExtra("status", status("nobody said this"));
		Robolectric.buildActivity(SearchActivity.class, intent).setup();
		StandIn.waitFor(() -> "俺がオリジナルだ".equals(ShadowToast.getTextOfLatestToast()));
	}

	private SecretActivity secret() {
		return Robolectric.buildActivity(SecretActivity.class).setup().get();
	}

	/**
	 * Each call builds a new SecretActivity, clicks one view, and returns the activity intent that
	 * the click started, or null if it started none.
	 */
	private Intent click(int id) {
		SecretActivity activity = secret();
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void secretScreenButtons() throws Exception {
		mStandIn = StandIn.start(true, null);
		StandIn.signIn("moon");
		SecretActivity activity = secret();
		// ReOAuth must finish the screen, and after StandIn.restart the AccountManager must report
		// no accounts.
		activity.findViewById(R.id.ReOAuth).performClick();
		assertTrue(activity.isFinishing());
		StandIn.restart();
		assertEquals(0, new AccountManager(mContext).getAccountsCount());

		assertEquals(SecretSettingActivity.class.getName(), click(R.id.SecretSetting).getComponent().getClassName());

		// Level 3 and experience 25 are stored first so the export intent can be checked to carry
		// both values as extras.
		mContext.getSharedPreferences("lvSystem", 0).edit().putInt("level", 3).putInt("experience", 25).commit();
		Intent export = click(R.id.exportButton);
		assertEquals("com.shootingstar067.EXP", export.getAction());
		assertEquals(3, export.getIntExtra("level", 0));
		assertEquals(25, export.getIntExtra("experience", 0));

		Intent lotion = click(R.id.lotionButton);
		assertEquals(TweetActivity.class.getName(), lotion.getComponent().getClassName());
		assertEquals("(´ぺεぺ`*)＜ローション", lotion.getStringExtra("text"));
		assertEquals(1, lotion.getIntExtra("cursor", 0));

		Intent creature = click(R.id.siromaruButton);
		// The creature name is random, so only its pattern is checked.
		assertTrue(creature.getStringExtra("text").matches("出たー！ \\w+maru #siromaruAA"));
		assertEquals(0, creature.getIntExtra("cursor", 1));
		// A second press starts nothing and shows the limit toast checked on the next line.
		assertEquals(null, click(R.id.siromaruButton));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("一日一回までです！"));

		// A file in the external cache directory that the confirmed delete-cache action has to
		// remove; it is polled for because the removal may finish later.
		File cached = new File(mContext.getExternalCacheDir(), "icon");
		assertTrue(cached.createNewFile());
		secret().findViewById(R.id.deleteChacheButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> !cached.exists());
	}

	@Test
	public void tweetPostsTheTextAndRefusesAnEmptyOne() throws Exception {
		mStandIn = StandIn.start(false, null);
		StandIn.signIn("moon");
		Intent intent = new Intent(mContext, TweetActivity.class).putExtra("text", "hello moon").putExtra("cursor", 0);
		TweetActivity activity = Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.tweet_text);
		// The cursor extra 0 must place the selection at the start of the text.
		assertEquals(0, text.getSelectionStart());
		activity.findViewById(R.id.tweet_button).performClick();
		assertEquals(Arrays.asList("hello moon"), mStandIn.texts());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Starting from no stored experience, a single tweet must leave 8.
		assertEquals(8, mContext.getSharedPreferences("lvSystem", 0).getInt("experience", 0));

		// With no extras the text is empty, so tapping must keep the screen open, show empty_tweet
		// and post nothing, which leaves the server with one text.
		activity = Robolectric.buildActivity(TweetActivity.class).setup().get();
		activity.findViewById(R.id.tweet_button).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(mContext.getString(R.string.empty_tweet), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mStandIn.texts().size());
	}

	/**
	 * Builds the service with a null intent or with the given action, sends one start command
	 * directly, and requires that the service stopped itself every time.
	 */
	private AvatarCollectionService serve(String action) {
		Intent intent = action == null ? null : new Intent(mContext, AvatarCollectionService.class).setAction(action);
		AvatarCollectionService service = Robolectric.buildService(AvatarCollectionService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The main thread keeps its priority
		assertEquals(0, Process.getThreadPriority(Process.myTid()));
		return service;
	}

	@Test
	public void dailyServiceSchedulesStoresBlockedIdsAndDeletesOldCache() throws Exception {
		mStandIn = StandIn.start(false, "{\"blocks\":[[\"moon\",\"spammer\"],[\"moon\",\"troll\"]]}");
		AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		serve(null);
		// A null intent must schedule no alarm.
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		serve(AvatarCollectionService.START_ACTION);
		// START must schedule an alarm whose PendingIntent carries INTERVAL_ACTION, and STOP must
		// then leave no alarm scheduled.
		assertEquals(AvatarCollectionService.INTERVAL_ACTION,
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
		serve(AvatarCollectionService.STOP_ACTION);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		Account moon = StandIn.signIn("moon");
		File old = new File(mContext.getExternalCacheDir(), "old");
		File recent = new File(mContext.getExternalCacheDir(), "recent");
		old.createNewFile();
		recent.createNewFile();
		// "old" is dated one day and one minute back, while "recent" was just made; the interval
		// run must delete only "old", so its age cutoff lies between the two.
		old.setLastModified(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 60000);
		serve(AvatarCollectionService.INTERVAL_ACTION);
		AccountManager accountManager = new AccountManager(mContext);
		// Both ids blocked by moon on the server must be recorded as blocked in the local
		// AccountManager.
		assertTrue(accountManager.isBlocking(mStandIn.user("spammer").id) && accountManager.isBlocking(mStandIn.user("troll").id));
		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertNotNull(moon);
	}
}
