/*
 * Keeps the signed-in accounts, the consumer keys, the blocked user ids and the default account in
 * static caches, so every AccountManager instance shares one copy. The first construction loads
 * each cache from AccountDao, and later constructions reuse what is already there. Mutating
 * methods write through to AccountDao and adjust the matching cache, either in place or by
 * reloading it from the DAO. The default account's id is stored in the default SharedPreferences
 * under "default_account_id".
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import twitter4j.User;

public class AccountManager {

	/**
	 * Static, like the other caches, so a value set through one instance is seen by all others.
	 */
	private static SharedPreferences mPreferences;

	private static AccountDao mAccountDao;

	private static List<Account> mAccountList;

	private static List<ConsumerKey> mConsumerKeyList;

	/**
	 * Blocked user ids from every account merged into one set, so a lookup does not say which
	 * account blocked the user.
	 */
	private static HashSet<Long> mBlockingList;

	private static Account mDefaultAccount;

	/**
	 * Stored per instance but never read by the methods here.
	 */
	private Context context;

	public AccountManager(Context context) {
		this.context = context;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (mAccountDao == null) {
			mAccountDao = new AccountDao(context);
		}
		if (mAccountList == null) {
			mAccountList = mAccountDao.findAll();
		}
		if (mConsumerKeyList == null) {
			mConsumerKeyList = mAccountDao.getConsumerKeyList();
		}
		if (mBlockingList == null) {
			mBlockingList = mAccountDao.getBlockingIdList();
		}
		// The stored id is first looked up in the cached list so the default is the same object
		// the list holds; only when no account matches does it fall back to a DAO lookup.
		if (mDefaultAccount == null) {
			long defaultAccountId = mPreferences.getLong("default_account_id", -1);
			for (Account account : mAccountList) {
				if (account.getId() == defaultAccountId) {
					mDefaultAccount = account;
					break;
				}
			}
			if (mDefaultAccount == null) {
				mDefaultAccount = mAccountDao.find(defaultAccountId);
			}
		}
	}

	/**
	 * Accounts are matched by user id; for a known id the new account object is not stored, only
	 * its keys are merged into the cached one.
	 */
	public void addAccount(Account account) {
		boolean accountAlreadyExist = false;
		Account existsAccount = null;
		for (int i = 0; i < mAccountList.size(); i++) {
			if (mAccountList.get(i).getId() == account.getId()) {
				existsAccount = mAccountList.get(i);
				accountAlreadyExist = true;
				break;
			}
		}
		if (accountAlreadyExist) {
			// Keys are de-duplicated by consumer key with the incoming keys added first, so they
			// win: incoming A,B merged with existing A',C gives A,B,C.
			List<AccountKey> keyList = new ArrayList<AccountKey>();
			Set<String> existsConsumerKeySet = new HashSet<String>();
			for (AccountKey key : account.getKeys()) {
				if (!existsConsumerKeySet.contains(key.getConsumerKey())) {
					existsConsumerKeySet.add(key.getConsumerKey());
					keyList.add(key);
				}
			}
			for (AccountKey key : existsAccount.getKeys()) {
				if (!existsConsumerKeySet.contains(key.getConsumerKey())) {
					existsConsumerKeySet.add(key.getConsumerKey());
					keyList.add(key);
				}
			}
			existsAccount.setKeys(keyList);
			mAccountDao.update(existsAccount);
		} else {
			mAccountDao.insert(account);
			mAccountList.add(account);
		}
	}

	public void addBlockingUser(long userId, Account account) {
		mBlockingList.add(userId);
		mAccountDao.insertBlockingUser(userId, account);
	}

	public void delete(Account account) {
		mAccountDao.delete(account);
		mAccountList.remove(account);
	}

	public void deleteAll() {
		// Each pass deletes the head of the list until it is empty, so no iterator is open while
		// the list shrinks.
		while (!mAccountList.isEmpty()) {
			Account account = mAccountList.get(0);
			mAccountDao.delete(account);
			mAccountList.remove(account);
		}
		mDefaultAccount = null;
		// Reloaded rather than cleared, so the cache matches whatever the DAO still holds after
		// the deletions.
		mBlockingList = mAccountDao.getBlockingIdList();
	}

	public Account getAccount(int index) {
		return mAccountList.get(index);
	}

	public int getAccountsCount() {
		return mAccountList.size();
	}

	public Account getDefaultAccount() {
		return mDefaultAccount;
	}

	public boolean isBlocking(long userId) {
		return mBlockingList.contains(userId);
	}

	public Account parseAccount(User user, String name, String consumerKey,
			String consumerSecret, String token, String secret) {
		Account account = new Account();
		account.setIconUrl(user.getProfileImageURL());
		account.setId(user.getId());
		account.setName(user.getName());
		account.setScreenName(user.getScreenName());
		account.setUserLists(new ArrayList<>());

		List<AccountKey> keys = new ArrayList<AccountKey>();
		AccountKey key = new AccountKey();
		key.setName(name);
		key.setConsumerKey(consumerKey);
		key.setConsumerSecret(consumerSecret);
		key.setToken(token);
		key.setTokenSecret(secret);
		keys.add(key);
		account.setKeys(keys);

		return account;
	}

	public void removeBlockingUser(long userId, Account account) {
		mBlockingList.remove(userId);
		mAccountDao.removeBlockingUser(userId, account);
	}

	/**
	 * Replaces the account's blocked ids in the DAO, then reloads the cached blocking set from it.
	 */
	public void setBlockingUsers(long[] blockingUserIds, Account account) {
		mAccountDao.insertBlockingUsers(blockingUserIds, account);
		mBlockingList = mAccountDao.getBlockingIdList();
	}

	/**
	 * Throws if the index is outside the cached list.
	 */
	public void setDefaultAccount(int index) {
		mDefaultAccount = mAccountList.get(index);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("default_account_id", mDefaultAccount.getId());
		editor.commit();
	}

	public void setDefaultAccount(long accountId) {
		// The id is saved before the lookup, so it is persisted even when neither the list nor the
		// DAO yields an account.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("default_account_id", accountId);
		editor.commit();
		Account defaultAccount = null;
		for (Account account : mAccountList) {
			if (account.getId() == accountId) {
				defaultAccount = account;
				break;
			}
		}
		if (defaultAccount == null) {
			defaultAccount = mAccountDao.find(accountId);
		}
		mDefaultAccount = defaultAccount;
	}

	public void update(Account account) {
		mAccountDao.update(account);
	}

	public List<ConsumerKey> getConsumerKeyList() {
		return mConsumerKeyList;
	}

	public void setConsumerKeyList(List<ConsumerKey> consumerKeyList) {
		mConsumerKeyList = consumerKeyList;
		mAccountDao.updateConsumerKeyList(consumerKeyList);
	}

}
