package nu.welriza.moonstrike;

/**
 * An access token of an account with the consumer key it was issued for.
 */
public class AccountKey extends ConsumerKey {
	/**
	 * Stored with the inherited consumer key in one account_key row.
	 */
	private String mToken;
	private String mTokenSecret;

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getTokenSecret() {
		return mTokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		mTokenSecret = tokenSecret;
	}
}
