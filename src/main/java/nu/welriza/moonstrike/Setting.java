/*
 * Static accessors over the app's default SharedPreferences, plus shared request, result and
 * display constants. The preferences are fetched once in a static initializer from the application
 * instance. Most numeric choices are stored as strings and parsed on every read, so a non-numeric
 * stored value throws NumberFormatException. The version number is the only value written here.
 */
package nu.welriza.moonstrike;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * プリファレンス設定
 *
 */
public class Setting {

  public static final String TITLE = "MoonStrike";

  public static final int REQUEST_TEXT = 0;
  public static final int REQUEST_CONV = 1;
  public static final int REQUEST_OAUTH = 2;
  public static final int REQUEST_PREF = 3;
  public static final int REQUEST_SEARCH = 4;
  public static final int REQUEST_SECRET = 5;
  public static final int REQUEST_PICK = 6;
  public static final int REQUEST_STATUS = 7;
  public static final int REQUEST_SHARE = 8;
  /**
   * Several constants share a value (NONE and SCREEN_NAME are 2; SCREEN_AND_FULL_NAME, ALL and
   * BLACK are 0), so each value means something only within its own group.
   */
  public static final int NONE = 2;
  public static final int FULL_AND_SCREEN_NAME = 1;
  public static final int SCREEN_NAME = 2;
  public static final String CALLBACKURL = "http://hoge.hoge/";
  public static final int SCREEN_AND_FULL_NAME = 0;
  public static final int ALL = 0;
  public static final int BLACK = 0;
  /**
   * Equals Android's Activity.RESULT_OK value of -1.
   */
  public static final int RESULT_OAUTH_SUCCESS = -1;
  public static final int ONLY_RT = 1;
  public static final int NUMBER_OF_LOADING_DATA = 20;

  public static final int WHITE = 1;
  public static final long CACHE_LIMIT = 24L;

  private static SharedPreferences setting;

  static {
    // Runs on the first access to Setting, so MoonStrikeApplication.getInstance() must already
    // return the application by then.
    setting = PreferenceManager.getDefaultSharedPreferences(MoonStrikeApplication.getInstance());
  }

  public static boolean broadcastMode() {
    return setting.getBoolean("broadcastMode", false);
  }

  public static boolean copyNotification() {
    return setting.getBoolean("stealNotification", true);
  }

  public static boolean enableCache() {
    return setting.getBoolean("useCaching", true);
  }

  public static boolean fastScroll() {
    return setting.getBoolean("fastScroll", false);
  }

  public static boolean flipTheBird() {
    return setting.getBoolean("FlipTheBird", false);
  }

  /**
   * Button command codes are stored as strings. The defaults are 10 for center, 0 for center long,
   * 3 for left, 6 for left long, 8 for right and 0 for right long.
   */
  public static int getCenterCommand() {
    return Integer.parseInt(setting.getString("center", String.valueOf(10)));
  }

  public static int getCenterLongCommand() {
    return Integer.parseInt(setting.getString("center_long", String.valueOf(0)));
  }

  public static String getContextMenuList() {
    // Empty by default; OptionMenu passes the value to ListPreferenceMultiSelect.parseStoredValue
    // to get the chosen menu codes.
    return setting.getString("menu", "");
  }

  /**
   * タイムラインの日時表示の形式
   */
  public static int getDate() {
    return Integer.parseInt(setting.getString("date", "2"));
  }

  public static String getEgoWord() {
    return setting.getString("egoWord", "");
  }

  public static float getFontSize() {
    // Parsed as a float, so decimal sizes such as "12.5" are accepted; the default is 12.
    return Float.parseFloat(setting.getString("id_size", "12"));
  }

  public static int getLeftCommand() {
    return Integer.parseInt(setting.getString("left", String.valueOf(3)));
  }

  public static int getLeftLongCommand() {
    return Integer.parseInt(setting.getString("left_long", String.valueOf(6)));
  }

  public static int getNameFormat() {
    return Integer.parseInt(setting.getString("name_type", "0"));
  }

  public static int getRightCommand() {
    return Integer.parseInt(setting.getString("right", String.valueOf(8)));
  }

  public static int getRightLongCommand() {
    return Integer.parseInt(setting.getString("right_long", String.valueOf(0)));
  }

  /**
   * Maps the "skin" string to a theme: "white" gives WHITE (1), and "black" or a missing value
   * gives BLACK (0). Any other string gives -999, which matches neither theme constant.
   */
  public static int getTheme() {

    int theme;
    if (setting.getString("skin", "black").equals("white")) {
      theme = WHITE;
    } else if (setting.getString("skin", "black").equals("black")) {
      theme = BLACK;
    } else {
      theme = -999;
    }
    return theme;
  }

  public static boolean loadHome() {
    return setting.getBoolean("load_home", false);
  }

  public static boolean loadList() {
    return setting.getBoolean("load_list", false);
  }

  public static boolean loadNotification() {
    return setting.getBoolean("load_notification", true);
  }

  public static boolean replyNotification() {
    return setting.getBoolean("replyNotification", true);
  }

  public static boolean retweetNotification() {
    return setting.getBoolean("RTNotification", true);
  }

  public static boolean singleLineMode() {
    return setting.getBoolean("singleLine", false);
  }

  public static boolean sleeps() {
    return setting.getBoolean("sleeping", false);
  }

  public static boolean sounds() {
    return setting.getBoolean("sound", false);
  }

  public static boolean twiccaMode() {
    return setting.getBoolean("twiccaMode", false);
  }

  public static boolean useSnowflakeTime() {
    return setting.getBoolean("snowflakeTime", false);
  }

  public static boolean useGPU() {
    return setting.getBoolean("useGPU", true);
  }

  public static boolean verticalButtonBar() {
    return setting.getBoolean("verticalButtonBar", true);
  }

  public static boolean useSSL() {
    return setting.getBoolean("useSSL", true);
  }

  public static int getVersion() {
    // Returns 0 when no version has been stored yet.
    return setting.getInt("version", 0);
  }

  public static void setVersion(int version) {
    SharedPreferences.Editor edit = setting.edit();
    edit.putInt("version", version);
    // commit() writes the preference synchronously before returning.
    edit.commit();
  }

  public static boolean autoIconSize() {
    return setting.getBoolean("autoIconSize", true);
  }
}
