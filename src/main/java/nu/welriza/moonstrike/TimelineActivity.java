package nu.welriza.moonstrike;

import android.app.Activity;

import twitter4j.Status;

/**
 * An activity showing statuses; Icon calls updateTimeline() when an icon arrives.
 */
public abstract class TimelineActivity extends Activity {
	public abstract Status getLastStatus();

	public abstract void setLastStatus(Status status);

	public abstract void updateTimeline();
}
