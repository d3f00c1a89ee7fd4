package nu.welriza.moonstrike;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's level and experience in "lvSystem"; higher levels unlock menu entries.
 */
public class Level {
	private SharedPreferences mPreferences;
	private int mLevel;
	private int mExperience;

	public Level(Context context) {
		mPreferences = context.getSharedPreferences("lvSystem", Activity.MODE_PRIVATE);
		// Same defaults as the export in SecretActivity
		mLevel = mPreferences.getInt("level", 1);
		mExperience = mPreferences.getInt("experience", 7);
	}

	/**
	 * The level rises each time the experience reaches ten times the level.
	 */
	public void addExperience(int experience) {
		mExperience += experience;
		// A loop, so one large gain can raise several levels. From level 1 with experience 7,
		// adding 25 gives 32, which passes 10, 20 and 30 and ends at level 4. Experience is never
		// reset.
		while (mExperience >= mLevel * 10) {
			mLevel++;
		}
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("level", mLevel);
		editor.putInt("experience", mExperience);
		editor.commit();
	}

	public boolean directReply() {
		return mLevel >= 2;
	}

	public boolean Multiple() {
		return mLevel >= 3;
	}

	public boolean introduce() {
		return mLevel >= 4;
	}

	public boolean MilkyWay() {
		return mLevel >= 5;
	}
}
