/*
 * Builds and fills list rows that show statuses. bind() builds the row's view tree the first time,
 * keeps a TimelineViewHolder in the row's tag so recycled rows skip building, and then sets the
 * icon, lock mark, font size, theme colours and name. get() runs bind() and then adds what depends
 * on the status: its text, a favourite star, the date and source line, and a background picked by
 * priority. Settings and colours are read once in the constructor, so a setting changed later only
 * shows in rows from a new StatusView.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import nu.welriza.moonstrike.util.Dip;
import nu.welriza.moonstrike.util.MorseCode;
import nu.welriza.moonstrike.util.Util;

import twitter4j.Status;
import twitter4j.User;

/**
 * Builds and recycles a status row in the theme, name format and font size of the settings.
 */
public class StatusView {
	/** The time of snowflake id 0 */
	private static final long TWEPOCH = 1288834974657L;

	protected Context context;
	protected Icon icon;
	protected Drawable lock;
	protected Drawable star;
	protected float fontSize;
	/**
	 * Compared only with Setting.WHITE and Setting.BLACK; any other value leaves text colours and
	 * backgrounds as they were.
	 */
	protected int theme;
	/**
	 * 0, 1 and 2 choose the name layout in bind(); any other value shows the text "ERROR".
	 */
	protected int nameFormat;
	/**
	 * 0 puts the short date before "via"; any other value shows only the source.
	 */
	protected int date;
	protected int whiteNameColor;
	protected int whiteOldColor;
	protected int whiteNewColor;
	protected int whiteInformationColor;
	protected int blackNameColor;
	protected int blackOldColor;
	protected int blackNewColor;
	protected int blackInformationColor;
	/**
	 * While null, no status is treated as a reply to the user, so the reply background never
	 * shows.
	 */
	private String mMyName;

	public StatusView(Context context, Icon icon) {
		this.context = context;
		this.icon = icon;
		Resources resources = context.getResources();
		lock = resources.getDrawable(R.drawable.lock);
		star = resources.getDrawable(R.drawable.star);
		fontSize = Setting.getFontSize();
		theme = Setting.getTheme();
		nameFormat = Setting.getNameFormat();
		date = Setting.getDate();
		whiteNameColor = resources.getColor(R.color.white_name);
		whiteOldColor = resources.getColor(R.color.white_old);
		whiteNewColor = resources.getColor(R.color.white_new);
		whiteInformationColor = resources.getColor(R.color.white_information);
		blackNameColor = resources.getColor(R.color.black_name);
		blackOldColor = resources.getColor(R.color.black_old);
		blackNewColor = resources.getColor(R.color.black_new);
		blackInformationColor = resources.getColor(R.color.black_information);
	}

	/**
	 * With snowflake time the time is taken from the status id; full adds the year.
	 */
	public String formatDate(Date createdAt, long statusId, boolean full) {
		if (Setting.useSnowflakeTime()) {
			// A snowflake id holds milliseconds since TWEPOCH above its low 22 bits, so shifting
			// them off gives that offset; for example, an id of 4194304 (1 << 22) gives TWEPOCH +
			// 1 ms.
			createdAt = new Date((statusId >> 22) + TWEPOCH);
		}
		String pattern = full ? "yyyy/MM/dd HH:mm:ss" : "MM/dd HH:mm:ss";
		// A new formatter is made on each call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(createdAt);
	}

	public View get(View convertView, Status status, int odd, boolean read) {
		TimelineViewHolder holder = bind(convertView, status.getUser(), read);
		// The row's root is taken from the holder, because bind() may have built a new row when
		// convertView was null.
		convertView = (View) holder.text.getParent();

		String contentText = status.getText();
		if (MorseCode.isMorseCode(contentText)) {
			contentText += "(" + MorseCode.parseString(contentText) + ")";
		}
		holder.content.setText(contentText);
		// The null case also clears a star left on a recycled row.
		holder.content.setCompoundDrawablesWithIntrinsicBounds(
				null, null, StatusList.isFavorited(status.getId()) ? star : null, null);
		if (date == 0) {
			holder.information.setText(formatDate(status.getCreatedAt(), status.getId(), false)
					+ " via " + Util.removeTag(status.getSource()));
		}
		else {
			holder.information.setText("via " + Util.removeTag(status.getSource()));
		}

		// Selected beats reply, which beats the odd/even background.
		if (StatusList.isSelected(status.getId())) {
			// These colours replace the ones bind() just set, and bind() sets them again on every
			// call, so they do not carry over to a recycled row. In the black theme only the
			// background changes.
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
		else if (mMyName != null && Util.isReply(status.getText(), mMyName)) {
			if (theme == Setting.WHITE) {
				convertView.setBackgroundResource(R.xml.listview_white_reply);
			}
			else if (theme == Setting.BLACK) {
				convertView.setBackgroundResource(R.xml.listview_black_reply);
			}
		}
		else {
			setOddBackground(convertView, odd);
		}
		return convertView;
	}

	public void setMyName(String name) {
		mMyName = name;
	}

	/**
	 * Builds or reuses a row and fills the icon, the name and the theme colours of the user.
	 */
	protected TimelineViewHolder bind(View convertView, User user, boolean read) {
		TimelineViewHolder holder;
		// Builds the row as a 48dp square icon with a 10dp right margin, next to a vertical column
		// of name, content and information.
		if (convertView == null) {
			CheckableLinearLayout base = new CheckableLinearLayout(context);
			holder = new TimelineViewHolder();
			holder.image = new ImageView(context);
			holder.text = new LinearLayout(context);
			holder.name = new TextView(context);
			holder.content = new TextView(context);
			holder.information = new TextView(context);
			holder.layoutParams = new LinearLayout.LayoutParams(Dip.getInt(48), Dip.getInt(48));
			holder.layoutParams.setMargins(0, 0, Dip.getInt(10), 0);
			holder.image.setLayoutParams(holder.layoutParams);
			holder.text.setOrientation(LinearLayout.VERTICAL);
			holder.name.setTypeface(null, Typeface.BOLD);
			holder.name.setCompoundDrawablePadding(Dip.getInt(2));
			holder.content.setCompoundDrawablePadding(Dip.getInt(5));
			holder.text.addView(holder.name);
			holder.text.addView(holder.content);
			holder.text.addView(holder.information);
			base.addView(holder.image);
			base.addView(holder.text);
			base.setPadding(Dip.getInt(5), Dip.getInt(5), Dip.getInt(5), Dip.getInt(5));
			// Storing the holder in the tag is what lets the else branch below read it back from a
			// recycled row.
			base.setTag(holder);
		}
		else {
			holder = (TimelineViewHolder) convertView.getTag();
		}

		String url = user.getProfileImageURL();
		if (!icon.hasLoaded(url)) {
			icon.setUpdate(url);
		}
		holder.icon = icon.get(url);
		holder.image.setImageDrawable(holder.icon);
		// Setting null for unprotected users clears a lock left on a recycled row.
		holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, user.isProtected() ? lock : null, null);
		holder.name.setTextSize(fontSize);
		holder.content.setTextSize(fontSize);
		// The information line is drawn two units smaller than the name and content.
		holder.information.setTextSize(fontSize - 2);
		if (theme == Setting.WHITE) {
			holder.name.setTextColor(whiteNameColor);
			holder.content.setTextColor(read ? whiteOldColor : whiteNewColor);
			holder.information.setTextColor(whiteInformationColor);
		}
		else if (theme == Setting.BLACK) {
			holder.name.setTextColor(blackNameColor);
			holder.content.setTextColor(read ? blackOldColor : blackNewColor);
			holder.information.setTextColor(blackInformationColor);
		}

		if (nameFormat == 0) {
			holder.name.setText(user.getScreenName());
		}
		else if (nameFormat == 1) {
			// For the screen name "abc" and the name "Abc", format 1 shows "abc - Abc" and format
			// 2 shows "Abc - abc".
			holder.name.setText(user.getScreenName() + " - " + user.getName());
		}
		else if (nameFormat == 2) {
			holder.name.setText(user.getName() + " - " + user.getScreenName());
		}
		else {
			holder.name.setText("ERROR");
		}
		return holder;
	}

	protected void setOddBackground(View view, int odd) {
		if (theme == Setting.WHITE) {
			// An odd value of 0 picks the drawables ending in 1, and any other value picks those
			// ending in 0.
			view.setBackgroundResource(odd == 0 ? R.xml.listview_white1 : R.xml.listview_white0);
		}
		else if (theme == Setting.BLACK) {
			view.setBackgroundResource(odd == 0 ? R.xml.listview_black1 : R.xml.listview_black0);
		}
	}
}
