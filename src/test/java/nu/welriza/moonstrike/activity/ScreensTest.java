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
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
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
import nu.welriza.moonstrike.service.AvatarCollectionService;
import standin.TwitterStandIn;
import twitter4j.Status;
import twitter4j.json.DataObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Context mContext = RuntimeEnvironment.getApplication();
	private TwitterStandIn mStandIn;

	@After
	public void tearDown() {
		mStandIn.stop();
	}

	private Intent oauthIntent() {
		return new Intent(mContext, OAuthActivity.class).putExtra(OAuthActivity.CALLBACK, "http://callback/")
				.putExtra(OAuthActivity.CONSUMER_KEY_NAME, "name").putExtra(OAuthActivity.CONSUMER_KEY, "key")
				.putExtra(OAuthActivity.CONSUMER_SECRET, "secret");
	}

	@Test
	public void oauthReturnsTheSignedInUser() throws Exception {
		mStandIn = StandIn.start(false, null);
		final OAuthActivity activity = Robolectric.buildActivity(OAuthActivity.class, oauthIntent()).setup().get();
		final WebView page = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		StandIn.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String callback = StandIn.authorize(shadowOf(page).getLastLoadedUrl(), "moon");
		shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		StandIn.waitFor(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("moon", result.getStringExtra(OAuthActivity.SCREEN_NAME));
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
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
