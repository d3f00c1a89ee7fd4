/*
 * Checks the row views for history and timeline lists, link tagging and the icon cache. A Probe
 * activity counts its updateTimeline calls instead of doing anything else. user() gives each name
 * an id from its hash and an icon URL on the TwitterStandIn server, and status() builds statuses
 * from it. loadIcons() asks Icon to fetch each user's image and waits until the probe's counter
 * has risen by the number of names.
 */
package nu.welriza.moonstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nu.welriza.moonstrike.util.Util;
import standin.TwitterStandIn;
import twitter4j.Status;
import twitter4j.User;
import twitter4j.json.DataObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class TimelineRowsTest {
	/** A timeline screen that counts its updates. */
	public static class Probe extends TimelineActivity {
		int updates;

		/**
		 * This override only counts calls, so a test can wait for the number of icon loads it
		 * started.
		 */
		public void updateTimeline() {
			updates++;
		}
	}

	private TwitterStandIn mStandIn;
	private Probe mProbe;
	private Icon mIcon = Icon.getInstance();

	@Before
	public void setUp() throws Exception {
		// A null seed leaves the server with no data; here it only serves images.
		mStandIn = StandIn.start(false, null);
		mProbe = Robolectric.buildActivity(Probe.class).setup().get();
	}

	private String user(String name) {
		// The id comes from Math.abs of the name's hash, so a given name yields the same id every
		// time it is built.
		return "{\"id\":" + Math.abs(name.hashCode()) + ",\"screen_name\":\"" + name + "\",\"name\":\"" + name
				+ "\",\"profile_image_url\":\"" + mStandIn.getBase() + "/img/" + name + ".png\"}";
	}

	private Status status(long id, String name, String text) throws Exception {
		Status status = DataObjectFactory.createStatus("{\"id\":" + id + ",\"text\":\"" + text
				+ "\",\"source\":\"web\",\"created_at\":\"Sat Dec 12 08:00:00 +0000 2026\",\"user\":" + user(name) + "}");
		new StatusList().add(status);
		return status;
	}

	/** Loads the icons of the users and waits until they have arrived. */
	private void loadIcons(String... names) throws Exception {
		// The target is taken before any load starts, because loads can finish while the loop is
		// still running.
		final int updates = mProbe.updates + names.length;
		for (String name : names) {
			mIcon.load(mStandIn.getBase() + "/img/" + name + ".png", mProbe);
		}
		StandIn.waitFor(() -> mProbe.updates >= updates);
	}

	private int background(View row) {
		// getCurrent picks the drawable that the row background's current state shows.
		return ((ColorDrawable) row.getBackground().getCurrent()).getColor();
	}

	private int color(int id) {
		return mProbe.getResources().getColor(id);
	}

	@Test
	public void historyRowShowsCountsIconsAndMorseAndRecyclesClean() throws Exception {
		loadIcons("moon", "alice", "bob", "carol");
		HistoryList history = new HistoryList();
		Status status = status(501, "moon", "－－・－－ ・－");
		// Status 501 gets two favourites and one retweet, from three users whose icons are already
		// cached.
		history.addFavorite(501, DataObjectFactory.createUser(user("alice")));
		history.addFavorite(501, DataObjectFactory.createUser(user("bob")));
		history.addRetweet(501, DataObjectFactory.createUser(user("carol")));
		HistoryView historyView = new HistoryView(mProbe, mIcon, history);

		View row = historyView.get(null, status, 0, false);
		HistoryViewHolder holder = (HistoryViewHolder) row.getTag();
		assertEquals("2\nFAVS", holder.favs.getText().toString());
		assertEquals("1\nRTS", holder.rts.getText().toString());
		// Icon slots fill in order: two favourite icons with the third empty, and one retweet icon
		// with the second empty.
		assertNotNull(holder.favList[0].getDrawable());
		assertNotNull(holder.favList[1].getDrawable());
		assertNull(holder.favList[2].getDrawable());
		assertNotNull(holder.rtList[0].getDrawable());
		assertNull(holder.rtList[1].getDrawable());
		// The content view adds a bracketed suffix to this text, which the plain text below does
		// not get.
		assertEquals("－－・－－ ・－(アイ)", holder.content.getText().toString());

		// The row passed back is reused. A status with no history entries clears the icons, sets
		// the counts to 0 and replaces the text.
		assertEquals(row, historyView.get(row, status(502, "moon", "plain"), 1, true));
		assertNull(holder.favList[0].getDrawable());
		assertNull(holder.rtList[0].getDrawable());
		assertEquals("0\nFAVS", holder.favs.getText().toString());
		assertEquals("plain", holder.content.getText().toString());
	}

	@Test
	public void statusRowToMeGetsTheReplyBackground() throws Exception {
		StatusView statusView = new StatusView(mProbe, mIcon);
		statusView.setMyName("moon");
		// @Moon! matches moon regardless of case and gets the reply colour, while @moonlight is a
		// longer name and does not. The ordinary colour depends on position: black1 at 0 and
		// black0 at 1.
		assertEquals(color(R.color.black_reply), background(statusView.get(null, status(601, "alice", "hi @Moon!"), 0, false)));
		assertEquals(color(R.color.black1), background(statusView.get(null, status(602, "alice", "hi @moonlight"), 0, false)));
		assertEquals(color(R.color.black0), background(statusView.get(null, status(603, "alice", "hi all"), 1, false)));
	}

	@Test
	public void adaptersShowIdsUpToTheLastAsRead() throws Exception {
		StatusList statuses = new StatusList();
		statuses.add(status(702, "alice", "new"));
		statuses.add(status(701, "alice", "old"));
		StatusView statusView = new StatusView(mProbe, mIcon);
		ListView parent = new ListView(mProbe);
		// Both adapters take 701 as the last read id. Row 0 holds 702, newer and so unread, and
		// row 1 holds 701, which counts as read.
		for (TimelineAdapter adapter : new TimelineAdapter[]{new TimelineAdapter(statuses, statusView, 701),
				new ConversationAdapter(statuses, statusView, 701)}) {
			TimelineViewHolder unread = (TimelineViewHolder) adapter.getView(0, null, parent).getTag();
			TimelineViewHolder read = (TimelineViewHolder) adapter.getView(1, null, parent).getTag();
			assertEquals(color(R.color.black_new), unread.content.getCurrentTextColor());
			assertEquals(color(R.color.black_old), read.content.getCurrentTextColor());
		}
	}

	@Test
	public void aNameInALinkGetsNoLinkOfItsOwn() throws Exception {
		Status status = DataObjectFactory.createStatus("{\"id\":1,\"text\":\"http://t.co/x @bob\",\"user\":{\"id\":3},\"entities\":{\"urls\":"
				+ "[{\"url\":\"http://t.co/x\",\"expanded_url\":\"https://example.com/@bob\",\"display_url\":\"example.com/@bob\",\"indices\":[0,13]}]}}");
		// The @bob inside the expanded URL stays part of the link text. Only the @bob after the
		// link becomes a profile link.
		assertEquals("<a href=\"https://example.com/@bob\">example.com/@bob</a> <a href=\"https://twitter.com/bob\">@bob</a>",
				Util.addLinkTag(status.getText(), status.getURLEntities()));
	}

	@Test
	public void iconComesFromTheFileCacheAfterARestart() throws Exception {
		String url = mStandIn.getBase() + "/img/dana.png";
		loadIcons("dana");
		assertNotNull(mIcon.get(url));
		// The cache file sits in the external cache dir, with slashes and colons in the URL
		// replaced by underscores.
		assertEquals(true, new File(mProbe.getExternalCacheDir(), url.replace('/', '_').replace(':', '_')).exists());

		// With the server stopped and the Icon singleton cleared, the memory cache starts empty.
		// The icon that then arrives must come from the file written above.
		mStandIn.stop();
		StandIn.set(Icon.class, "sInstance", null);
		mIcon = Icon.getInstance();
		assertNull(mIcon.get(url));
		mIcon.load(url, mProbe);
		StandIn.waitFor(() -> mIcon.get(url) != null);
	}
}
