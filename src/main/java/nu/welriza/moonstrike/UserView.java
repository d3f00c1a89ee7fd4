package nu.welriza.moonstrike;

import android.content.Context;
import android.view.View;

import twitter4j.User;

/**
 * A user row: icon, name in the name format and description, in the colours of the theme.
 */
public class UserView extends StatusView {
	public UserView(Context context, Icon icon) {
		super(context, icon);
	}

	public View get(View convertView, User user, int odd, boolean read) {
		TimelineViewHolder holder = bind(convertView, user, read);
		holder.content.setText(user.getDescription());
		// Clears a star left over from a recycled status row.
		holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// Clears the date and source left over from a recycled status row.
		holder.information.setText("");
		convertView = (View) holder.text.getParent();
		setOddBackground(convertView, odd);
		return convertView;
	}
}
