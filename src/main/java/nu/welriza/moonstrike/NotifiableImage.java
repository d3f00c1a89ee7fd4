/*
 * Holds one image notification (icon URL, tweet text, message and text color) and, when shown,
 * fills the shared static views in TwitterNotification and shows them through its shared toast.
 */
package nu.welriza.moonstrike;

public class NotifiableImage implements NotifiableItem {

  private String mUrl;
  private CharSequence mTweet;
  private CharSequence mMessage;
  private int mTextColor;

  public NotifiableImage(String url, CharSequence tweet, CharSequence message, int textColor) {
    mUrl = url;
    mTweet = tweet;
    mMessage = message;
    mTextColor = textColor;
  }

  /**
   * Overwrites whatever the shared views held, so the toast shows this item's content; the icon
   * comes from the Icon singleton, looked up by the stored URL.
   */
  public void show() {
    TwitterNotification.sImageView.setImageDrawable(Icon.getInstance().get(mUrl));
    TwitterNotification.sMessageView.setText(mMessage);
    TwitterNotification.sTweet.setTextColor(mTextColor);
    TwitterNotification.sTweet.setText(mTweet);
    TwitterNotification.sToast.setView(TwitterNotification.sLayout);
    TwitterNotification.sToast.show();
  }
}
