/*
 * Lists the keywords of a KeywordList as padded text rows. Each row's background marks whether its
 * position falls among the positive entries, which come first, or among the rest after them.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import nu.welriza.moonstrike.util.Dip;

public class TwoTypeKeywordAdapter extends BaseAdapter {

	protected KeywordList mKeywordList = null;
	private Context context;

	public TwoTypeKeywordAdapter(Context context, KeywordList keywordList) {
		super();
		this.mKeywordList = keywordList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mKeywordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeywordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; a new layout and TextView are built on every call.
		LinearLayout layout = new LinearLayout(context);
		TextView textView = new TextView(context);
		textView.setText(mKeywordList.get(position));
		textView.setTextSize(Dip.getFloat(12.0f));
	    textView.setTextColor(context.getResources().getColor(R.color.black_new));
		textView.setPadding(Dip.getInt(5.0f), Dip.getInt(5.0f), Dip.getInt(5.0f), Dip.getInt(5.0f));
		layout.addView(textView);
		// Positive entries occupy the first sizeInPositiveList() positions: with 3 of them, rows 0
		// to 2 get the rt background and row 3 onward the reply background.
		if(position < mKeywordList.sizeInPositiveList()){
			layout.setBackgroundResource(R.xml.listview_black_rt);
		}else{
			layout.setBackgroundResource(R.xml.listview_black_reply);
		}

		return layout;
	}
}
