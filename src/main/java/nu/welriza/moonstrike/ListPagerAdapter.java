/*
 * Serves a fixed set of prebuilt views to a ViewPager, attaching a page's view when the pager asks
 * for it and detaching it when the pager releases it; each page's key object is the view itself.
 */
package nu.welriza.moonstrike;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, each a view with a title.
 */
public class ListPagerAdapter extends PagerAdapter {
	private List<View> mPages = new ArrayList<View>();
	private List<CharSequence> mTitles = new ArrayList<CharSequence>();

	/**
	 * Titles and pages are always added together, so both lists keep the same length and the same
	 * positions.
	 */
	public void addPage(CharSequence title, View page) {
		mTitles.add(title);
		mPages.add(page);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		((ViewPager) collection).addView(mPages.get(position), 0);
		return mPages.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
