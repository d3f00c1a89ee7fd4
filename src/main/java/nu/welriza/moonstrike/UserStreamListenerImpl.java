package nu.welriza.moonstrike;

import twitter4j.DirectMessage;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserStreamListener;

/**
 * Singleton stream listener that forwards events to the main activity and to the current activity.
 */
public class UserStreamListenerImpl implements UserStreamListener {

    private static MyUserStreamInterface sMainActivity;
    private static MyUserStreamInterface sActivity;
    private static UserStreamListenerImpl instance;

	public static synchronized UserStreamListenerImpl getInstance() {
		if (instance == null)	{//	インスタンスがなかったらインスタンスを生成
			instance = new UserStreamListenerImpl();
		}
		return instance;//	インスタンスを返す
	}
	
	public void finishActivity() {
		// Returns event delivery to the main activity once the other activity has closed.
		sActivity = sMainActivity;
	}

	@Override
	public void onBlock(User arg0, User arg1) {
		// Block, unblock and deletion events always go to the main activity; favorites, follows
		// and the custom events go only to the current activity.
		sMainActivity.onBlock(arg0,arg1);
	}

	@Override
	public void onDeletionNotice(long arg0, long arg1) {
	}

	@Override
	public void onDeletionNotice(StatusDeletionNotice arg0) {
		sMainActivity.onDeletionNotice(arg0);
	}

	@Override
	public void onDirectMessage(DirectMessage arg0) {
	}

	@Override
	public void onException(Exception arg0) {
	}

	@Override
	public void onFavorite(User arg0, User arg1, Status arg2) {
		sActivity.onFavorite(arg0, arg1, arg2);
	}

	@Override
	public void onFollow(User arg0, User arg1) {
		sActivity.onFollow(arg0, arg1);
	}

	@Override
	public void onFriendList(long[] arg0) {
	}

	/**
	 * Not part of UserStreamListener; it is called only from code that invokes it directly.
	 */
	public void onReply(User arg0, Status arg1) {
		sActivity.onReply(arg0, arg1);
	}

	public void onRetweet(User arg0, User arg1, Status arg2) {
		sActivity.onRetweet(arg0, arg1, arg2);
	}

	@Override
	public void onScrubGeo(long arg0, long arg1) {
	}

	@Override
	public void onStatus(Status arg0) {
		// When a second activity is current, both it and the main activity receive the status;
		// otherwise only the main one does, so it is not delivered twice.
		if(sMainActivity != sActivity){
			sActivity.onStatus(arg0);
		}
		sMainActivity.onStatus(arg0);
	}

	public void onSteal(User arg0, Status arg1) {
		sActivity.onSteal(arg0, arg1);
	}

	@Override
	public void onTrackLimitationNotice(int arg0) {
	}

	@Override
	public void onUnblock(User arg0, User arg1) {
		sMainActivity.onUnblock(arg0,arg1);
	}

	@Override
	public void onUnfavorite(User arg0, User arg1, Status arg2) {
		sActivity.onUnfavorite(arg0, arg1, arg2);
	}

	@Override
	public void onUserListCreation(User arg0, UserList arg1) {
	}

	@Override
	public void onUserListDeletion(User arg0, UserList arg1) {
	}

	@Override
	public void onUserListMemberAddition(User arg0, User arg1, UserList arg2) {
	}

	@Override
	public void onUserListMemberDeletion(User arg0, User arg1, UserList arg2) {
	}

	@Override
	public void onUserListSubscription(User arg0, User arg1, UserList arg2) {
	}

	@Override
	public void onUserListUnsubscription(User arg0, User arg1, UserList arg2) {
	}

	@Override
	public void onUserListUpdate(User arg0, UserList arg1) {
	}

	@Override
	public void onUserProfileUpdate(User arg0) {
	}

	/**
	 * Both activities must be set before events arrive, as the forwarding methods do not check for
	 * null.
	 */
	public void setActivity(MyUserStreamInterface activity) {
		sActivity = activity;
	}

	/**
	 * メインアクティビティのインスタンスを保持
	 */
	public void setMainActivity(MyUserStreamInterface activity) {
		sMainActivity = activity;
	}

	@Override
	public void onStallWarning(StallWarning arg0) {
		
	}
}
