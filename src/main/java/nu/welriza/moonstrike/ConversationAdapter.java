/*
 * Shows a conversation through the timeline adapter's list and row view, marking a row as read
 * when its status id is at or below lastTweetId.
 */
package nu.welriza.moonstrike;

import android.view.View;
import android.view.ViewGroup;

public class ConversationAdapter extends TimelineAdapter {
	public ConversationAdapter(
			StatusList statusList,
			StatusView statusView,
			long lastId) {

		super(statusList, statusView, lastId);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// For example, with lastTweetId 100, status 100 is drawn read and 101 unread; position % 2
		// alternates row styling.
		if (lastTweetId >= statusList.get(position).getId()) {
			return statusView.get(convertView, statusList.get(position), position % 2, true);
		}
		else {
			return statusView.get(convertView, statusList.get(position), position % 2, false);
		}
	}
}
