/*
 * Holds the extra parts of a history row: three event groups, each with a count label and an array
 * of NUMBER_OF_ICON avatar image slots, all filled by HistoryView.
 */
package nu.welriza.moonstrike;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HistoryViewHolder extends TimelineViewHolder {
	public LinearLayout tweetData;	 
	public LinearLayout eventData;	 
	public LinearLayout favGroup;	 
	public LinearLayout rtGroup;	 
	public LinearLayout pkrsGroup;	 
	public TextView favs;	 
	public TextView rts;	 
	public TextView pkrs;
	public ImageView[] favList;	 
	public ImageView[] rtList;	 
	public ImageView[] pkrList;
}
