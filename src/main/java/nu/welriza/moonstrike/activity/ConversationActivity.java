/*
 * Shows a conversation on a single pager page that holds one list. Starting from the status in the
 * intent, onCreate() follows the in-reply-to ids one request at a time and adds each status, in
 * order, to the list the adapter shows. It asks Icon to load each author's icon with this
 * activity, and updateTimeline() refreshes the list when icons arrive.
 */
package nu.welriza.moonstrike.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import nu.welriza.moonstrike.AccountManager;
import nu.welriza.moonstrike.ConversationAdapter;
import nu.welriza.moonstrike.Icon;
import nu.welriza.moonstrike.ListPagerAdapter;
import nu.welriza.moonstrike.R;
import nu.welriza.moonstrike.StatusList;
import nu.welriza.moonstrike.StatusView;
import nu.welriza.moonstrike.TimelineActivity;
import nu.welriza.moonstrike.util.ThreadPolicy;
import nu.welriza.moonstrike.util.Util;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * The status in the "status" extra and the statuses it replies to, one after another.
 */
public class ConversationActivity extends TimelineActivity {
	static final ThreadPolicy threadPolicy = new ThreadPolicy();
	private Icon mIcon = Icon.getInstance();
	private StatusList mStatusList = new StatusList();
	private ConversationAdapter mAdapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConversationLayout();

		AccountManager accountManager = new AccountManager(this);
		Twitter twitter = Util.createAccountTwitter(accountManager.getDefaultAccount());
		StatusView statusView = new StatusView(this, mIcon);
		statusView.setMyName(accountManager.getDefaultAccount().getScreenName());
		Status status = (Status) getIntent().getSerializableExtra("status");
		// The adapter is given the id of the status the conversation starts from.
		mAdapter = new ConversationAdapter(mStatusList, statusView, status.getId());
		mListView = new ListView(this);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		ListPagerAdapter pagerAdapter = new ListPagerAdapter();
		pagerAdapter.addPage(getText(R.string.conversation), mListView);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		((TitlePageIndicator) findViewById(R.id.indicator)).setViewPager(viewPager);

		// Follows the replies until a status replies to none; a failure keeps what was found
		try {
			while (true) {
				mStatusList.add(status);
				// Passing this activity lets Icon call updateTimeline() when the icon is ready.
				mIcon.load(status.getUser().getProfileImageURL(), this);
				// -1 is the twitter4j value for a status that replies to nothing.
				if (status.getInReplyToStatusId() == -1) {
					break;
				}
				// Each step of the chain is a separate blocking request made inside onCreate().
				status = twitter.showStatus(status.getInReplyToStatusId());
			}
		} catch (TwitterException e) {
			// Statuses fetched before the failure stay in the list and are still shown.
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
		}
		updateTimeline();
	}

	@Override
	public void updateTimeline() {
		mAdapter.notifyDataSetChanged();
	}
}
