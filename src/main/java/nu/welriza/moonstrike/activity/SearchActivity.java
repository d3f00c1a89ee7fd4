/*
 * Shows tweets whose text matches a given status, in a one-page ViewPager with a title indicator.
 * onCreate builds a Twitter client for the default account, then sets up the pager and a ListView
 * backed by TwitterAdapter. It applies theme styling through reset and, when the intent has
 * extras, passes the "status" extra to getStealTL, which searches for that text. Search results
 * replace the static statuses list that TwitterAdapter reads directly. updateTimeline refreshes
 * the list while keeping the scroll offset. lastStatus holds one status that is set and read from
 * outside.
 */
package nu.welriza.moonstrike.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nu.welriza.moonstrike.Account;
import nu.welriza.moonstrike.AccountManager;
import nu.welriza.moonstrike.Icon;
import nu.welriza.moonstrike.R;
import nu.welriza.moonstrike.Setting;
import nu.welriza.moonstrike.StatusView;
import nu.welriza.moonstrike.TimelineActivity;
import nu.welriza.moonstrike.util.Dip;
import nu.welriza.moonstrike.util.ThreadPolicy;
import nu.welriza.moonstrike.util.Util;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class SearchActivity extends TimelineActivity {
	static final ThreadPolicy threadPolicy = new ThreadPolicy();
	private Account mAccount;
	private AccountManager mAccountManager;
	private TitlePageIndicator mIndicator;
	private ListView listView;					// タイムライン用。
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Static, so every SearchActivity instance shares it and it outlives the activity. onCreate
	 * clears it before a search, and getStealTL swaps in the search result list.
	 */
	private static List<Status> statuses = Collections.synchronizedList(new ArrayList<Status>());
	private StatusView statusView;
	private TwitterAdapter twitterAdapter;
	private ViewPager mViewPager;
	private Icon icon = Icon.getInstance();
	Status lastStatus = null;
	private Handler mHandler = new Handler();

	/**
	 * Replaced by the default account's screen name in onCreate.
	 */
	String myName = "null";
	private Twitter twitter = null;
	/**
	 * The toast is posted through mHandler, so this can be called from any thread. The user sees
	 * only the generic error text; the message goes to the log.
	 */
	private void error(String message){
		mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	    		Toast.makeText(getApplicationContext(), getText(R.string.error), Toast.LENGTH_LONG).show();
	        }
	    });
		Log.d("error", message);
	}
	/**
	 * Exposes the single shared listView as its only page. instantiateItem returns the view itself
	 * as the page key, so isViewFromObject is an identity check.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter(Context context) {
		}
		public int getCount() {
			return 1;
		}
		public CharSequence getPageTitle(int position) {
			return getString(R.string.search_same_tweet);
		}
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(listView, 0);
			return listView;
		}
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((ListView) view);
		}
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


	}

	/**
	 * Reads the static statuses list directly and uses the row position as the item id.
	 */
	public class TwitterAdapter extends BaseAdapter {
		public TwitterAdapter(Context context) {

		}
		public int getCount() {
			return statuses.size();
		}
		public Object getItem(int position) {
			return statuses.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// The third argument alternates 0 and 1, counted from the end of the list, so the last
			// row always gets 1. For example, with 5 statuses, positions 0..4 give 1,0,1,0,1.
			return statusView.get(convertView, statuses.get(position), (statuses.size()-position)%2, false);
		}
	}
	@Override
	public Status getLastStatus() {
		return lastStatus;
	}
	// Searches for tweets with the same text as the given status.
	private void getStealTL(Status status){
		String text;
		// For a retweet, the text of the original tweet is searched rather than the retweet's own
		// text.
		if(status.isRetweet()){
			text = status.getRetweetedStatus().getText();
		}else{
			text = status.getText();
		}
		Query query = new Query(text);
		// Asks for up to 99 tweets in one search request.
		query.setCount(99);
		try {
			// The search runs on the calling thread; onCreate calls it directly. On success, every
			// result author's profile image is requested through icon.load. An empty result shows
			// a toast through mHandler, and a TwitterException goes to error().
			QueryResult result = twitter.search(query);
			statuses = result.getTweets();
			if(statuses.size() > 0){
				for(int i=0; i<statuses.size(); i++){
					icon.load(statuses.get(i).getUser().getProfileImageURL(), this);
				}
			}else{
				mHandler.post(new Runnable() {
			        @Override
			        public void run() {
			    		Toast.makeText(getApplicationContext(), "俺がオリジナルだ", Toast.LENGTH_SHORT).show();
			        }
			    });
			}
		} catch (TwitterException e) {
			error(e.getMessage());
		}
	}

	private void reset() {
		// Stores the display's scaled density in Dip; the indicator sizes below are computed from
		// it.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Dip.set(metrics.scaledDensity);
		int theme = Setting.getTheme();
		listView.setFastScrollEnabled(Setting.fastScroll());
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.LLayout);
			mIndicator.setFooterLineHeight(Dip.getInt(1));
			mIndicator.setFooterIndicatorHeight(Dip.getInt(2));
			mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
			mIndicator.setTitlePadding(Dip.getInt(30));
			mIndicator.setTextSize(Dip.getFloat(12));
			mIndicator.setSelectedBold(true);
			// Only the white and black themes are styled. Any other value keeps the defaults.
			if (theme == Setting.WHITE) {
				layout.setBackgroundColor(Color.WHITE);
				mIndicator.setTextColor(Color.rgb(128, 128, 128));
				mIndicator.setFooterColor(Color.rgb(0, 153, 204));
				mIndicator.setBackgroundColor(Color.rgb(51, 51, 51));
				mIndicator.setSelectedColor(Color.rgb(255, 255, 255));
				listView.setDivider(getResources().getDrawable(R.drawable.listview_white_divider));
			} else if (theme == Setting.BLACK) {
				layout.setBackgroundColor(Color.BLACK);
				mIndicator.setBackgroundColor(Color.rgb(0, 35, 55));
				mIndicator.setFooterColor(Color.rgb(0, 153, 204));
				mIndicator.setTextColor(Color.rgb(96, 96, 96));
				mIndicator.setSelectedColor(Color.rgb(255, 255, 255));
				listView.setDivider(getResources().getDrawable(R.drawable.listview_black_divider));
			}
		}
	}
	public @Override
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setGPU(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAccountManager = new AccountManager(this);
		mAccount = mAccountManager.getDefaultAccount();
        twitter = Util.createAccountTwitter(mAccount);
		setContentView(R.layout.conversation);
		// The conversation layout is reused, and its button bar is removed from the main frame.
		FrameLayout ml = (FrameLayout)findViewById(R.id.MainLayout);
		View btnbar = findViewById(R.id.ButtonBar);
		ml.removeView(btnbar);

		statusView = new StatusView(this, icon);
		myName = mAccount.getScreenName();
		statusView.setMyName(myName);
		mPagerAdapter = new MyPagerAdapter(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(1);
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setCurrentItem(1);
		listView = new ListView(this);
		listView.setScrollingCacheEnabled(false);
		// A fully transparent cache color hint stops the list from painting a solid color behind
		// rows while scrolling.
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setDividerHeight(0);
		twitterAdapter = new TwitterAdapter(this);
		listView.setAdapter(twitterAdapter);
		// reset styles both listView and mIndicator, so it must run after both are assigned.
		reset();
		Bundle extras = this.getIntent().getExtras();
		// Any extras bundle is taken to hold a Status under "status". Clearing first means a
		// failed search leaves an empty list rather than results from an earlier instance.
		if(extras != null){			//	bundleを使う
			Status status = (Status)extras.get("status");
			statuses.clear();
			getStealTL(status);
		}
	}
	public void setLastStatus(Status status) {
		lastStatus = status;
	}
	/**
	 * The first visible row's position and top offset are read before notifyDataSetChanged and
	 * reapplied after it, so a refresh keeps the scroll spot. Only a nonzero offset is reapplied.
	 * Any exception is shown as a toast with its message.
	 */
	public void updateTimeline() {
		
	    try{
			if (listView.getChildCount() != 0) {
				int top = listView.getChildAt(0).getTop();
				int pos = listView.getFirstVisiblePosition();
				twitterAdapter.notifyDataSetChanged();
				if (top != 0) {
					listView.setSelectionFromTop(pos, top);
				}
			} else {
				twitterAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}	
}
