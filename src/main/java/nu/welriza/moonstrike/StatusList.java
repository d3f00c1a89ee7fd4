/*
 * Keeps an ordered list of tweets in each instance, plus static structures shared by all
 * instances: tweets by id, favorite flags recorded locally, and selected ids in the order they
 * were selected. Every add also indexes the tweet by id in the shared map. clear() empties only
 * this instance's list and leaves the shared map intact.
 */
package nu.welriza.moonstrike;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import twitter4j.Status;

public class StatusList {

	private static List<Long> selectedList = new ArrayList<Long>();
	private static HashMap<Long,Boolean> favoritedMap = new HashMap<Long,Boolean>();
	private static HashMap<Long,Status> statusMap = new HashMap<Long,Status>();

	public static void clearSelected(){
		selectedList.clear();
	}
	public static Status getById(long id){
		return statusMap.get(id);
        }
	/**
	 * Follows selection order; an id that is no longer in the shared map yields a null entry.
	 */
	public static List<Status> getSelectedStatuses(){
		LinkedList<Status> selectedStatuses = new LinkedList<Status>();
		for(int i=0;i<selectedList.size();i++){
			selectedStatuses.add(statusMap.get(selectedList.get(i)));
		}
		return selectedStatuses;
	}
	/**
	 * A locally recorded flag takes precedence; otherwise the tweet's own flag is used, and an
	 * unknown id gives false.
	 */
	public static boolean isFavorited(long id){
		boolean boolFav = false;
		
		if(favoritedMap.containsKey(id)){
			boolFav = favoritedMap.get(id);
		} else {
			if(getById(id)==null){
				boolFav = false;
			} else {
				boolFav = getById(id).isFavorited();
			}
		}
		return boolFav;
        }
	public static boolean isSelected(long id){
		boolean selected = false;
		
		for(int i=0;i<selectedList.size();i++){
			// Unboxes the stored Long, so ids are compared by value.
			if(selectedList.get(i)==id){
				selected = true;
				break;
			}
		}
		return selected;
        }
	public static boolean isSelectedEmpty(){
		return selectedList.isEmpty();
	}
	public static void putFavorite(long id,boolean isFav){
		favoritedMap.put(id, isFav);
	}
	/**
	 * If id is already present, it is removed when select is false and kept otherwise; an id that
	 * is not present is appended.
	 */
	public static void putSelection(long id,boolean select){
		boolean triggered = false;
		for(int i=0;i<selectedList.size();i++){
			if(selectedList.get(i)==id){
				triggered = true;
				if(!select){
					selectedList.remove(i);
				}
				break;
			}
		}
		if(!triggered){
			selectedList.add(id);
		}
	}
	/**
	 * The synchronized wrapper makes each single call atomic, but iterating over the list still
	 * needs a lock on it.
	 */
	protected List<Status> statusList = Collections.synchronizedList(new LinkedList<Status>());

	public void add(int index, Status status) {
		statusList.add(index,status);
		statusMap.put(status.getId(), status);
	}
	public void add(List<Status> statuses){
		for(int i=0;i<statuses.size();i++){
			statusList.add(statuses.get(i));
			statusMap.put(statuses.get(i).getId(), statuses.get(i));
		}
	}
	public void add(Status status) {
		statusList.add(status);
		statusMap.put(status.getId(), status);
	}
	public void clear() {
		statusList.clear();
	}
	/**
	 * Looks the tweet up in the shared map, so the id leaves the map even when this instance's
	 * list never held it; the result reflects the map, not this list.
	 */
	public boolean delete(long id) {
		Status status = getById(id);
		boolean found = status!=null;
		if(found){
			statusMap.remove(id);
			statusList.remove(status);
		}
		return found;
	}
	public boolean exist(Status status) {
		return statusList.contains(status);
	}
	public Status get(int position) {
		return statusList.get(position);
	}
	public int size() {
		return statusList.size();
	}
}
