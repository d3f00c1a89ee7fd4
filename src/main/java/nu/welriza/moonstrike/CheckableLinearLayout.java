/*
 * Adds the platform checked state to a LinearLayout's drawable state, so a background selector can
 * show whether the row is checked.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Requests one extra slot so the checked state can be merged without overflowing the
		// array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	public void setChecked(boolean check) {
		// Redraws only when the value really changes; toggle always flips and redraws.
		if (checked != check) {
			checked = check;
			refreshDrawableState();
		}
	}

	public void toggle() {
		checked = !checked;
		refreshDrawableState();
	}
}
