/*
 * Draws one history row: the tweet on top, then three rows of counts and avatars for the users who
 * favorited, retweeted or "stole" it. The counts and avatars are read from a HistoryList. A row's
 * view tree is built once, kept in a HistoryViewHolder tag, and rebound on reuse. Theme, font
 * size, name format and date mode come from the StatusView base class. Every field a previous
 * status may have set is reset on each bind.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nu.welriza.moonstrike.util.Dip;
import nu.welriza.moonstrike.util.MorseCode;
import nu.welriza.moonstrike.util.Util;

import twitter4j.Status;
import twitter4j.User;

public class HistoryView extends StatusView {
	/**
	 * Caps avatar slots per event row; a count above this still shows in full in the label, but
	 * only the first 8 users get an avatar.
	 */
	public static final int NUMBER_OF_ICON = 8;
	
	private HistoryList mHistoryStatuses;
	
	public HistoryView(
		Context context,
		Icon icon,
		HistoryList historyStatuses) {
		
		super(context, icon);
		mHistoryStatuses = historyStatuses;
	}
	
	@Override
	public View get(View convertView, Status status, int odd, boolean read) {
		
		final HistoryViewHolder holder;
		
		// A new row builds the whole view tree and stores the holder in its tag; a recycled row
		// takes the holder back from its tag (see the else branch).
		if (convertView == null) {
			CheckableLinearLayout base = new CheckableLinearLayout(context);
			base.setOrientation(LinearLayout.VERTICAL);
			convertView = base;
			
			holder = new HistoryViewHolder();
			holder.tweetData = new LinearLayout(context);
			holder.eventData = new LinearLayout(context);
			holder.favGroup = new LinearLayout(context);
			holder.rtGroup = new LinearLayout(context);
			holder.pkrsGroup = new LinearLayout(context);
			holder.text = new LinearLayout(context);
			holder.icon = null;
			// This one params object is given to the image, so the margins set on it later take
			// effect on the image.
			holder.layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.image = new ImageView(context);
			holder.name = new TextView(context);
			holder.content = new TextView(context);
			holder.information = new TextView(context);
			holder.favs = new TextView(context);
			holder.rts = new TextView(context);
			holder.pkrs = new TextView(context);
			holder.favList = new ImageView[HistoryView.NUMBER_OF_ICON];
			holder.rtList = new ImageView[HistoryView.NUMBER_OF_ICON];
			holder.pkrList = new ImageView[HistoryView.NUMBER_OF_ICON];
			
			holder.image.setLayoutParams(holder.layoutParams);
			holder.text.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.name.setTypeface(null, Typeface.BOLD);
			holder.name.setCompoundDrawablePadding(Dip.getInt(2));
			holder.content.setCompoundDrawablePadding(Dip.getInt(5));
			holder.content.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.information.setCompoundDrawablePadding(Dip.getInt(5));
			holder.information.setGravity(Gravity.CENTER_VERTICAL);
			holder.favs.setGravity(Gravity.CENTER);
			holder.rts.setGravity(Gravity.CENTER);
			holder.pkrs.setGravity(Gravity.CENTER);
			holder.favGroup.addView(holder.favs);
			holder.rtGroup.addView(holder.rts);
			holder.pkrsGroup.addView(holder.pkrs);
			holder.favGroup.setPadding(Dip.getInt(1), Dip.getInt(1), Dip.getInt(1), Dip.getInt(1));
			holder.rtGroup.setPadding(Dip.getInt(1), Dip.getInt(1), Dip.getInt(1), Dip.getInt(1));
			holder.pkrsGroup.setPadding(Dip.getInt(1), Dip.getInt(1), Dip.getInt(1), Dip.getInt(1));
			
			for (int i = 0; i < HistoryView.NUMBER_OF_ICON; i++) {
				holder.favList[i] = new ImageView(context);
				holder.rtList[i] = new ImageView(context);
				holder.pkrList[i] = new ImageView(context);
				holder.favGroup.addView(holder.favList[i]);
				holder.rtGroup.addView(holder.rtList[i]);
				holder.pkrsGroup.addView(holder.pkrList[i]);
				
				// getLayoutParams is non-null only after the addView calls above, which assign the
				// parent LinearLayout's default params; moving these lines before addView would
				// throw.
				holder.favList[i].getLayoutParams().height = Dip.getInt(32);
				holder.favList[i].getLayoutParams().width = Dip.getInt(32);
				holder.favList[i].setPadding(
						Dip.getInt(1), Dip.getInt(1), Dip.getInt(1), Dip.getInt(1));
				holder.rtList[i].getLayoutParams().height = Dip.getInt(32);
				holder.rtList[i].getLayoutParams().width = Dip.getInt(32);
				holder.rtList[i].setPadding(
						Dip.getInt(1), Dip.getInt(1), Dip.getInt(1), Dip.getInt(1));
				holder.pkrList[i].getLayoutParams().height = Dip.getInt(32);
				holder.pkrList[i].getLayoutParams().width = Dip.getInt(32);
				holder.pkrList[i].setPadding(
						Dip.getInt(1), Dip.getInt(1), Dip.getInt(1), Dip.getInt(1));
			}
			holder.text.addView(holder.name);
			holder.text.addView(holder.content);
			holder.text.addView(holder.information);
			holder.tweetData.addView(holder.image);
			holder.tweetData.addView(holder.text);
			holder.eventData.setOrientation(LinearLayout.VERTICAL);
			holder.eventData.addView(holder.favGroup);
			holder.eventData.addView(holder.rtGroup);
			holder.eventData.addView(holder.pkrsGroup);

			base.addView(holder.tweetData);
			base.addView(holder.eventData);
			
			// The labels got their params when added to their groups, which is why this sizing
			// comes after the tree is assembled.
			holder.favs.getLayoutParams().height = Dip.getInt(32);
			holder.favs.getLayoutParams().width = Dip.getInt(32);
			holder.rts.getLayoutParams().height = Dip.getInt(32);
			holder.rts.getLayoutParams().width = Dip.getInt(32);
			holder.pkrs.getLayoutParams().height = Dip.getInt(32);
			holder.pkrs.getLayoutParams().width = Dip.getInt(32);
			holder.image.getLayoutParams().height = Dip.getInt(48);
			holder.image.getLayoutParams().width = Dip.getInt(48);
			holder.layoutParams.setMargins(0, 0, Dip.getInt(10), 0);
			holder.eventData.setPadding(Dip.getInt(5), Dip.getInt(10), 0, 0);
			base.setPadding(Dip.getInt(5), Dip.getInt(5), Dip.getInt(5), Dip.getInt(5));
			
			base.setTag(holder);
		}
		else {
			holder = (HistoryViewHolder)convertView.getTag();
		}
		
		{
			// A load is requested only for URLs not yet loaded; the drawable is fetched either
			// way, and the result is what the row shows.
			final String url = status.getUser().getProfileImageURL();
			if (!icon.hasLoaded(url)) {
				icon.setUpdate(url);
			}
			holder.icon = icon.get(url);
		}

		// Set on both branches because a recycled row may still carry the previous user's lock.
		if (status.getUser().isProtected()) {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, lock, null);
		}
		else {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);	
		}
		holder.image.setImageDrawable(holder.icon);
		holder.name.setTextSize(fontSize);
		holder.content.setTextSize(fontSize);
		holder.information.setTextSize(fontSize - 2);
		
		// For a theme that is neither WHITE nor BLACK, no color is set, and the row keeps whatever
		// colors it had before.
		if (theme == Setting.WHITE) {
			holder.name.setTextColor(this.whiteNameColor);
			if (read) {
				holder.content.setTextColor(whiteOldColor);
			}
			else {
				holder.content.setTextColor(whiteNewColor);
			}
			holder.information.setTextColor(this.whiteInformationColor);
			holder.favs.setTextColor(this.whiteNewColor);
			holder.rts.setTextColor(this.whiteNewColor);
			holder.pkrs.setTextColor(this.whiteNewColor);
		}
		else if (theme == Setting.BLACK) {
			holder.name.setTextColor(this.blackNameColor);
			if (read) {
				holder.content.setTextColor(blackOldColor);
			}
			else {
				holder.content.setTextColor(blackNewColor);
			}	
			holder.information.setTextColor(this.blackInformationColor);
			holder.favs.setTextColor(this.blackNewColor);
			holder.rts.setTextColor(this.blackNewColor);
			holder.pkrs.setTextColor(this.blackNewColor);
		}
		
		// Star on the right of the text for favorited statuses; cleared otherwise for recycled
		// rows.
		if (StatusList.isFavorited(status.getId())) {
			holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, star, null);
		}
		else {
			holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		// Selection overrides the alternating backgrounds. Only the white theme also recolors the
		// text; the black theme changes just the background.
		if(StatusList.isSelected(status.getId())) {
			if (theme == Setting.WHITE) {
				holder.name.setTextColor(Color.parseColor("#a4c4ff"));
				holder.content.setTextColor(Color.parseColor("#ffffff"));
				holder.information.setTextColor(Color.parseColor("#d8d8d8"));
				convertView.setBackgroundResource(R.drawable.listview_white_selected);
			}
			else if (theme == Setting.BLACK) {
				convertView.setBackgroundResource(R.drawable.listview_black_selected);
			}
		}
		else if (odd == 0) {
			if (theme == Setting.WHITE) {
				convertView.setBackgroundResource(R.xml.listview_white1);
			}
			else if (theme == Setting.BLACK) {
				convertView.setBackgroundResource(R.xml.listview_black1);
			}
		}
		else {
			if (theme == Setting.WHITE) {
				convertView.setBackgroundResource(R.xml.listview_white0);
			}
			else if (theme == Setting.BLACK) {
				convertView.setBackgroundResource(R.xml.listview_black0);
			}
		}
		
		// For a retweet, the event records are looked up by the original status's id.
		Status statusForIcon = null;
		if (status.isRetweet()) {
			statusForIcon = status.getRetweetedStatus();
		} else {
			statusForIcon = status;
		}
		
		// setting an icon
		int favNum = mHistoryStatuses.getNumberOfFavorites(statusForIcon.getId());
		int rtNum = mHistoryStatuses.getNumberOfRetweets(statusForIcon.getId());
		int ptNum = mHistoryStatuses.getNumberOfStolens(statusForIcon.getId());
		List<User> favUserList = mHistoryStatuses.getFavorites(statusForIcon.getId());
		List<User> rtUserList = mHistoryStatuses.getRetweets(statusForIcon.getId());
		List<User> ptUserList = mHistoryStatuses.getStolens(statusForIcon.getId());
		// Slots at or beyond a count get null, clearing avatars left by a recycled row; for
		// example, favNum 3 fills slots 0-2 and clears 3-7. A list is read only when i is below
		// its count, and the count is 0 when no list exists.
		for (int i = 0; i < NUMBER_OF_ICON; i++) {
			Drawable favd = (i < favNum) ? icon.get(favUserList.get(i).getProfileImageURL())
					: null;
			holder.favList[i].setImageDrawable(favd);
			
			Drawable rtd = (i < rtNum) ? icon.get(rtUserList.get(i).getProfileImageURL())
					: null;
			holder.rtList[i].setImageDrawable(rtd);
			
			Drawable ptd = (i < ptNum) ? icon.get(ptUserList.get(i).getProfileImageURL())
					: null;
			holder.pkrList[i].setImageDrawable(ptd);
		}
		
		// Two-line labels, for example "3" over "FAVS".
		holder.favs.setText(favNum + "\nFAVS");
		holder.rts.setText(rtNum + "\nRTS");
		holder.pkrs.setText(ptNum + "\nPTS");

		holder.text.setOrientation(LinearLayout.VERTICAL);
		holder.name.setVisibility(View.VISIBLE);
		holder.information.setVisibility(View.VISIBLE);
		
		String text;
		
		// Format 0 shows the screen name, 1 "screen - name", 2 "name - screen"; any other value
		// shows "ERROR".
		if (nameFormat == 0) {
			text = status.getUser().getScreenName();
		}
		else if (nameFormat == 1) {
			text = status.getUser().getScreenName() + " - " + status.getUser().getName();
		}
		else if (nameFormat == 2) {
			text = status.getUser().getName() + " - " + status.getUser().getScreenName();
		}
		else {
			text = "ERROR";
		}
		
		holder.name.setText(text);
		
		String contentText = status.getText();
		// When the text is Morse code, its decoded form is appended in parentheses after the
		// original.
		if (MorseCode.isMorseCode(contentText)) {
			contentText += "(" + MorseCode.parseString(contentText) + ")";
		}
		holder.content.setText(contentText);
		holder.information.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		
		// With date mode 0, the time comes before the source; otherwise only "via" and the
		// tag-stripped source are shown.
		if (date == 0) {
			holder.information.setText(formatDate(status.getCreatedAt(),
					status.getId(), false) + " via " + Util.removeTag(status.getSource()));
		}
		else {
			holder.information.setText("via " + Util.removeTag(status.getSource()));
		}
		
		// Reapplied on every bind, so a reused row ends with the same size, margin and padding as
		// a new one.
		holder.image.getLayoutParams().height = Dip.getInt(48);
		holder.image.getLayoutParams().width = Dip.getInt(48);
		holder.layoutParams.setMargins(0, 0, Dip.getInt(10), 0);
		convertView.setPadding(Dip.getInt(5), Dip.getInt(5), Dip.getInt(5), Dip.getInt(5));
		
		return convertView;
	}
}
