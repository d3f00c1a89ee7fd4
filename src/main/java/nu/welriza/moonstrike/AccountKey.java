package nu.welriza.moonstrike;

/**
 * An access token of an account and the consumer key it was issued for.
 */
public class AccountKey {
	private String mName;
	private String mConsumerKey;
	private String mConsumerSecret;
	private String mToken;
	private String mTokenSecret;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getConsumerKey() {
		return mConsumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		mConsumerKey = consumerKey;
	}

	public String getConsumerSecret() {
		return mConsumerSecret;
	}

	public void setConsumerSecret(String consumerSecret) {
		mConsumerSecret = consumerSecret;
	}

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
