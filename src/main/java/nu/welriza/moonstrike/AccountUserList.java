/*
 * Holds a user list's id and name, as stored in a user_list row under its account.
 */
package nu.welriza.moonstrike;

/**
 * A user list of an account.
 */
public class AccountUserList {
	private long mId;
	private String mName;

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
}
