/*
 * Feeds FriendList entries to a list. Row views come from UserView, which receives each item with
 * a parity flag and whether its id is at or below the last-read tweet id.
 */
package nu.welriza.moonstrike;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class UserAdapter extends BaseAdapter {

	protected FriendList mUserList;
    protected UserView mUserView;

    protected long lastTweetId;

	public UserAdapter(FriendList friendList, UserView userView, long tweetId) {
		mUserList = friendList;
		mUserView = userView;
		lastTweetId = tweetId;
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // True when the item's id is not newer than lastTweetId, i.e. already read.
        boolean isLastRead = lastTweetId >= mUserList
                .get(position).getId();
		// Parity counts from the end: with 5 items, positions 4 and 0 get 1 and position 3 gets 0,
		// so the last row keeps its value when items are added at the top.
		return mUserView.get(convertView, mUserList.get(position), (mUserList.size() - position) % 2,
                              isLastRead);
	}
}
