package nu.welriza.moonstrike;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of a status row, kept in its tag while it is recycled.
 */
public class TimelineViewHolder {
	/**
	 * The parent of text is the row itself; StatusView reaches the row through it.
	 */
	public LinearLayout text;
	public Drawable icon;
	public LinearLayout.LayoutParams layoutParams;
	public ImageView image;
	public TextView name;
	public TextView content;
	public TextView information;
}
