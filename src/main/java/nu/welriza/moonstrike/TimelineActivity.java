package nu.welriza.moonstrike;

import android.app.Activity;
import android.view.Window;
import android.widget.FrameLayout;

import nu.welriza.moonstrike.util.Dip;
import nu.welriza.moonstrike.util.Util;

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

	/**
	 * Shows the shared "conversation" layout without its button bar, as SearchActivity does.
	 */
	protected void setConversationLayout() {
		Util.setGPU(this);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dip.set(getResources().getDisplayMetrics().scaledDensity);
		setContentView(R.layout.conversation);
		FrameLayout ml = (FrameLayout) findViewById(R.id.MainLayout);
		// ButtonBar is removed only if it is a direct child of MainLayout.
		ml.removeView(findViewById(R.id.ButtonBar));
	}
}
