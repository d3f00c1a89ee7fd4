package nu.welriza.moonstrike;

/**
 * A consumer key and secret under a name, used to sign in.
 */
public class ConsumerKey {
	/**
	 * Stored in consumer_key by name; AccountKey adds the access token to these fields.
	 */
	private String mName;
	private String mConsumerKey;
	private String mConsumerSecret;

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
}
