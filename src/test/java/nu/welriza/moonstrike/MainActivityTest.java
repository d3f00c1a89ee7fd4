/*
 * Drives MainActivity under Robolectric against a TwitterStandIn server seeded with follows,
 * statuses and lists. The tests cover sign-in, the pager pages, menu actions, streamed favourites,
 * select mode and blocking. start() seeds the server, can sign moon in beforehand, and builds the
 * activity through setup. page() reaches the pager adapter's private page list by reflection, and
 * home() reads statuses from page 0. choose() taps a home row to open the status menu, and pick()
 * clicks an entry by its text and returns the next started activity intent, if any.
 */
package nu.welriza.moonstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nu.welriza.moonstrike.activity.OAuthActivity;
import nu.welriza.moonstrike.activity.SecretActivity;
import nu.welriza.moonstrike.activity.TweetActivity;
import standin.TwitterStandIn;
import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * start() fills %s with extra follow pairs. Moon follows alice and spammer, and the seed holds
	 * one status from moon and one from alice with a hashtag. Moon owns two lists: pals with alice
	 * and news with bob.
	 */
	private static final String SEED = "{\"follows\":[[\"moon\",\"alice\"],[\"moon\",\"spammer\"]%s],"
			+ "\"statuses\":[{\"user\":\"moon\",\"text\":\"my own words\"},{\"user\":\"alice\",\"text\":\"hello #moon\"}],"
			+ "\"lists\":[{\"owner\":\"moon\",\"name\":\"pals\",\"members\":[\"alice\"]},"
			+ "{\"owner\":\"moon\",\"name\":\"news\",\"members\":[\"bob\"]}]}";
	private TwitterStandIn mStandIn;
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;

	@After
	public void tearDown() {
		// The server is stopped before the activity is destroyed, the same order the secret-screen
		// test keeps for its old screen.
		mStandIn.stop();
		mController.pause().stop().destroy();
	}

	private void start(String follows, boolean signedIn) throws Exception {
		mStandIn = StandIn.start(false, String.format(SEED, follows));
		if (signedIn) {
			StandIn.signIn("moon");
		}
		// setup takes the activity through create, start and resume, so the pager and its pages
		// exist once this returns.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mController.get();
	}

	private ListView page(int i) throws Exception {
		Object adapter = ((ViewPager) mMain.findViewById(R.id.viewpager)).getAdapter();
		// The pager adapter keeps its pages' ListViews in a private mPages list. As the titles
		// test shows, index 0 is Home, 1 History and 2 Friends.
		return (ListView) ((List<?>) StandIn.field(adapter, "mPages")).get(i);
	}

	private Status home(int i) throws Exception {
		return (Status) page(0).getAdapter().getItem(i);
	}

	/** Taps the status and then the menu entry with the text. */
	private Intent choose(int position, String entry) throws Exception {
		// A tap on a home row opens the status menu dialog that pick() then reads.
		page(0).performItemClick(null, position, position);
		return pick(entry);
	}

	/** Chooses the entry with the text in the open menu. */
	private Intent pick(String entry) throws Exception {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The entry list is the first child of the first child of the dialog's content view.
		ListView menu = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// Starting at 1 means position 0 is never matched as an entry, the same start menuFor
		// uses.
		for (int i = 1; i < menu.getAdapter().getCount(); i++) {
			if (entry.equals(menu.getAdapter().getItem(i))) {
				menu.performItemClick(null, i, i);
				// This is null when the entry starts no activity, as Favorite shows below.
				return shadowOf(mMain).getNextStartedActivity();
			}
		}
		// Failing with the entry text names the entry that was not offered.
		throw new AssertionError(entry);
	}

	/** Goes through the sign-in page that the main screen opened, as the name. */
	private void signInThrough(String screenName) throws Exception {
		// The main screen starts OAuthActivity for a result. The test builds it, waits for its
		// WebView to load the authorization URL, and then reports the server's redirect Location
		// as a started page. Once the sign-in screen finishes, its result is delivered back to the
		// main screen.
		Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(OAuthActivity.class.getName(), intent.getComponent().getClassName());
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
		StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		shadowOf(web).getWebViewClient().onPageStarted(web, StandIn.authorize(shadowOf(web).getLastLoadedUrl(), screenName), null);
		StandIn.waitFor(() -> oauth.isFinishing());
		shadowOf(mMain).receiveResult(intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
	}

	@Test
	public void firstStartSignsInAndShowsThePages() throws Exception {
		StringBuilder follows = new StringBuilder();
		// The twenty extra follows u0 to u19, plus alice and spammer, make 22 friends. Page 2
		// first shows 20 of them plus one extra row, and tapping that row at position 20 loads the
		// other two.
		for (int i = 0; i < 20; i++) {
			follows.append(",[\"moon\",\"u").append(i).append("\"]");
		}
		start(follows.toString(), false);
		signInThrough("moon");

		ViewPager pager = (ViewPager) mMain.findViewById(R.id.viewpager);
		// The three fixed pages come first, then moon's lists in seed order.
		String[] titles = {"Home", "History", "Friends", "pals", "news"};
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		}
		// Alice's status was seeded after moon's, so it is newer and comes first.
		assertEquals("hello #moon", home(0).getText());
		assertEquals("my own words", home(1).getText());
		assertEquals(20, page(2).getAdapter().getCount() - 1);
		page(2).performItemClick(null, 20, 20);
		assertEquals(22, page(2).getAdapter().getCount() - 1);
		assertFalse(((FriendList) StandIn.field(mMain, "mFriendList")).hasNextData());
		// List group 0 is pals, which holds alice's status; news has only bob, who posted nothing.
		assertEquals("hello #moon", UserListGroup.getStatuses(0).get(0).getText());
		assertEquals(0, UserListGroup.getStatuses(1).size());

		// Alice posts after the list has loaded, and the test then calls the list's refresh
		// listener as a pull would.
		mStandIn.post(mStandIn.user("alice"), "later", null);
		// What the list calls when it is pulled
		((PullToRefreshBase.OnRefreshListener<ListView>) StandIn.field(UserListGroup.getViewPage(0), "mOnRefreshListener"))
				.onRefresh(UserListGroup.getViewPage(0));
		assertEquals(2, UserListGroup.getStatuses(0).size());
		assertEquals("later", UserListGroup.getStatuses(0).get(0).getText());
		// Pausing stores the newest id of list 0 under list0 in the ReadManagement preferences.
		mController.pause();
		assertEquals(UserListGroup.getStatuses(0).get(0).getId(),
				mMain.getSharedPreferences("ReadManagement", 0).getLong("list0", -1));
	}

	@Test
	public void signingInAgainOnTheSecretScreenStartsOver() throws Exception {
		// The extra pair makes alice follow bob, so bob's post reaches alice's home after she
		// signs in.
		start(",[\"alice\",\"bob\"]", true);
		StandIn.waitFor(() -> mStandIn.streaming("moon"));
		mStandIn.relate("block", mStandIn.user("moon"), mStandIn.user("bob"));
		AccountManager accounts = (AccountManager) StandIn.field(mMain, "mAccountManager");
		// Waiting until the block has come through moon's stream makes sure it is known before bob
		// posts.
		StandIn.waitFor(() -> accounts.isBlocking(mStandIn.user("bob").id));
		mStandIn.post(mStandIn.user("bob"), "from bob", null);
		// Menu item 0 starts SecretActivity for a result; its ReOAuth button is what makes the
		// main screen finish.
		shadowOf(mMain).clickMenuItem(0);
		Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		SecretActivity secret = Robolectric.buildActivity(SecretActivity.class, intent).setup().get();
		secret.findViewById(R.id.ReOAuth).performClick();
		shadowOf(mMain).receiveResult(intent, shadowOf(secret).getResultCode(), null);
		assertTrue(mMain.isFinishing());
		ActivityController<MainActivity> old = mController;
		// The finishing screen started a new main screen; that intent builds the replacement. The
		// old controller is kept so it can be torn down after the server stops.
		mController = Robolectric.buildActivity(MainActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		mMain = mController.get();
		signInThrough("alice");
		// moon's blocks are gone with moon
		assertEquals(2, page(0).getAdapter().getCount());
		assertEquals("bob", home(0).getUser().getScreenName());
		assertEquals("alice", home(1).getUser().getScreenName());
		// The old screen goes once the stand-in has ended its stream, as in tearDown
		mStandIn.stop();
		old.pause().stop().destroy();
	}

	@Test
	public void menuEntriesReachTheirActions() throws Exception {
		// The menu preference is set before start so that the menu offers the hashtag, Favorite
		// and Reply entries used here.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("menu", "2,5").commit();
		start("", true);
		// The @alice entry starts a view intent for alice's Twitter page.
		assertEquals("https://twitter.com/alice", choose(0, "@alice").getDataString());
		Intent hashtag = choose(0, "#moon");
		assertEquals(TweetActivity.class.getName(), hashtag.getComponent().getClassName());
		// The hashtag reaches TweetActivity as the draft text, with a leading space.
		assertEquals(" #moon", hashtag.getStringExtra("text"));

		// Favorite starts no activity. Its effect is checked on the server and in StatusList's
		// favourite map.
		assertEquals(null, choose(0, "Favorite"));
		assertTrue(StandIn.twitter("moon").showStatus(home(0).getId()).isFavorited());
		assertTrue(StatusList.isFavorited(home(0).getId()));

		Intent reply = choose(0, "Reply");
		assertEquals("@alice ", reply.getStringExtra("text"));
		assertEquals(1, reply.getIntExtra("cursor", 0));
		assertEquals(home(0).getId(), reply.getLongExtra("in_reply_to", 0));
	}

	@Test
	public void favouriteAndStealOfMineOnTheStreamGoToHistoryAndNotice() throws Exception {
		start("", true);
		StandIn.waitFor(() -> mStandIn.streaming("moon"));
		// Alice favourites moon's own status, which is home row 1.
		StandIn.twitter("alice").createFavorite(home(1).getId());
		ListAdapter history = page(1).getAdapter();
		// The streamed favourite adds one history row and shows one toast.
		StandIn.waitFor(() -> history.getCount() == 1 && ShadowToast.shownToastCount() == 1);
		assertEquals("my own words", TwitterNotification.sTweet.getText().toString());
		assertTrue(TwitterNotification.sMessageView.getText().toString().startsWith("@alice"));

		// Alice posts moon's exact text. The same history row then counts 1 under PTS beside the 1
		// favourite, and no second row is added.
		StandIn.twitter("alice").updateStatus("my own words");
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
		View row = history.getView(0, null, page(1));
		assertEquals(1, history.getCount());
		assertEquals("1\nFAVS", ((HistoryViewHolder) row.getTag()).favs.getText().toString());
		assertEquals("1\nPTS", ((HistoryViewHolder) row.getTag()).pkrs.getText().toString());
	}

	@Test
	public void selectModeTogglesActsOnTheSelectionAndEndsWhenNothingIsSelected() throws Exception {
		// A level and the menu preference are stored before start so that the menu offers Select
		// several.
		RuntimeEnvironment.getApplication().getSharedPreferences("lvSystem", 0).edit().putInt("level", 3).commit();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("menu", "5").commit();
		start("", true);
		choose(0, "Select several");
		SelectableListView list = (SelectableListView) page(0);
		assertEquals(1, list.getSelectMode());
		// Choosing Select several selected row 0, and this tap adds row 1 to the selection.
		list.performItemClick(null, 1, 1);
		assertTrue(StatusList.isSelected(home(0).getId()) && StatusList.isSelected(home(1).getId()));
		// A long press opens the menu, and Favorite then applies to every selected status.
		list.getChildAt(0).performLongClick();
		pick("Favorite");
		assertTrue(StandIn.twitter("moon").showStatus(home(0).getId()).isFavorited());
		assertTrue(StandIn.twitter("moon").showStatus(home(1).getId()).isFavorited());
		// Deselecting row 0 keeps select mode at 1 because row 1 is still selected. Deselecting
		// row 1 empties the selection and returns the mode to 0.
		list.performItemClick(null, 0, 0);
		assertEquals(1, list.getSelectMode());
		list.performItemClick(null, 1, 1);
		assertFalse(StatusList.isSelected(home(1).getId()));
		assertEquals(0, list.getSelectMode());
	}

	@Test
	public void milkyWaySkipsTheFavouritedAndFavouritesTheRest() throws Exception {
		// Level 5 is stored so that the menu offers Milky way.
		RuntimeEnvironment.getApplication().getSharedPreferences("lvSystem", 0).edit().putInt("level", 5).commit();
		start("", true);
		Status hello = home(0);
		// A newer status from alice, already favourited by moon, is posted before Milky way runs.
		// The assertion checks that the earlier hello status ends up favourited.
		StandIn.twitter("moon").createFavorite(mStandIn.post(mStandIn.user("alice"), "newest", null).id);
		choose(0, "Milky way");
		assertTrue(StandIn.twitter("moon").showStatus(hello.getId()).isFavorited());
	}

	@Test
	public void statusOfABlockedUserIsIgnored() throws Exception {
		start("", true);
		StandIn.waitFor(() -> mStandIn.streaming("moon"));
		mStandIn.relate("block", mStandIn.user("moon"), mStandIn.user("spammer"));
		mStandIn.post(mStandIn.user("spammer"), "buy now", null);
		mStandIn.post(mStandIn.user("alice"), "after", null);
		// Waiting for three rows is met by alice's later post. Row 0 is therefore after and row 1
		// hello, with no row from the blocked spammer between them.
		StandIn.waitFor(() -> page(0).getAdapter().getCount() == 3);
		assertEquals("after", home(0).getText());
		assertEquals("hello #moon", home(1).getText());
	}
}
