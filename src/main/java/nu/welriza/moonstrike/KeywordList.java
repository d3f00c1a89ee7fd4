/*
 * Keeps two growing word lists and indexes them as one sequence.
 */
package nu.welriza.moonstrike;

import java.util.ArrayList;
import java.util.List;

/**
 * Positive and negative words of one name; get() gives the positive words first.
 */
public class KeywordList {
	private List<String> mPositiveList = new ArrayList<String>();
	private List<String> mNegativeList = new ArrayList<String>();

	/**
	 * An index past the positive list falls into the negative one: with 2 positive and 3 negative
	 * words, get(3) returns the second negative word; an index below 0 or at size() or beyond
	 * throws.
	 */
	public String get(int i) {
		if (i < mPositiveList.size()) {
			return mPositiveList.get(i);
		}
		return mNegativeList.get(i - mPositiveList.size());
	}

	public void setNegativeWord(String word) {
		mNegativeList.add(word);
	}

	public void setPositiveWord(String word) {
		mPositiveList.add(word);
	}

	public int size() {
		return mPositiveList.size() + mNegativeList.size();
	}

	public int sizeInPositiveList() {
		return mPositiveList.size();
	}
}
