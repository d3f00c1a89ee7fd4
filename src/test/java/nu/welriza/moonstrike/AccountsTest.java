/*
 * Checks that AccountManager and SettingDao store accounts, the default account, blocked users,
 * consumer keys and keywords so that they read back after a restart. Each test starts from
 * StandIn.restart, which clears the static fields the manager caches. A new AccountManager built
 * after restart() must therefore load from storage, not from memory. The shared mUser, with id 7
 * and screen name moon, is the account the tests add.
 */
package nu.welriza.moonstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.User;
import twitter4j.json.DataObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private Context mContext = RuntimeEnvironment.getApplication();
	private User mUser;

	@Before
	public void setUp() throws Exception {
		StandIn.restart();
		// twitter4j parses this user JSON; its id 7 is the value that setDefaultAccount(7L)
		// matches below.
		mUser = DataObjectFactory.createUser("{\"id\":7,\"screen_name\":\"moon\",\"name\":\"Moon\",\"profile_image_url\":\"http://i/7\"}");
	}

	/** Loads AccountManager anew from the database, as a restart would. */
	private AccountManager restart() throws Exception {
		// Without clearing the cached lists, the new manager could answer from the previous
		// manager's memory, and the assertions would not show that anything was written.
		StandIn.restart();
		return new AccountManager(mContext);
	}

	@Test
	public void addingAnAccountAgainMergesItsKeysNewestFirst() throws Exception {
		AccountManager accountManager = new AccountManager(mContext);
		// All three adds are for the same user; the first and third share consumer key ck1 and
		// differ only in token and secret.
		accountManager.addAccount(accountManager.parseAccount(mUser, "a", "ck1", "cs1", "t1", "s1"));
		accountManager.addAccount(accountManager.parseAccount(mUser, "b", "ck2", "cs2", "t2", "s2"));
		accountManager.addAccount(accountManager.parseAccount(mUser, "c", "ck1", "cs1", "t3", "s3"));

		accountManager = restart();
		// The three adds collapse into one account with two keys: t3 first, having taken the place
		// of t1 under ck1, then t2.
		assertEquals(1, accountManager.getAccountsCount());
		Account account = accountManager.getAccount(0);
		assertEquals("moon", account.getScreenName());
		assertEquals(2, account.getKeys().size());
		assertEquals("t3", account.getKeys().get(0).getToken());
		assertEquals("t2", account.getKeys().get(1).getToken());
	}

	@Test
	public void defaultAccountIsKeptAcrossRestartsAndDeleteAllLeavesNone() throws Exception {
		AccountManager accountManager = new AccountManager(mContext);
		accountManager.addAccount(accountManager.parseAccount(mUser, "a", "ck", "cs", "t", "s"));
		// 7 is mUser's id, so the account just added becomes the default.
		accountManager.setDefaultAccount(7L);
		assertEquals("moon", restart().getDefaultAccount().getScreenName());

		accountManager = restart();
		// No stored account has id 8, so the default becomes null both in memory and after the
		// next restart.
		accountManager.setDefaultAccount(8L);
		assertNull(accountManager.getDefaultAccount());
		assertNull(restart().getDefaultAccount());

		// Each restart() builds a fresh manager, so the count of 0 must come from the stored data.
		restart().deleteAll();
		assertEquals(0, restart().getAccountsCount());
	}

	@Test
	public void blockedUsersReadBackAfterRestart() throws Exception {
		AccountManager accountManager = new AccountManager(mContext);
		Account account = accountManager.parseAccount(mUser, "a", "ck", "cs", "t", "s");
		accountManager.addAccount(account);
		accountManager.addBlockingUser(10, account);
		accountManager.addBlockingUser(11, account);
		// Removing 10 after adding 10 and 11 leaves only 11; each restart below reads the stored
		// result.
		accountManager.removeBlockingUser(10, account);
		assertFalse(restart().isBlocking(10));
		assertTrue(restart().isBlocking(11));

		// setBlockingUsers replaces the whole list, so 11 is no longer blocked afterwards while 20
		// and 21 are.
		restart().setBlockingUsers(new long[]{20, 21}, account);
		accountManager = restart();
		assertFalse(accountManager.isBlocking(11));
		assertTrue(accountManager.isBlocking(20) && accountManager.isBlocking(21));
	}

	@Test
	public void consumerKeysAreReplacedAsAWhole() throws Exception {
		ConsumerKey first = new ConsumerKey();
		first.setName("one");
		first.setConsumerKey("k1");
		ConsumerKey second = new ConsumerKey();
		second.setName("two");
		second.setConsumerKey("k2");
		new AccountManager(mContext).setConsumerKeyList(Arrays.asList(first, second));
		// The second call with only the second key leaves one entry after a restart, so a set
		// replaces the list rather than appending to it.
		new AccountManager(mContext).setConsumerKeyList(Arrays.asList(second));
		assertEquals(1, restart().getConsumerKeyList().size());
		assertEquals("k2", restart().getConsumerKeyList().get(0).getConsumerKey());
	}

	@Test
	public void keywordsArePerNamePositiveFirst() {
		SettingDao dao = new SettingDao(mContext);
		dao.addWord("home", -1, "bad");
		dao.addWord("home", 1, "good");
		dao.addWord("home", 0, "neither");
		dao.addWord("list", 1, "other");
		KeywordList list = new KeywordList();
		// The home words have weights -1, 1 and 0, and one word is under list. Loading home yields
		// 2 entries: the weight-0 word is dropped and the list word is excluded. The positive word
		// sits at index 0, ahead of the negative one.
		dao.loadKeywordList(list, "home");
		assertEquals(2, list.size());
		assertEquals(1, list.sizeInPositiveList());
		assertEquals("good", list.get(0));
		assertEquals("bad", list.get(1));
		assertTrue(dao.remove("home", "bad"));
		// remove reports true only while the word exists; the second call finds nothing to remove.
		assertFalse(dao.remove("home", "bad"));
	}
}
