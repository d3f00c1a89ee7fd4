/*
 * Static helpers that turn tweet text into HTML with links, escape and strip markup, read status
 * and user links, spot replies, build twitter4j clients from an account and check the Android
 * environment. addLinkTag runs two passes: it wraps URLs in anchors first, then links @names in
 * that output. Both it and expandDisplayUrl look up entities by the exact URL text that urlPattern
 * matched. Setting decides whether SSL and hardware acceleration are switched on.
 */
package nu.welriza.moonstrike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.welriza.moonstrike.Account;
import nu.welriza.moonstrike.AccountKey;
import nu.welriza.moonstrike.MoonStrikeApplication;
import nu.welriza.moonstrike.Setting;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.conf.ConfigurationBuilder;

public class Util {
	public static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Read once when the class loads; only isIntentAvailable uses it.
	 */
	private static Context context = MoonStrikeApplication.getInstance();
	
	private static Pattern escapePattern = Pattern.compile("[&<>\"']");
	private static Pattern urlPattern = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
	// A link made from a URL is matched whole, so a name inside it gets no link of its own
	private static Pattern userPattern = Pattern.compile("<a .+?</a>|@([a-zA-Z0-9_]+)");
	
	/**
	 * The no-entity overload passes this; nothing here writes to it.
	 */
	private static Map<String, URLEntity> emptyEntityMap = new HashMap<String, URLEntity>();
	
	/**
	 * Each matched URL that has an entity becomes its display URL, else its short URL, else the
	 * matched text; the rest stay as they are.
	 */
	public static String expandDisplayUrl(String text, Map<String, URLEntity> entityMap) {
		Matcher urlMatcher = urlPattern.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (urlMatcher.find()) {
			if (entityMap.containsKey(urlMatcher.group())) {
				URLEntity urlEntity = entityMap.get(urlMatcher.group());
				String dispUrl = urlEntity.getDisplayURL();
				if (dispUrl == null) {
					dispUrl = urlEntity.getURL();
				}
				if (dispUrl == null) {
					dispUrl = urlMatcher.group();
				}
				// quoteReplacement keeps a '$' or '\' in the URL from being read as a group
				// reference.
				urlMatcher.appendReplacement(sb, Matcher.quoteReplacement(dispUrl));
			} else {
				urlMatcher.appendReplacement(sb, "$0");
			}
		}
		urlMatcher.appendTail(sb);
		return sb.toString();
	}
	
	public static String addLinkTag(String text) {
		return addLinkTag(text, emptyEntityMap);
	}
	/**
	 * Entities with a null or empty URL are skipped, and a later entity with the same URL replaces
	 * an earlier one.
	 */
	public static String addLinkTag(String text, URLEntity... entity) {
		Map<String, URLEntity> entityMap = new HashMap<String, URLEntity>(); 
		for (URLEntity e : entity) {
			String url = e.getURL();
			if (url != null && !"".equals(url)) {
				entityMap.put(url, e);
			}
		}
		return addLinkTag(text, entityMap);
	}
	public static String addLinkTag(String text, Map<String, URLEntity> entityMap) {
		Matcher urlMatcher = urlPattern.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (urlMatcher.find()) {
			if (entityMap.containsKey(urlMatcher.group())) {
				URLEntity urlEntity = entityMap.get(urlMatcher.group());
				String linkUrl = urlEntity.getExpandedURL();
				if (linkUrl == null) {
					linkUrl = urlEntity.getURL();
				}
				if (linkUrl == null) {
					linkUrl = urlMatcher.group();
				}
				String dispUrl = urlEntity.getDisplayURL();
				if (dispUrl == null) {
					dispUrl = linkUrl;
				}
				// The href comes from the expanded URL, then the short URL, then the matched text;
				// the shown text is the display URL or else the href, and both are escaped.
				String tag = "<a href=\"" + encodeTag(linkUrl) + "\">" + encodeTag(dispUrl) + "</a>";
				urlMatcher.appendReplacement(sb, Matcher.quoteReplacement(tag));
			} else {
				// URLs with no entity become anchors whose href and text are the raw match.
				urlMatcher.appendReplacement(sb, "<a href=\"$0\">$0</a>");
			}
		}
		urlMatcher.appendTail(sb);
		// The pattern tries a whole anchor first, so names inside the first pass's links are
		// copied unchanged, and group(1) is null for those matches.
		Matcher userMatcher = userPattern.matcher(sb.toString());
		sb = new StringBuffer();
		while (userMatcher.find()) {
			userMatcher.appendReplacement(sb, userMatcher.group(1) == null ? "$0" : "<a href=\"https://twitter.com/$1\">$0</a>");
		}
		userMatcher.appendTail(sb);
		return sb.toString();
	}
	
	/**
	 * Deletes children before their directory and stops at the first failure, leaving the
	 * remaining entries in place.
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFile(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return file.delete();
	}
	
	/**
	 * A null input yields an empty string; &, <, >, " and ' become entities.
	 */
	public static String encodeTag(String text) {
		if (text != null) {
			Matcher escapeMatcher = escapePattern.matcher(text);
			StringBuffer sb = new StringBuffer();
			while (escapeMatcher.find()) {
				String matched = escapeMatcher.group();
				if ("&".equals(matched)) {
					escapeMatcher.appendReplacement(sb, "&amp;");
				} else if ("<".equals(matched)) {
					escapeMatcher.appendReplacement(sb, "&lt;");
				} else if (">".equals(matched)) {
					escapeMatcher.appendReplacement(sb, "&gt;");
				} else if ("\"".equals(matched)) {
					escapeMatcher.appendReplacement(sb, "&quot;");
				} else if ("'".equals(matched)) {
					escapeMatcher.appendReplacement(sb, "&apos;");
				} else {
					escapeMatcher.appendReplacement(sb, "$0");
				}
			}
			escapeMatcher.appendTail(sb);
			return sb.toString();
		} else {
			return "";
		}
	}
	
	public static String getIconsName(String name) {
		return name.replace('/', '_').replace(':', '_');
	}
	
	// Takes the leading digits of the path segment that follows "status", else 0.
	public static Long getStatusId(Uri uri) {
		String result = "0";
		String[] split = uri.toString().split("/");
		// The loop stops one short of the end so split[i + 1] always exists.
		for (int i = 0; i < split.length - 1; i++) {
			if (split[i].equals("status") && split[i + 1].matches("[0-9].*")) {
				// For example, "status/123?x=1" gives "123"; a digit run too long for a long makes
				// parseLong throw.
				result = split[i + 1].replaceFirst("[^0-9].*", "");
				break;
			}
		}
		return Long.parseLong(result);
	}
	
	// A reply is a mention of the name by '@' or one of the substitute marks.
	public static boolean isReply(String text, String name) {
		// Both sides are lowercased, so the match ignores case.
		text = text.toLowerCase(Locale.US);
		name = name.toLowerCase(Locale.US);
		// This catches a mention at the very end of the text.
		boolean result = text.matches("(?s).*[@☎☯♨⑨〄]" + name);
		if (!result) {
			// This catches a mention followed by a character that cannot be part of a name, so "hi
			// @bob!" counts for "bob" but "@bobby" does not.
			result = text.matches("(?s).*[@☎☯♨⑨〄]" + name + "(?s)[^a-zA-Z0-9_](?s).*");
		}
		return result;
	}
	
	public static boolean isShootingStar(String name) {
		// Case-sensitive prefix match, so "MoonStrikeX" matches but "moonstrike" does not.
		return name.matches("(?:S(?:tS|hootingStar)|流星|MoonStrike).*");
	}
	
	public static boolean isStatusUrl(Uri uri) {
		boolean result = false;
		String[] split = uri.toString().split("/");
		for (int i = 0; i < split.length; i++) {
			// Only a whole segment counts, so "statuses" does not.
			if (split[i].equals("status")) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isUserUrl(Uri uri) {
		boolean result = true;
		String[] split = uri.toString().split("/");
		for (int i = 0; i < split.length; i++) {
			// Any "#!" segment counts as a user URL.
			if (split[i].equals("#!")) {
				return result;
			}
		}
		if (split.length != 4) {
			result = false;
		}
		return result;
	}
	
	public static String removeTag(String text) {
		// The match is non-greedy, so each tag goes on its own, and since '.' excludes newlines a
		// tag that spans lines is left.
		return text.replaceAll("<.+?>", "");
	}
	
	public static boolean storageWriteable() {
		// A read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public boolean isIntentAvailable(String pkg) {
		boolean result = false;
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only activities in the launcher category are listed, so a package without one gives
		// false.
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo ri : apps) {
			if (ri.activityInfo.packageName.equals(pkg)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static ConfigurationBuilder createAccountConfigurationBuilder(Account account) {
		// Only the first key is used, and get(0) throws if the list is empty.
		AccountKey key = account.getKeys().get(0);
		ConfigurationBuilder cb = new ConfigurationBuilder()
			.setOAuthAccessToken(key.getToken())
			.setOAuthAccessTokenSecret(key.getTokenSecret())
			.setOAuthConsumerKey(key.getConsumerKey())
			.setOAuthConsumerSecret(key.getConsumerSecret())
			.setUserStreamRepliesAllEnabled(false);
		// SSL is only ever switched on here, never set to false explicitly.
		if (Setting.useSSL()) {
			cb.setUseSSL(true);
		}
		return cb;
	}
	
	public static Twitter createAccountTwitter(Account account) {
		ConfigurationBuilder cb = createAccountConfigurationBuilder(account);
		// Each call builds a new Twitter instance.
		return new TwitterFactory(cb.build()).getInstance();
	}
	
	public static void setGPU(Activity activity) {
		// The flag is added only on API level 14 and up, and only when the setting allows it.
		if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT && Setting.useGPU()) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
}
