/*
 * Backs a list of context-menu options. Each row shows an option string with an icon chosen from
 * the command number at the same position. The constructor stores the options and command numbers,
 * then builds every icon once, keyed by position, so getView only looks them up. Rows are plain
 * TextViews inside a padded LinearLayout with a dialog list background.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nu.welriza.moonstrike.util.Dip;

public class ContextMenuAdapter extends BaseAdapter {
	
	/**
	 * Icons by row position, filled once by setIcon; a position with no entry yields null, so that
	 * row shows no icon.
	 */
	private SparseArray<Drawable> mIcon = new SparseArray<Drawable>();
	private ColorStateList contentColorBlack;
	private Context mContext;
	private SparseIntArray mCommandNumber = new SparseIntArray();
	private List<String> mOptionString = new ArrayList<String>();
	private Resources mResources;

	public ContextMenuAdapter(
			Context context, List<String> optionString, SparseIntArray commandNumber) {
		
		// Loaded before setIcon runs; every row reuses this one color state list for its text.
		contentColorBlack = context.getResources().getColorStateList(R.xml.text_color_black_new);
		mContext = context;
		mOptionString = optionString;
		mCommandNumber = commandNumber;
		mResources = mContext.getResources();
		
		// Must run after mOptionString, mCommandNumber and mResources are set, since it reads all
		// three.
		setIcon();
	}
	
	// picks an icon for each option from its command number
	private void setIcon() {
		Drawable d;
		for (int i = 0; i < mOptionString.size(); i++) {
			// SparseIntArray.get returns 0 for a missing key and 0 has no case, so an option
			// without a command number gets the help icon; for example, command numbers {0:5, 1:8}
			// give share for row 0 and edit for row 1.
			switch (mCommandNumber.get(i)) {
			case 2: d = mResources.getDrawable(R.drawable.ic_menu_star); break;
			case 3: d = mResources.getDrawable(R.drawable.ic_menu_star); break;
			case 5: d = mResources.getDrawable(R.drawable.ic_menu_share); break;
			case 7: d = mResources.getDrawable(R.drawable.ic_menu_share); break;
			case 8: d = mResources.getDrawable(R.drawable.ic_menu_edit); break;
			case 11: d = mResources.getDrawable(R.drawable.ic_menu_copy); break;
			case 12: d = mResources.getDrawable(R.drawable.ic_menu_copy); break;
			case 13: d = mResources.getDrawable(R.drawable.ic_menu_friendslist); break;
			case 14: d = mResources.getDrawable(R.drawable.ic_menu_preferences); break;
			case 15: d = mResources.getDrawable(R.drawable.ic_menu_star); break;
			case 16: d = mResources.getDrawable(R.drawable.ic_menu_find); break;
			case 17: d = mResources.getDrawable(R.drawable.ic_menu_share); break;
			case 89: d = mResources.getDrawable(R.drawable.ic_menu_help); break;
			case 90: d = mResources.getDrawable(R.drawable.ic_menu_help); break;
			case 91: d = mResources.getDrawable(R.drawable.ic_menu_help); break;
			case 92: d = mResources.getDrawable(R.drawable.ic_menu_share); break;
			case 93: d = mResources.getDrawable(R.drawable.ic_menu_help); break;
			case 94: d = mResources.getDrawable(R.drawable.ic_menu_share); break;
			case 95: d = mResources.getDrawable(R.drawable.ic_menu_start_conversation); break;
			case 96: d = mResources.getDrawable(R.drawable.ic_menu_friendslist); break;
			case 97: d = mResources.getDrawable(R.drawable.ic_menu_start_conversation); break;
			case 98: d = mResources.getDrawable(R.drawable.ic_menu_edit); break;
			case 99: d = mResources.getDrawable(R.drawable.ic_menu_share); break;
			default: d = mResources.getDrawable(R.drawable.ic_menu_help); break;
			}
			mIcon.put(i, d);
		}
	}

	@Override
	public int getCount() {
		
		return mOptionString.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mOptionString.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so an id follows its option only while the option order
		// stays the same.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is built on every call; convertView is ignored.
		LinearLayout base = new LinearLayout(mContext);
		base.setOrientation(LinearLayout.VERTICAL);
		base.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView option = new TextView(mContext);
		option.setText(mOptionString.get(position));
		option.setTextSize(18);
		// The icon goes left of the text at its intrinsic size.
		option.setCompoundDrawablesWithIntrinsicBounds(mIcon.get(position), null, null, null);
		option.setCompoundDrawablePadding(Dip.getInt(10));
		option.setGravity(Gravity.CENTER_VERTICAL);
		base.addView(option);
		option.setTextColor(contentColorBlack);

		base.setBackgroundResource(R.xml.listview_dialog);
		base.setPadding(
				Dip.getInt(8),
				Dip.getInt(8),
				Dip.getInt(8),
				Dip.getInt(8));

		return base;
	}
}
