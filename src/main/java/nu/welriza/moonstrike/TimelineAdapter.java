package nu.welriza.moonstrike;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a status list; a status whose id is at or below lastTweetId is shown as read.
 */
public class TimelineAdapter extends BaseAdapter {
	protected StatusList statusList;
	protected StatusView statusView;
	protected long lastTweetId;

	public TimelineAdapter(StatusList statusList, StatusView statusView, long lastId) {
		this.statusList = statusList;
		this.statusView = statusView;
		lastTweetId = lastId;
	}

	@Override
	public int getCount() {
		return statusList.size();
	}

	@Override
	public Object getItem(int position) {
		return statusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the status id, so ids move whenever a status is added above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Parity is counted from the end, so the stripes stay when statuses are added on top.
		return statusView.get(convertView, statusList.get(position), (statusList.size() - position) % 2,
				lastTweetId >= statusList.get(position).getId());
	}
}
