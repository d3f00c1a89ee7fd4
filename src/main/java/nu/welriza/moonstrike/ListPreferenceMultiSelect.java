/*
 * Makes a ListPreference choose several entries. When the dialog opens, the stored comma-joined
 * value is split and each entry value found in it starts checked; on OK, the checked values are
 * joined again in entry order and saved if the change listener accepts them.
 */
package nu.welriza.moonstrike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A list preference whose dialog chooses several entries; their values are stored in one string.
 */
public class ListPreferenceMultiSelect extends ListPreference {
	private static final String SEPARATOR = ",";

	/**
	 * One check state per entry value, rebuilt every time the dialog opens and changed by the taps
	 * in it.
	 */
	private boolean[] mChecked;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the stored values in their order, or null when none is stored.
	 */
	public static String[] parseStoredValue(String value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		// For example, "a,c" gives {"a", "c"}; a value that itself contains a comma comes back
		// split in two.
		return value.split(SEPARATOR);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] values = getEntryValues();
		String[] stored = parseStoredValue(getValue());
		// An empty array stands in when nothing is stored, so contains() can still be called and
		// every box starts unchecked.
		List<String> storedList = Arrays.asList((stored == null) ? new String[0] : stored);
		mChecked = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			mChecked[i] = storedList.contains(values[i].toString());
		}
		builder.setMultiChoiceItems(getEntries(), mChecked, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				mChecked[which] = isChecked;
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult) {
			return;
		}
		StringBuilder value = new StringBuilder();
		CharSequence[] values = getEntryValues();
		for (int i = 0; i < values.length; i++) {
			if (mChecked[i]) {
				// The separator goes only before the second and later values: checking a and c
				// gives "a,c", and checking nothing gives "", which parseStoredValue reads back as
				// null.
				value.append((value.length() == 0) ? "" : SEPARATOR).append(values[i]);
			}
		}
		// The change listener may refuse the new value, in which case the stored one is kept.
		if (callChangeListener(value.toString())) {
			setValue(value.toString());
		}
	}
}
