/*
 * A text-only notification: show() puts the message into the shared text view and switches the
 * shared toast to the text layout before showing it.
 */
package nu.welriza.moonstrike;

public class NotifiableText implements NotifiableItem {

  private CharSequence mMessage;

  public NotifiableText(CharSequence message) {
    mMessage = message;
  }

  public void show() {
    TwitterNotification.sTextmessage.setText(mMessage);
    TwitterNotification.sToast.setView(TwitterNotification.sTextLayout);
    TwitterNotification.sToast.show();
  }
}
