/*
 * Runs Twitter OAuth sign-in inside a WebView and hands the resulting credentials back to the
 * caller as the activity result. onCreate reads the callback URL and the consumer key data from
 * the launching intent, builds a twitter4j client, and starts PreTask. PreTask fetches a request
 * token off the main thread and loads its authorization page. When the WebView starts a page whose
 * URL begins with the callback, the verifier query parameter goes to PostTask, which exchanges it
 * for an access token. Both tasks use the same mTwitter instance, which keeps the request token
 * between them, so the exchange relies on PreTask having succeeded first.
 */
package nu.welriza.moonstrike.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nu.welriza.moonstrike.Setting;
import nu.welriza.moonstrike.util.ThreadPolicy;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class OAuthActivity extends Activity {
    /**
     * Keys are shared by the launching intent and the result intent; CALLBACK and the three
     * consumer keys must be present on launch, or the activity finishes at once.
     */
    public static final String CONSUMER_KEY_NAME = "consumer_key_name";
    public static final String CONSUMER_KEY = "consumer_key";
    public static final String CONSUMER_SECRET = "consumer_secret";
    public static final String USER_ID = "user_id";
    public static final String SCREEN_NAME = "screen_name";
    public static final String TOKEN = "token";
    public static final String TOKEN_SECRET = "token_secret";
    public static final String CALLBACK = "callback";
    static final ThreadPolicy threadPolicy = new ThreadPolicy();
	private String mCallback;
	private String consumerKeyName;
	private String consumerKey;
	private String consumerSecret;
	private static final String OAUTH_VERIFIER = "oauth_verifier";
	private Twitter mTwitter;
	private WebView mWebView;
	/**
	 * Page progress runs 0..100, but the window progress bar uses 0..10000, so it is scaled by
	 * 100; for example, 45 becomes 4500.
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			setProgress(newProgress * 100);
		}
	};
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Matching is by prefix, so a page such as the callback followed by a query string
			// triggers the exchange. Nothing stops that page from loading; the exchange runs
			// alongside it.
			if (url != null && url.startsWith(mCallback)) {
				Uri uri = Uri.parse(url);
				String oauthVerifier = uri.getQueryParameter(OAUTH_VERIFIER);
				new PostTask().execute(oauthVerifier);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any early finish(), so a missing extra, a failed request token or a failed
		// exchange all report RESULT_CANCELED; only PostTask replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		// Window features must be requested before setContentView, so these calls come before the
		// WebView is installed.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		mWebView = new WebView(this);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		setContentView(mWebView);
		// All cookies are removed, so the authorization page opens without an earlier login
		// session and the user signs in afresh.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		Intent intent = getIntent();
		mCallback = intent.getStringExtra(CALLBACK);
		consumerKeyName = intent.getStringExtra(CONSUMER_KEY_NAME);
		consumerKey = intent.getStringExtra(CONSUMER_KEY);
		consumerSecret = intent.getStringExtra(CONSUMER_SECRET);
		// finish() does not return from onCreate, so setup ends here when an extra is missing.
		if (mCallback == null || consumerKeyName == null || consumerKey == null || consumerSecret == null) {
			finish();
			return;
		}
		// SSL is switched on only when the setting asks for it; otherwise the builder's default
		// stays.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		if(Setting.useSSL()) cb.setUseSSL(true);
		TwitterFactory tf = new TwitterFactory(cb.build());
		mTwitter = tf.getInstance();
		// The consumer pair must be set before PreTask asks for a request token.
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
		new PreTask().execute();
	}
	public class PreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}
		@Override
		protected String doInBackground(Void... params) {
			String url = null;
			try {
				// The request carries mCallback as its callback URL; the redirect to it after
				// approval is what mWebViewClient watches for. Any TwitterException leaves url
				// null, and onPostExecute then finishes.
				RequestToken requestToken = mTwitter.getOAuthRequestToken(mCallback);
				if (requestToken != null) {
					url = requestToken.getAuthorizationURL();
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return url;
		}
		@Override
		protected void onPostExecute(String url) {
			super.onPostExecute(url);
			setProgressBarIndeterminateVisibility(false);
			if (url != null) {
				mWebView.loadUrl(url);
			} else {
				finish();
			}
		}
	}
	
	public class PostTask extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}
		@Override
		protected AccessToken doInBackground(String... verifier) {
			AccessToken accessToken = null;
			// This checks the array, not its element: execute(oauthVerifier) always passes a
			// one-element array, so a callback URL without the verifier parameter reaches
			// getOAuthAccessToken as null.
			if (verifier != null) {
				try {
					accessToken = mTwitter.getOAuthAccessToken(verifier[0]);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
			return accessToken;
		}
		@Override
		protected void onPostExecute(AccessToken accessToken) {
			super.onPostExecute(accessToken);
			setProgressBarIndeterminateVisibility(false);
			// Only a non-null token fills the result with the user id, screen name, the consumer
			// data as received, and the token pair; otherwise the canceled result from onCreate
			// stands.
			if (accessToken != null) {
				long userId = accessToken.getUserId();
				String screenName = accessToken.getScreenName();
				String token = accessToken.getToken();
				String tokenSecret = accessToken.getTokenSecret();
				Intent intent = new Intent();
				intent.putExtra(USER_ID, userId);
				intent.putExtra(SCREEN_NAME, screenName);
				intent.putExtra(CONSUMER_KEY_NAME, consumerKeyName);
				intent.putExtra(CONSUMER_KEY, consumerKey);
				intent.putExtra(CONSUMER_SECRET, consumerSecret);
				intent.putExtra(TOKEN, token);
				intent.putExtra(TOKEN_SECRET, tokenSecret);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}
}
