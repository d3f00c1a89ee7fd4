/*
 * Opens moonstrike.db at version 1 and, on the first open, creates its six tables; only the
 * account table declares a key, and the rest link rows by account_id or by name.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of accounts, their keys, user lists and blocked ids, the consumer keys, and the
 * keyword words of SettingDao.
 */
public class AccountHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "moonstrike.db";
	/**
	 * onUpgrade is empty, so raising this number would run no schema change on databases that
	 * already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	public AccountHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Declaring id integer primary key makes it an alias of SQLite's rowid, so ordering by
		// rowid orders by id.
		db.execSQL("create table account (id integer primary key, name text, screen_name text, icon_url text)");
		db.execSQL("create table account_key (account_id integer, name text, consumer_key text,"
				+ " consumer_secret text, token text, token_secret text)");
		db.execSQL("create table user_list (account_id integer, id integer, name text)");
		db.execSQL("create table consumer_key (name text, consumer_key text, consumer_secret text)");
		db.execSQL("create table blocking (account_id integer, user_id integer)");
		// The type column of word is read by code outside this file.
		db.execSQL("create table word (name text, word text, type integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
