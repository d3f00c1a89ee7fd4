/*
 * Maps Account objects and consumer keys onto the tables AccountHelper creates. Each public method
 * opens the database, does its work and closes it again, so no connection is held between calls.
 * Child rows in account_key, user_list and blocking are tied to an account only by account_id and
 * have no key of their own, so update replaces them by deleting and reinserting. No transaction
 * wraps these statements, so each one takes effect on its own.
 */
package nu.welriza.moonstrike;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Reads and writes accounts, consumer keys and blocked ids; each method opens and closes the
 * database.
 */
public class AccountDao {
	/**
	 * Created once per DAO; every method takes a fresh database from it and closes it before
	 * returning.
	 */
	private AccountHelper mAccountHelper;

	public AccountDao(Context context) {
		mAccountHelper = new AccountHelper(context);
	}

	/**
	 * Removes the account row and every row of the three child tables with its id; the tables
	 * declare no foreign keys, so the order of the deletes does not matter.
	 */
	public void delete(Account account) {
		SQLiteDatabase db = mAccountHelper.getWritableDatabase();
		String[] id = new String[]{String.valueOf(account.getId())};
		db.delete("account", "id = ?", id);
		db.delete("account_key", "account_id = ?", id);
		db.delete("user_list", "account_id = ?", id);
		db.delete("blocking", "account_id = ?", id);
		db.close();
	}

	/**
	 * Returns null when no account has the id.
	 */
	public Account find(long id) {
		// id is the primary key, so at most one row can match.
		List<Account> accounts = query("id = ?", new String[]{String.valueOf(id)});
		return accounts.isEmpty() ? null : accounts.get(0);
	}

	public List<Account> findAll() {
		return query(null, null);
	}

	/**
	 * The query has no account_id filter, so the set holds the blocked ids of every stored
	 * account, and an id blocked by two accounts appears once.
	 */
	public HashSet<Long> getBlockingIdList() {
		HashSet<Long> ids = new HashSet<Long>();
		SQLiteDatabase db = mAccountHelper.getReadableDatabase();
		Cursor cursor = db.query("blocking", new String[]{"user_id"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(0));
		}
		cursor.close();
		db.close();
		return ids;
	}

	public List<ConsumerKey> getConsumerKeyList() {
		List<ConsumerKey> keys = new ArrayList<ConsumerKey>();
		SQLiteDatabase db = mAccountHelper.getReadableDatabase();
		// No order is requested, so the keys come back in whatever order SQLite returns them.
		Cursor cursor = db.query("consumer_key", new String[]{"name", "consumer_key", "consumer_secret"},
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			ConsumerKey key = new ConsumerKey();
			key.setName(cursor.getString(0));
			key.setConsumerKey(cursor.getString(1));
			key.setConsumerSecret(cursor.getString(2));
			keys.add(key);
		}
		cursor.close();
		db.close();
		return keys;
	}

	public void insert(Account account) {
		SQLiteDatabase db = mAccountHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", account.getId());
		values.put("name", account.getName());
		values.put("screen_name", account.getScreenName());
		values.put("icon_url", account.getIconUrl());
		// If the id already exists, SQLiteDatabase.insert returns -1 instead of throwing, and
		// insertChildren below still adds the key and list rows.
		db.insert("account", null, values);
		// Both getKeys() and getUserLists() must be non-null here, or the loops in insertChildren
		// throw.
		insertChildren(db, account);
		db.close();
	}

	/**
	 * Nothing enforces uniqueness: blocking the same user twice stores two rows, and
	 * removeBlockingUser then deletes both.
	 */
	public void insertBlockingUser(long userId, Account account) {
		SQLiteDatabase db = mAccountHelper.getWritableDatabase();
		insertBlocking(db, userId, account);
		db.close();
	}

	/**
	 * Replaces the account's blocked ids with the given ones.
	 */
	public void insertBlockingUsers(long[] userIds, Account account) {
		SQLiteDatabase db = mAccountHelper.getWritableDatabase();
		// Only this account's rows are deleted first; an empty array leaves the account with no
		// blocked ids.
		db.delete("blocking", "account_id = ?", new String[]{String.valueOf(account.getId())});
		for (long userId : userIds) {
			insertBlocking(db, userId, account);
		}
		db.close();
	}

	public void removeBlockingUser(long userId, Account account) {
		SQLiteDatabase db = mAccountHelper.getWritableDatabase();
		// Both the account and the user must match, so the same user stays blocked for other
		// accounts.
		db.delete("blocking", "account_id = ? and user_id = ?",
				new String[]{String.valueOf(account.getId()), String.valueOf(userId)});
		db.close();
	}

	/**
	 * Stores the account with its keys and user lists in place of the stored ones.
	 */
	public void update(Account account) {
		SQLiteDatabase db = mAccountHelper.getWritableDatabase();
		String[] id = new String[]{String.valueOf(account.getId())};
		ContentValues values = new ContentValues();
		values.put("name", account.getName());
		values.put("screen_name", account.getScreenName());
		values.put("icon_url", account.getIconUrl());
		// If no account row has this id, nothing is updated, but the child rows below are still
		// deleted and reinserted under the id.
		db.update("account", values, "id = ?", id);
		// Keys and lists have no ids of their own to match on, so all rows of the account are
		// dropped and written again from the object.
		db.delete("account_key", "account_id = ?", id);
		db.delete("user_list", "account_id = ?", id);
		insertChildren(db, account);
		db.close();
	}

	/**
	 * Replaces every stored consumer key with the given ones.
	 */
	public void updateConsumerKeyList(List<ConsumerKey> keys) {
		SQLiteDatabase db = mAccountHelper.getWritableDatabase();
		// Every row is deleted first, so an empty list leaves no consumer keys stored.
		db.delete("consumer_key", null, null);
		for (ConsumerKey key : keys) {
			ContentValues values = new ContentValues();
			values.put("name", key.getName());
			values.put("consumer_key", key.getConsumerKey());
			values.put("consumer_secret", key.getConsumerSecret());
			db.insert("consumer_key", null, values);
		}
		db.close();
	}

	private void insertBlocking(SQLiteDatabase db, long userId, Account account) {
		ContentValues values = new ContentValues();
		values.put("account_id", account.getId());
		values.put("user_id", userId);
		db.insert("blocking", null, values);
	}

	/**
	 * Writes one account_key row per key and one user_list row per list, each tagged with the
	 * account id, through the caller's open database.
	 */
	private void insertChildren(SQLiteDatabase db, Account account) {
		for (AccountKey key : account.getKeys()) {
			ContentValues values = new ContentValues();
			values.put("account_id", account.getId());
			values.put("name", key.getName());
			values.put("consumer_key", key.getConsumerKey());
			values.put("consumer_secret", key.getConsumerSecret());
			values.put("token", key.getToken());
			values.put("token_secret", key.getTokenSecret());
			db.insert("account_key", null, values);
		}
		for (AccountUserList list : account.getUserLists()) {
			ContentValues values = new ContentValues();
			values.put("account_id", account.getId());
			values.put("id", list.getId());
			values.put("name", list.getName());
			db.insert("user_list", null, values);
		}
	}

	/**
	 * Reads the matching accounts and, for each, runs two nested queries on the same open database
	 * for its keys and lists, in rowid order. Because id is declared integer primary key, the
	 * account's rowid is its id, so accounts with ids 5 and 2 come back as 2, then 5.
	 */
	private List<Account> query(String selection, String[] args) {
		List<Account> accounts = new ArrayList<Account>();
		SQLiteDatabase db = mAccountHelper.getReadableDatabase();
		Cursor cursor = db.query("account", new String[]{"id", "name", "screen_name", "icon_url"},
				selection, args, null, null, "rowid");
		while (cursor.moveToNext()) {
			Account account = new Account();
			account.setId(cursor.getLong(0));
			account.setName(cursor.getString(1));
			account.setScreenName(cursor.getString(2));
			account.setIconUrl(cursor.getString(3));
			// Built once per account and used as the argument of both child queries.
			String[] id = new String[]{String.valueOf(account.getId())};
			List<AccountKey> keys = new ArrayList<AccountKey>();
			Cursor keyCursor = db.query("account_key", new String[]{"name", "consumer_key",
					"consumer_secret", "token", "token_secret"}, "account_id = ?", id, null, null, "rowid");
			while (keyCursor.moveToNext()) {
				AccountKey key = new AccountKey();
				key.setName(keyCursor.getString(0));
				key.setConsumerKey(keyCursor.getString(1));
				key.setConsumerSecret(keyCursor.getString(2));
				key.setToken(keyCursor.getString(3));
				key.setTokenSecret(keyCursor.getString(4));
				keys.add(key);
			}
			keyCursor.close();
			account.setKeys(keys);
			List<AccountUserList> lists = new ArrayList<AccountUserList>();
			Cursor listCursor = db.query("user_list", new String[]{"id", "name"}, "account_id = ?", id,
					null, null, "rowid");
			while (listCursor.moveToNext()) {
				AccountUserList list = new AccountUserList();
				list.setId(listCursor.getLong(0));
				list.setName(listCursor.getString(1));
				lists.add(list);
			}
			listCursor.close();
			account.setUserLists(lists);
			accounts.add(account);
		}
		cursor.close();
		db.close();
		return accounts;
	}
}
