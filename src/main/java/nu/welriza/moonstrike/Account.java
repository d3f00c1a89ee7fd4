/*
 * Holds one account the way AccountDao reads and writes it: the row of the account table together
 * with its key and user list rows.
 */
package nu.welriza.moonstrike;

import java.util.List;

/**
 * A signed-in user with the keys it signed in with and its user lists.
 */
public class Account {
	/**
	 * The user id; AccountDao uses it as the account table's primary key and as account_id in the
	 * child tables.
	 */
	private long mId;
	private String mName;
	private String mScreenName;
	private String mIconUrl;
	private List<AccountKey> mKeys;
	private List<AccountUserList> mUserLists;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getScreenName() {
		return mScreenName;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public List<AccountKey> getKeys() {
		return mKeys;
	}

	public void setKeys(List<AccountKey> keys) {
		mKeys = keys;
	}

	public List<AccountUserList> getUserLists() {
		return mUserLists;
	}

	public void setUserLists(List<AccountUserList> userLists) {
		mUserLists = userLists;
	}
}
