package nu.welriza.moonstrike;

import android.app.Activity;

import twitter4j.Status;

/**
 * An activity showing statuses; Icon calls updateTimeline() when an icon arrives.
 */
public abstract class TimelineActivity extends Activity {
	private Status mLastStatus;

	public Status getLastStatus() {
		return mLastStatus;
	}

	public void setLastStatus(Status status) {
		mLastStatus = status;
	}

	public abstract void updateTimeline();
}
