/*
 * Declares the callbacks an activity implements to hear about events from a user stream. Each
 * callback receives twitter4j users and statuses, usually the acting user first.
 */
package nu.welriza.moonstrike;

import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.User;

/**
 * An activity that receives the events of UserStreamListenerImpl.
 */
public interface MyUserStreamInterface {
	public void onBlock(User source, User blockedUser);

	/**
	 * Only the notice arrives, not the deleted status, so an implementation has to find its own
	 * copy by the status id the notice carries.
	 */
	public void onDeletionNotice(StatusDeletionNotice notice);

	public void onFavorite(User source, User target, Status favoritedStatus);

	public void onFollow(User source, User followedUser);

	public void onReply(User source, Status status);

	public void onRetweet(User source, User target, Status retweetedStatus);

	public void onStatus(Status status);

	public void onSteal(User source, Status status);

	public void onUnblock(User source, User unblockedUser);

	public void onUnfavorite(User source, User target, Status unfavoritedStatus);
}
