/*
 * Checks that ConversationActivity follows a reply chain and that KeywordActivity adds and removes
 * keywords. open() starts the conversation screen with a status as its extra and returns the
 * adapter of the pager's first list.
 */
package nu.welriza.moonstrike.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nu.welriza.moonstrike.R;
import nu.welriza.moonstrike.StandIn;
import standin.TwitterStandIn;
import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
public class ConversationKeywordTest {
	@Test
	public void conversationFollowsTheRepliesFromTheOneOpened() throws Exception {
		// reply_to is an index into this statuses array: third replies to second, which replies to
		// first.
		TwitterStandIn standIn = StandIn.start(false, "{\"statuses\":[{\"user\":\"alice\",\"text\":\"first\"},"
				+ "{\"user\":\"bob\",\"text\":\"second\",\"reply_to\":0},{\"user\":\"alice\",\"text\":\"third\",\"reply_to\":1}]}");
		StandIn.signIn("moon");
		// Third is alice's newest status, so it is at index 0 of her timeline.
		Status third = StandIn.twitter("moon").getUserTimeline("alice").get(0);
		ListAdapter adapter = open(third);
		assertEquals(3, adapter.getCount());
		String[] texts = {"third", "second", "first"};
		for (int i = 0; i < 3; i++) {
			assertEquals(texts[i], ((Status) adapter.getItem(i)).getText());
		}

		// A status that is gone ends the conversation with the error notice
		standIn.delete(third.getInReplyToStatusId());
		// With second deleted, the chain stops after the opened status, leaving a count of 1.
		assertEquals(1, open(third).getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
	}

	private ListAdapter open(Status status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("status", status);
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		return ((ListView) ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0)).getAdapter();
	}

	@Test
	public void keywordsAreAddedPositiveFirstAndRemovedByLongPress() throws Exception {
		// Clearing static state first means no keywords carry over from another test.
		StandIn.restart();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordActivity.class).putExtra("name", "Home");
		KeywordActivity activity = Robolectric.buildActivity(KeywordActivity.class, intent).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.keyword_text);
		ListView list = (ListView) activity.findViewById(R.id.keyword_list);
		text.setText("bad");
		activity.findViewById(R.id.negative_button).performClick();
		text.setText("good");
		activity.findViewById(R.id.positive_button).performClick();
		// The second positive click with the same text adds no duplicate, so there are two
		// entries.
		activity.findViewById(R.id.positive_button).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("good", list.getAdapter().getItem(0));
		assertEquals("bad", list.getAdapter().getItem(1));

		// A long press on row 0 removes the positive word, leaving only bad.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("bad", list.getAdapter().getItem(0));
	}
}
