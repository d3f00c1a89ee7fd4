/*
 * Receives user stream events as a singleton and forwards them to two targets held in static
 * fields. Block, unblock and status deletion go to the main target. Favorite, unfavorite, follow,
 * reply, retweet and steal go to the current target. Each status goes to both targets, or once
 * when they are the same object. The other callbacks are empty, so those events are dropped.
 */
package nu.welriza.moonstrike;

import twitter4j.DirectMessage;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserStreamListener;

public class UserStreamListenerImpl implements UserStreamListener {

    /**
     * Both targets are static, so every reference to the listener shares them; they must be set
     * before events of their kind arrive.
     */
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
		// Points the current target back at the main target.
		sActivity = sMainActivity;
	}

	@Override
	public void onBlock(User source, User blockedUser) {
		// Always goes to the main target, whatever the current target is.
		sMainActivity.onBlock(source,blockedUser);
	}

	@Override
	public void onDeletionNotice(long directMessageId, long userId) {
	}

	@Override
	public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
		sMainActivity.onDeletionNotice(statusDeletionNotice);
	}

	@Override
	public void onDirectMessage(DirectMessage directMessage) {
	}

	@Override
	public void onException(Exception ex) {
	}

	@Override
	public void onFavorite(User source, User target, Status favoritedStatus) {
		// Goes only to the current target; once finishActivity() has run, that target is the main
		// one.
		sActivity.onFavorite(source, target, favoritedStatus);
	}

	@Override
	public void onFollow(User source, User followedUser) {
		sActivity.onFollow(source, followedUser);
	}

	@Override
	public void onFriendList(long[] friendIds) {
	}

	public void onReply(User source, Status status) {
		sActivity.onReply(source, status);
	}

	public void onRetweet(User source, User target, Status retweetedStatus) {
		sActivity.onRetweet(source, target, retweetedStatus);
	}

	@Override
	public void onScrubGeo(long userId, long upToStatusId) {
	}

	@Override
	public void onStatus(Status status) {
		// Skips the extra call when both fields hold the same object, so the main target gets each
		// status once.
		if(sMainActivity != sActivity){
			sActivity.onStatus(status);
		}
		sMainActivity.onStatus(status);
	}

	public void onSteal(User source, Status status) {
		sActivity.onSteal(source, status);
	}

	@Override
	public void onTrackLimitationNotice(int numberOfLimitedStatuses) {
	}

	@Override
	public void onUnblock(User source, User unblockedUser) {
		sMainActivity.onUnblock(source,unblockedUser);
	}

	@Override
	public void onUnfavorite(User source, User target, Status unfavoritedStatus) {
		sActivity.onUnfavorite(source, target, unfavoritedStatus);
	}

	@Override
	public void onUserListCreation(User listOwner, UserList list) {
	}

	@Override
	public void onUserListDeletion(User listOwner, UserList list) {
	}

	@Override
	public void onUserListMemberAddition(User addedMember, User listOwner, UserList list) {
	}

	@Override
	public void onUserListMemberDeletion(User deletedMember, User listOwner, UserList list) {
	}

	@Override
	public void onUserListSubscription(User subscriber, User listOwner, UserList list) {
	}

	@Override
	public void onUserListUnsubscription(User subscriber, User listOwner, UserList list) {
	}

	@Override
	public void onUserListUpdate(User listOwner, UserList list) {
	}

	@Override
	public void onUserProfileUpdate(User updatedUser) {
	}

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
	public void onStallWarning(StallWarning warning) {
		
	}
}
