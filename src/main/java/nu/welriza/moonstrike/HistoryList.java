/*
 * Keeps timeline entries as the shared status objects looked up by id in StatusList. It also
 * records, per status id, which users favorited, retweeted or "stole" it. The three maps are
 * static, so every HistoryList instance sees the same records. The getters for the user lists
 * return null for an unknown id, while the count getters return 0.
 */
package nu.welriza.moonstrike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import twitter4j.Status;
import twitter4j.User;

public class HistoryList extends StatusList {
	
	/**
	 * Static maps from status id to users; the user lists keep insertion order and duplicates.
	 */
	private static HashMap<Long, List<User>> favoritedStatusMap = new HashMap<Long, List<User>>();
	private static HashMap<Long, List<User>> retweetedStatusMap = new HashMap<Long, List<User>>();
	private static HashMap<Long, List<User>> stolenStatusMap = new HashMap<Long, List<User>>();
	
	@Override
	public void add(int position, Status status) {
		// Stores the StatusList entry with the same id instead of the passed object, so every list
		// holds the one shared instance.
		statusList.add(position, StatusList.getById(status.getId()));
	}
	
	@Override
	public void add(Status status) {
		statusList.add(StatusList.getById(status.getId()));
	}
	
	public void addFavorite(long statusId, User user) {
		List<User> userList;
		// The first user for an id creates a new list, and later users are appended. The same user
		// added twice counts twice.
		if (favoritedStatusMap.containsKey(statusId)) {
			userList = favoritedStatusMap.get(statusId);
			userList.add(user);
		} else {
			userList = new ArrayList<User>();
			userList.add(user);
		}
		favoritedStatusMap.put(statusId, userList);
	}
	
	public void addRetweet(long statusId, User user) {
		List<User> userList;
		if (retweetedStatusMap.containsKey(statusId)) {
			userList = retweetedStatusMap.get(statusId);
			userList.add(user);
		} else {
			userList = new ArrayList<User>();
			userList.add(user);
		}
		retweetedStatusMap.put(statusId, userList);
	}
	
	public void addStolen(long statusId, User user) {
		List<User> userList;
		if (stolenStatusMap.containsKey(statusId)) {
			userList = stolenStatusMap.get(statusId);
			userList.add(user);
		} else {
			userList = new ArrayList<User>();
			userList.add(user);
		}
		stolenStatusMap.put(statusId, userList);
	}
	
	/**
	 * Null when no favorite was recorded; use getNumberOfFavorites to avoid a null check.
	 */
	public List<User> getFavorites(long statusId) {
		return favoritedStatusMap.get(statusId); 
	}
	
	public int getNumberOfFavorites(long statusId) {
		List<User> users = favoritedStatusMap.get(statusId);
		return (users == null) ? 0 : users.size(); 
	}
	
	public int getNumberOfRetweets(long statusId){
		List<User> users = retweetedStatusMap.get(statusId);
		return (users == null) ? 0 : users.size();
	}
	
	public int getNumberOfStolens(long statusId){
		List<User> users = stolenStatusMap.get(statusId);
		return (users == null) ? 0 : users.size();
	}
	
	public List<User> getRetweets(long statusId) {
		return retweetedStatusMap.get(statusId); 
	}
	
	public List<User> getStolens(long statusId) {
		return stolenStatusMap.get(statusId); 
	}
}
