/*
 * Holds a synchronized list of users, plus a separate array of user ids that is handed out in
 * chunks through a cursor, mCount. setUserId must be called before getNextUsersId.
 */
package nu.welriza.moonstrike;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import twitter4j.User;

public class FriendList {
	private List<User> mUserList;
	private long[] mUserIdArray;
	private int mCount;
	
	public FriendList() {
		mCount = 0;
		mUserList = Collections.synchronizedList(new LinkedList<User>());
	}
	
	public void add(int location, User user) {
		mUserList.add(location, user);
	}
	
	public void add(List<User> user) {
		for (int i = 0; i < user.size(); i++) {
			mUserList.add(user.get(i));
		}
	}
	
	public void add(User user) {
		mUserList.add(user);
	}
	
	public void clear() {
		mCount = 0;
		mUserIdArray = null;
		mUserList.clear();
	}
	
	public boolean exist(User user) {
		return mUserList.contains(user);
	}
	
	public User get(int location) {
		return mUserList.get(location);
	}
	
	public long[] getNextUsersId() {
		// Chunk size is the smaller of the remaining ids and Setting.NUMBER_OF_LOADING_DATA; for
		// example, with 250 ids, a cursor at 200 and a limit of 100, it returns 50 ids and moves
		// the cursor to 250. A null id array throws here.
		long[] nextUserId = new long[Math.min(mUserIdArray.length - mCount, Setting.NUMBER_OF_LOADING_DATA)];
		for (int i = 0; i < nextUserId.length; i++) {
			System.out.println(mCount);
			nextUserId[i] = mUserIdArray[mCount++];
		}
		return nextUserId;
	}
	
	public boolean hasNextData() {
		// True while ids were set and some of them remain
		return mUserIdArray != null && mCount < mUserIdArray.length;
	}
	
	/**
	 * The cursor is not reset here, so paging resumes from its current offset; clear() resets it.
	 */
	public void setUserId(long[] userId) {
		mUserIdArray = userId;
	}
	
	public int size() {
		return mUserList.size();
	}
}
