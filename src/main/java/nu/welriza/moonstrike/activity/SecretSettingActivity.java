package nu.welriza.moonstrike.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import nu.welriza.moonstrike.R;

/**
 * The settings that Setting reads, in the default preferences.
 */
public class SecretSettingActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys in secret_setting must be the ones Setting reads, or a change here has no
		// effect.
		addPreferencesFromResource(R.xml.secret_setting);
	}
}
