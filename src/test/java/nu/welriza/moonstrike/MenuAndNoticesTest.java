/*
 * Checks the status option menu against the entries picked in SecretSettingActivity, and the rules
 * TwitterNotification follows for going quiet and for showing queued notices. menuFor() builds one
 * OptionMenu on first use and refills it with a status whose user is protected or not. It then
 * reads the entry texts from the dialog's list. The notice tests reach the notification's private
 * queue by reflection and run the main looper themselves.
 */
package nu.welriza.moonstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import nu.welriza.moonstrike.activity.SecretSettingActivity;
import twitter4j.json.DataObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class MenuAndNoticesTest {
	private Context mContext = RuntimeEnvironment.getApplication();
	private OptionMenu mMenu;

	@Before
	public void setUp() throws Exception {
		StandIn.restart();
	}

	/** Sets up one menu again for each status. */
	private List<String> menuFor(boolean locked) throws Exception {
		if (mMenu == null) {
			// One OptionMenu is reused, so each call checks that setData rebuilds the entries for
			// the new status.
			mMenu = new OptionMenu(mContext, new Level(mContext), new StatusView(mContext, Icon.getInstance()), null);
		}
		mMenu.setData(DataObjectFactory.createStatus("{\"id\":9,\"text\":\"hi\",\"source\":\"web\",\"user\":{\"id\":3,\"screen_name\":\"x\","
				+ "\"protected\":" + locked + "}}"));
		ViewGroup content = (ViewGroup) mMenu.findViewById(android.R.id.content);
		ListAdapter adapter = ((ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getAdapter();
		List<String> entries = new ArrayList<String>();
		// Starting at 1 skips position 0, the same start pick() uses in MainActivityTest.
		for (int i = 1; i < adapter.getCount(); i++) {
			entries.add((String) adapter.getItem(i));
		}
		return entries;
	}

	@Test
	public void menuShowsTheEntriesChosenInSecretSettings() throws Exception {
		PreferenceScreen screen = Robolectric.buildActivity(SecretSettingActivity.class).setup().get().getPreferenceScreen();
		// The test finds the menu preference's row in the root adapter and clicks it to open its
		// choice dialog.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == screen.findPreference("menu")) {
				screen.onItemClick(null, null, i, i);
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Entries 5, 2 and 0 are checked before the positive button confirms them.
		for (int entry : new int[]{5, 2, 0}) {
			dialog.getListView().performItemClick(null, entry, entry);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait for the dialog to close makes sure the choice is stored before the menus are
		// built.
		StandIn.waitFor(() -> !dialog.isShowing());

		assertEquals(Arrays.asList("Copy", "Reply", "Favorite", "@x"), menuFor(false));
		// For a protected user, the Copy entry is left out.
		assertEquals(Arrays.asList("Reply", "Favorite", "@x"), menuFor(true));
	}

	@Test
	public void aRunOfFiveFromOneUserNoticesOnceThenStaysQuiet() throws Exception {
		TwitterNotification notification = TwitterNotification.getInstance(mContext);
		// There are eight adds: ids 0 and 1, then 42 six times. showing is still true before the
		// eighth add, and false after it.
		for (int i = 0; i < 8; i++) {
			assertTrue(notification.showing());
			notification.addRecent(i < 2 ? i : 42);
		}
		assertFalse(notification.showing());
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
		// Going quiet is announced with one toast carrying the start_invisible text.
		assertEquals(mContext.getText(R.string.start_invisible), TwitterNotification.sTextmessage.getText());

		notification.addRecent(42);
		notification.error("lost");
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(mContext.getText(R.string.error), TwitterNotification.sTextmessage.getText());
		// After the error toast, a status from another user, 43, turns showing back on.
		notification.addRecent(43);
		assertTrue(notification.showing());
	}

	@Test
	public void queuedNoticesEachShowOnceInOrderWhenTheLooperRunsAfterTheTicks() throws Exception {
		TwitterNotification notification = TwitterNotification.getInstance(mContext);
		Queue<?> queue = (Queue<?>) StandIn.field(notification, "mQueue");
		for (String text : new String[]{"one", "two", "three"}) {
			notification.show(text);
		}
		// The ticks take every notice while the main looper waits
		for (long end = System.currentTimeMillis() + 10000; !queue.isEmpty() && System.currentTimeMillis() < end;) {
			// The test sleeps in 20 ms steps, for up to 10 seconds, until the notification's
			// worker has taken every queued notice.
			Thread.sleep(20);
		}
		List<String> shown = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The text is read after each looper task, so the list records each notice once and in the
		// order it was shown.
		while (!looper.isIdle()) {
			looper.runOneTask();
			shown.add(TwitterNotification.sTextmessage.getText().toString());
		}
		assertEquals(Arrays.asList("one", "two", "three"), shown);
	}
}
