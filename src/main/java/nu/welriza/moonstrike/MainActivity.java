/*
 * Serves as the main screen. onCreate either asks OAuthActivity for a sign-in or, when a default
 * account exists, calls start(), which builds the pager pages (home, history, friends, then one
 * per user list), fills them with synchronous API calls and opens the user stream. Stream
 * callbacks are posted through mHandler, so every change to the lists happens on the UI thread. A
 * tap on a status opens OptionMenu, which calls back through the Command methods, chiefly
 * execute(). Selection and favourite state live in static members of StatusList.
 */
package nu.welriza.moonstrike;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nu.welriza.moonstrike.activity.ConversationActivity;
import nu.welriza.moonstrike.activity.KeywordActivity;
import nu.welriza.moonstrike.activity.OAuthActivity;
import nu.welriza.moonstrike.activity.SearchActivity;
import nu.welriza.moonstrike.activity.SecretActivity;
import nu.welriza.moonstrike.activity.TweetActivity;
import nu.welriza.moonstrike.service.AvatarCollectionService;
import nu.welriza.moonstrike.util.ThreadPolicy;
import nu.welriza.moonstrike.util.Util;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The start: signs in when there is no default account, then shows home, history, friends and the
 * user lists of the default account, and follows the user stream.
 */
public class MainActivity extends TimelineActivity implements Command, MyUserStreamInterface {
	static final ThreadPolicy threadPolicy = new ThreadPolicy();
	private AccountManager mAccountManager;
	private Account mAccount;
	private Twitter mTwitter;
	private TwitterStream mTwitterStream;
	private TwitterNotification mNotification;
	/**
	 * The shared Icon instance; each icon it finishes loading calls updateTimeline on the activity
	 * that asked for it.
	 */
	private Icon mIcon = Icon.getInstance();
	/**
	 * Built during field initialisation on the UI thread, so it posts to the main looper.
	 */
	private Handler mHandler = new Handler();
	private StatusList mHomeList = new StatusList();
	private HistoryList mHistoryList = new HistoryList();
	private FriendList mFriendList = new FriendList();
	private StatusView mStatusView;
	private SelectableListView mHomeView;
	private TimelineAdapter mHomeAdapter;
	private TimelineAdapter mHistoryAdapter;
	private UserAdapter mUserAdapter;
	private RefreshFooterView mFriendFooter;
	private ListPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConversationLayout();
		mNotification = TwitterNotification.getInstance(this);
		mAccountManager = new AccountManager(this);
		// With no default account, start() is deferred until onActivityResult, so no page or list
		// exists until a sign-in succeeds.
		if (mAccountManager.getDefaultAccount() == null) {
			Intent intent = new Intent(this, OAuthActivity.class);
			intent.putExtra(OAuthActivity.CALLBACK, Setting.CALLBACKURL);
			List<ConsumerKey> keys = mAccountManager.getConsumerKeyList();
			// With no stored consumer keys, the key in string resources is used; otherwise the
			// first stored key is used.
			if (keys.isEmpty()) {
				intent.putExtra(OAuthActivity.CONSUMER_KEY_NAME, getString(R.string.consumer_key_name));
				intent.putExtra(OAuthActivity.CONSUMER_KEY, getString(R.string.consumer_key));
				intent.putExtra(OAuthActivity.CONSUMER_SECRET, getString(R.string.consumer_secret));
			} else {
				intent.putExtra(OAuthActivity.CONSUMER_KEY_NAME, keys.get(0).getName());
				intent.putExtra(OAuthActivity.CONSUMER_KEY, keys.get(0).getConsumerKey());
				intent.putExtra(OAuthActivity.CONSUMER_SECRET, keys.get(0).getConsumerSecret());
			}
			startActivityForResult(intent, Setting.REQUEST_OAUTH);
		} else {
			start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Setting.REQUEST_SECRET && mAccountManager.getDefaultAccount() == null) {
			// Signed out on the secret screen: start over as at the first start
			finish();
			startActivity(new Intent(this, MainActivity.class));
			return;
		}
		if (requestCode != Setting.REQUEST_OAUTH) {
			return;
		}
		// A cancelled or failed sign-in closes the screen, so it never runs without an account.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		String name = data.getStringExtra(OAuthActivity.CONSUMER_KEY_NAME);
		String key = data.getStringExtra(OAuthActivity.CONSUMER_KEY);
		String secret = data.getStringExtra(OAuthActivity.CONSUMER_SECRET);
		String token = data.getStringExtra(OAuthActivity.TOKEN);
		String tokenSecret = data.getStringExtra(OAuthActivity.TOKEN_SECRET);
		// The issued token pair and the consumer key it belongs to build a one-off client, used
		// only to verify the credentials and learn who signed in.
		ConfigurationBuilder cb = new ConfigurationBuilder().setOAuthConsumerKey(key).setOAuthConsumerSecret(secret)
				.setOAuthAccessToken(token).setOAuthAccessTokenSecret(tokenSecret);
		if (Setting.useSSL()) {
			cb.setUseSSL(true);
		}
		try {
			User user = new TwitterFactory(cb.build()).getInstance().verifyCredentials();
			Account account = mAccountManager.parseAccount(user, name, key, secret, token, tokenSecret);
			// The account must be stored before it is made the default, because start() reads the
			// default back from AccountManager.
			mAccountManager.addAccount(account);
			mAccountManager.setDefaultAccount(account.getId());
			start();
		} catch (TwitterException e) {
			mNotification.error(e.getMessage());
			finish();
		}
	}

	/**
	 * Every page is added before the adapter is given to the ViewPager, because addPage does not
	 * notify the adapter of new pages.
	 */
	private void start() {
		mAccount = mAccountManager.getDefaultAccount();
		mTwitter = Util.createAccountTwitter(mAccount);
		mStatusView = new StatusView(this, mIcon);
		mStatusView.setMyName(mAccount.getScreenName());
		mPagerAdapter = new ListPagerAdapter();

		mHomeView = new SelectableListView(this);
		mHomeAdapter = new TimelineAdapter(mHomeList, mStatusView, -1);
		mHomeView.setAdapter(mHomeAdapter);
		mHomeView.setOnItemClickListener(mOnStatusClick);
		// A long press opens the menu in select mode too, so that it acts on the selection
		mHomeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showMenu((Status) parent.getItemAtPosition(position));
				return true;
			}
		});
		mPagerAdapter.addPage(getText(R.string.home), mHomeView);

		ListView historyView = new ListView(this);
		mHistoryAdapter = new TimelineAdapter(mHistoryList, new HistoryView(this, mIcon, mHistoryList), -1);
		historyView.setAdapter(mHistoryAdapter);
		historyView.setOnItemClickListener(mOnStatusClick);
		mPagerAdapter.addPage(getText(R.string.history), historyView);

		ListView friendView = new ListView(this);
		mFriendFooter = new RefreshFooterView(this);
		mFriendFooter.setTheme(Setting.getTheme());
		// The footer is added before setAdapter, since ListView on older Android versions refuses
		// addFooterView once an adapter is set.
		friendView.addFooterView(mFriendFooter.getInstance());
		mUserAdapter = new UserAdapter(mFriendList, new UserView(this, mIcon), -1);
		friendView.setAdapter(mUserAdapter);
		friendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// The footer is the only row that is not a User, so tapping it loads the next
				// batch of friends.
				if (item instanceof User) {
					showUser((User) item);
				} else {
					loadFriends();
				}
			}
		});
		mPagerAdapter.addPage(getText(R.string.friends), friendView);

		// User lists are fetched again on each start and stored; when the fetch fails, update is
		// skipped and the account keeps the lists it was loaded with.
		try {
			List<AccountUserList> userLists = new ArrayList<AccountUserList>();
			for (UserList list : mTwitter.getUserLists(mAccount.getId())) {
				AccountUserList userList = new AccountUserList();
				userList.setId(list.getId());
				userList.setName(list.getName());
				userLists.add(userList);
			}
			mAccount.setUserLists(userLists);
			mAccountManager.update(mAccount);
		} catch (TwitterException e) {
			mNotification.error(e.getMessage());
		}
		UserListGroup.initialize(this);
		UserListGroup.setStatusView(mStatusView);
		UserListGroup.reset(mAccountManager);
		// User list i becomes pager page i + 3, after the three fixed pages.
		for (int i = 0; i < UserListGroup.size(); i++) {
			final int index = i;
			UserListGroup.getFooterView(i).setTheme(Setting.getTheme());
			UserListGroup.setOnItemClickListener(i, mOnStatusClick);
			UserListGroup.setOnRefreshListener(i, new PullToRefreshBase.OnRefreshListener<ListView>() {
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					loadList(index, true);
					// loadList finishes before returning, so the pull-to-refresh state can be
					// cleared straight away.
					refreshView.onRefreshComplete();
				}
			});
			mPagerAdapter.addPage(UserListGroup.getTitle(i), UserListGroup.getViewPage(i));
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPagerAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		indicator.setBackgroundColor(Color.rgb(0, 35, 55));

		try {
			// Index 0 on an empty list puts the timeline in the order the API returns it.
			addStatuses(mHomeList, 0, mTwitter.getHomeTimeline());
			// Cursor -1 asks for the first page of friend ids only; no later page is requested
			// here.
			mFriendList.setUserId(mTwitter.getFriendsIDs(-1).getIDs());
		} catch (TwitterException e) {
			mNotification.error(e.getMessage());
		}
		loadFriends();
		for (int i = 0; i < UserListGroup.size(); i++) {
			// On an empty list loadList sets no since id, so the first page of each list is
			// fetched.
			loadList(i, true);
		}

		UserStreamListenerImpl listener = UserStreamListenerImpl.getInstance();
		listener.setMainActivity(this);
		listener.setActivity(this);
		mTwitterStream = new TwitterStreamFactory(Util.createAccountConfigurationBuilder(mAccount).build()).getInstance();
		mTwitterStream.addListener(listener);
		// user() starts streaming on twitter4j's own thread, which is why every stream callback
		// below posts to mHandler.
		mTwitterStream.user();

		Intent service = new Intent(this, AvatarCollectionService.class);
		service.setAction(AvatarCollectionService.START_ACTION);
		startService(service);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The newest status of each list is its read marker
		SharedPreferences.Editor editor = getSharedPreferences("ReadManagement", MODE_PRIVATE).edit();
		for (int i = 0; i < UserListGroup.size(); i++) {
			if (UserListGroup.getStatuses(i).size() > 0) {
				// Keys list0, list1 and so on follow the UserListGroup index, so a change in list
				// order moves markers between lists.
				editor.putLong("list" + i, UserListGroup.getStatuses(i).get(0).getId());
			}
		}
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stream is null when the screen closed before start() ran, for example after a
		// cancelled sign-in.
		if (mTwitterStream != null) {
			mTwitterStream.shutdown();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected treats any id other than 0 as the keywords entry.
		menu.add(0, 0, 0, R.string.secret);
		menu.add(0, 1, 0, R.string.keywords);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			startActivityForResult(new Intent(this, SecretActivity.class), Setting.REQUEST_SECRET);
		} else {
			Intent intent = new Intent(this, KeywordActivity.class);
			// The title of the current page, such as a user list's name, picks the keyword set to
			// edit.
			intent.putExtra("name", mPagerAdapter.getPageTitle(mViewPager.getCurrentItem()).toString());
			startActivity(intent);
		}
		return true;
	}

	private AdapterView.OnItemClickListener mOnStatusClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof Status)) {
				// The footer of a user list reads older statuses
				for (int i = 0; i < UserListGroup.size(); i++) {
					// The list is found by identity with the view that raised the click.
					if (UserListGroup.getList(i) == parent) {
						loadList(i, false);
					}
				}
				return;
			}
			Status status = (Status) item;
			// In select mode 1 a tap toggles the status's selection instead of opening the menu,
			// and the mode returns to 0 once nothing is selected.
			if (mHomeView.getSelectMode() == 1) {
				StatusList.putSelection(status.getId(), !StatusList.isSelected(status.getId()));
				if (StatusList.isSelectedEmpty()) {
					mHomeView.setSelectMode(0);
				}
				updateTimeline();
				return;
			}
			showMenu(status);
		}
	};

	private void showMenu(Status status) {
		setLastStatus(status);
		// A new Level reads the current level from preferences each time, so entries unlocked by a
		// post show up in the next menu.
		OptionMenu menu = new OptionMenu(this, new Level(this), mStatusView, this);
		menu.setData(status);
		menu.show();
	}

	/**
	 * Inserts at consecutive positions from index, so a batch keeps its order: at index 0,
	 * statuses A and B land at 0 and 1, above the older ones. Statuses of blocked users are
	 * skipped without taking a position, and an icon load is started for each kept author.
	 */
	private void addStatuses(StatusList list, int index, List<Status> statuses) {
		for (Status status : statuses) {
			if (!mAccountManager.isBlocking(status.getUser().getId())) {
				list.add(index++, status);
				mIcon.load(status.getUser().getProfileImageURL(), this);
			}
		}
	}

	private void loadFriends() {
		// Nothing is loaded once FriendList reports no further ids.
		if (!mFriendList.hasNextData()) {
			return;
		}
		try {
			long[] ids = mFriendList.getNextUsersId();
			// lookupUsers is not called with an empty id array.
			if (ids.length > 0) {
				for (User user : mTwitter.lookupUsers(ids)) {
					mFriendList.add(user);
					mIcon.load(user.getProfileImageURL(), this);
				}
			}
			mFriendFooter.setState(RefreshFooterView.NORMAL);
		} catch (TwitterException e) {
			// On failure the footer gets state -1 instead of NORMAL.
			mFriendFooter.setState(-1);
			mNotification.error(e.getMessage());
		}
		// The adapter is notified on success and on failure alike, so the footer state shows
		// either way.
		mUserAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the statuses newer than the first of the list, or older than its last.
	 */
	private void loadList(int i, boolean newer) {
		StatusList statuses = UserListGroup.getStatuses(i);
		// Example: with the newest id 500 and the oldest 300, newer reads use since_id 500 and
		// older reads use max_id 299; max_id is inclusive, so without the -1 status 300 would come
		// back a second time.
		Paging paging = new Paging(1, Setting.NUMBER_OF_LOADING_DATA);
		if (statuses.size() > 0) {
			if (newer) {
				paging.setSinceId(statuses.get(0).getId());
			} else {
				paging.setMaxId(statuses.get(statuses.size() - 1).getId() - 1);
			}
		}
		try {
			// Newer statuses go on top and older ones at the bottom, matching the paging chosen
			// above.
			addStatuses(statuses, newer ? 0 : statuses.size(), mTwitter.getUserListStatuses(UserListGroup.getId(i), paging));
			UserListGroup.getFooterView(i).setState(RefreshFooterView.NORMAL);
		} catch (TwitterException e) {
			UserListGroup.getFooterView(i).setState(-1);
			mNotification.error(e.getMessage());
		}
		UserListGroup.update(i);
	}

	private void post(StatusUpdate update) {
		try {
			mTwitter.updateStatus(update);
			// Experience is added only after a successful post. From the stored defaults of level
			// 1 and experience 7, the third post brings experience to 10, which reaches 10 × 1, so
			// the level becomes 2 and directReply is unlocked.
			new Level(this).addExperience(1);
		} catch (TwitterException e) {
			mNotification.error(e.getMessage());
		}
	}

	/**
	 * Turns the favourite of the selected statuses, or of this one when none is selected.
	 */
	private void favorite(Status status, boolean retweet) {
		// With a selection, every selected status is acted on, retweets included; only without one
		// is the tapped status used.
		List<Status> targets = StatusList.getSelectedStatuses();
		if (targets.isEmpty()) {
			targets.add(status);
		}
		for (Status target : targets) {
			try {
				if (retweet) {
					mTwitter.retweetStatus(target.getId());
				} else if (StatusList.isFavorited(target.getId())) {
					// Favourite state comes from StatusList's record rather than
					// status.isFavorited, so a toggle made earlier in the session is respected.
					mTwitter.destroyFavorite(target.getId());
					StatusList.putFavorite(target.getId(), false);
				} else {
					mTwitter.createFavorite(target.getId());
					StatusList.putFavorite(target.getId(), true);
				}
			} catch (TwitterException e) {
				// Each target has its own try, so one failure does not stop the rest.
				mNotification.error(e.getMessage());
			}
		}
		// The adapters refresh once, after the whole batch.
		updateTimeline();
	}

	private void send(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed app accepts plain text.
			Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void execute(int command, final Status status) {
		final String name = status.getUser().getScreenName();
		switch (command) {
		case 2: // favstar page of the status
			openURL("http://favstar.fm/users/" + name + "/status/" + status.getId());
			break;
		case 3: // favourite
			favorite(status, false);
			break;
		case 5: // retweet
			favorite(status, true);
			break;
		case 7: // quote
			tweet(" RT @" + name + ": " + status.getText(), 0);
			break;
		case 8: // reply
			Intent intent = new Intent(this, TweetActivity.class);
			intent.putExtra("text", "@" + name + " ");
			intent.putExtra("cursor", 1);
			intent.putExtra("in_reply_to", status.getId());
			startActivityForResult(intent, Setting.REQUEST_TEXT);
			break;
		case 11: // copy
			post(new StatusUpdate(status.getText()));
			break;
		case 12: // favourite and copy
			favorite(status, false);
			// The status is favourited first, then its text is posted again as a new status.
			post(new StatusUpdate(status.getText()));
			break;
		case 14: // another app
			send(status.getText());
			break;
		case 15: // favstar page of the author
			openURL("http://favstar.fm/users/" + name);
			break;
		case 16: // the same tweets
			Intent search = new Intent(this, SearchActivity.class);
			// The whole Status goes into the extras, so SearchActivity receives a copy rather than
			// the instance in the list.
			search.putExtra("status", status);
			startActivityForResult(search, Setting.REQUEST_SEARCH);
			break;
		case 17: // share
			send(status.getText() + " https://twitter.com/" + name + "/status/" + status.getId());
			break;
		case 89: // introduce
			tweet(" " + status.getUser().getName() + " (@" + name + ")", 0);
			break;
		case 90: // reply at once
			final EditText text = new EditText(this);
			new AlertDialog.Builder(this).setTitle("@" + name).setView(text)
					.setPositiveButton(R.string.reply, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Posted at once with the mention prefixed and the reply id attached,
							// without going through TweetActivity.
							post(new StatusUpdate("@" + name + " " + text.getText()).inReplyToStatusId(status.getId()));
						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		case 91: // select mode
			mHomeView.setSelectMode(1);
			// The status pressed becomes the first selection, so select mode starts with one item.
			StatusList.putSelection(status.getId(), true);
			updateTimeline();
			break;
		case 93: // favourite the author's latest statuses
			try {
				for (Status latest : mTwitter.getUserTimeline(status.getUser().getId(), new Paging(1, Setting.NUMBER_OF_LOADING_DATA))) {
					// Statuses already favourited, by the API's flag or by StatusList's record,
					// are skipped, so a status is never favourited twice.
					if (latest.isFavorited() || StatusList.isFavorited(latest.getId())) {
						continue;
					}
					try {
						mTwitter.createFavorite(latest.getId());
						StatusList.putFavorite(latest.getId(), true);
					} catch (TwitterException e) {
						// A failure on one status leaves the others to be tried; the outer catch
						// covers only the timeline fetch.
						mNotification.error(e.getMessage());
					}
				}
			} catch (TwitterException e) {
				mNotification.error(e.getMessage());
			}
			updateTimeline();
			break;
		}
	}

	@Override
	public void openURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void showConversation(Status status) {
		Intent intent = new Intent(this, ConversationActivity.class);
		intent.putExtra("status", status);
		startActivityForResult(intent, Setting.REQUEST_CONV);
	}

	@Override
	public void showUser(User user) {
		// The profile opens through openURL, outside the app.
		openURL("https://twitter.com/" + user.getScreenName());
	}

	@Override
	public void tweet(String text, int cursor) {
		Intent intent = new Intent(this, TweetActivity.class);
		intent.putExtra("text", text);
		intent.putExtra("cursor", cursor);
		startActivityForResult(intent, Setting.REQUEST_TEXT);
	}

	@Override
	public void updateTimeline() {
		mHomeAdapter.notifyDataSetChanged();
		mHistoryAdapter.notifyDataSetChanged();
		mUserAdapter.notifyDataSetChanged();
		for (int i = 0; i < UserListGroup.size(); i++) {
			UserListGroup.update(i);
		}
	}

	private boolean isMe(User user) {
		// Users are compared by id, since the same user can arrive as different objects.
		return user.getId() == mAccount.getId();
	}

	/**
	 * Puts my status on top of history, once.
	 */
	private void addHistory(Status status) {
		// When no status with this id is known yet, adding it to a new StatusList is what lets
		// getById find it on the next line; that list itself is discarded.
		if (StatusList.getById(status.getId()) == null) {
			new StatusList().add(status);
		}
		// The same status retweeted, copied or favourited again is added to history only once,
		// though updateTimeline still runs.
		if (!mHistoryList.exist(StatusList.getById(status.getId()))) {
			mHistoryList.add(0, status);
		}
		updateTimeline();
	}

	private void notify(User user, Status status, int message) {
		// The icon load starts first, so the notification can show the icon once it arrives.
		mIcon.load(user.getProfileImageURL(), this);
		if (mNotification.showing()) {
			mNotification.show(user.getProfileImageURL(), status.getText(),
					"@" + user.getScreenName() + " " + getText(message), Color.LTGRAY);
		}
	}

	// Stream calls arrive off the UI thread and are posted to it

	@Override
	public void onStatus(final Status status) {
		mHandler.post(new Runnable() {
			public void run() {
				// Statuses from blocked users are dropped before anything else is done with them.
				if (mAccountManager.isBlocking(status.getUser().getId())) {
					return;
				}
				addStatuses(mHomeList, 0, Collections.singletonList(status));
				updateTimeline();
				mNotification.addRecent(status.getUser().getId());
				UserStreamListenerImpl listener = UserStreamListenerImpl.getInstance();
				// My own statuses go on the home timeline but trigger no event.
				if (isMe(status.getUser())) {
					return;
				}
				if (status.isRetweet()) {
					// Only retweets of my statuses are reported; other users' retweets end here.
					if (isMe(status.getRetweetedStatus().getUser())) {
						listener.onRetweet(status.getUser(), status.getRetweetedStatus().getUser(),
								status.getRetweetedStatus());
					}
				} else if (Util.isReply(status.getText(), mAccount.getScreenName())) {
					// Util.isReply decides from the text and my screen name whether the status
					// mentions me.
					listener.onReply(status.getUser(), status);
				} else {
					// The search starts at 1 because the new status was just inserted at 0; the
					// first status of mine in the home list that is not a retweet and has the same
					// text counts as copied.
					for (int i = 1; i < mHomeList.size(); i++) {
						Status mine = mHomeList.get(i);
						if (isMe(mine.getUser()) && !mine.isRetweet() && mine.getText().equals(status.getText())) {
							listener.onSteal(status.getUser(), mine);
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onReply(final User source, final Status status) {
		mHandler.post(new Runnable() {
			public void run() {
				if (Setting.replyNotification()) {
					MainActivity.this.notify(source, status, R.string.replied);
				}
			}
		});
	}

	@Override
	public void onRetweet(final User source, User target, final Status retweetedStatus) {
		mHandler.post(new Runnable() {
			public void run() {
				// The retweeter is recorded against the status before addHistory puts it in
				// history.
				mHistoryList.addRetweet(retweetedStatus.getId(), source);
				addHistory(retweetedStatus);
				if (Setting.retweetNotification()) {
					MainActivity.this.notify(source, retweetedStatus, R.string.retweeted);
				}
			}
		});
	}

	@Override
	public void onSteal(final User source, final Status status) {
		mHandler.post(new Runnable() {
			public void run() {
				mHistoryList.addStolen(status.getId(), source);
				addHistory(status);
				if (Setting.copyNotification()) {
					MainActivity.this.notify(source, status, R.string.stolen);
				}
			}
		});
	}

	@Override
	public void onFavorite(final User source, User target, final Status favoritedStatus) {
		mHandler.post(new Runnable() {
			public void run() {
				// My own favourite from another client only updates the local record; a favourite
				// of my status by someone else goes to history, and unlike replies, retweets and
				// copies it is not gated by a notification setting.
				if (isMe(source)) {
					StatusList.putFavorite(favoritedStatus.getId(), true);
					updateTimeline();
				} else if (isMe(favoritedStatus.getUser())) {
					mHistoryList.addFavorite(favoritedStatus.getId(), source);
					addHistory(favoritedStatus);
					MainActivity.this.notify(source, favoritedStatus, R.string.favorited);
				}
			}
		});
	}

	@Override
	public void onUnfavorite(final User source, User target, final Status unfavoritedStatus) {
		mHandler.post(new Runnable() {
			public void run() {
				if (isMe(source)) {
					StatusList.putFavorite(unfavoritedStatus.getId(), false);
					updateTimeline();
				}
			}
		});
	}

	@Override
	public void onFollow(final User source, final User followedUser) {
		mHandler.post(new Runnable() {
			public void run() {
				if (isMe(source)) {
					mFriendList.add(0, followedUser);
					updateTimeline();
				}
			}
		});
	}

	@Override
	public void onDeletionNotice(final StatusDeletionNotice notice) {
		mHandler.post(new Runnable() {
			public void run() {
				// Deletions are applied to the home list only.
				mHomeList.delete(notice.getStatusId());
				updateTimeline();
			}
		});
	}

	@Override
	public void onBlock(final User source, final User blockedUser) {
		mHandler.post(new Runnable() {
			public void run() {
				// Only statuses that arrive later are filtered by the new block; statuses already
				// listed stay.
				mAccountManager.addBlockingUser(blockedUser.getId(), mAccount);
			}
		});
	}

	@Override
	public void onUnblock(final User source, final User unblockedUser) {
		mHandler.post(new Runnable() {
			public void run() {
				mAccountManager.removeBlockingUser(unblockedUser.getId(), mAccount);
			}
		});
	}
}
