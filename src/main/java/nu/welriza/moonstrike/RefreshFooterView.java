/*
 * Wraps an inflated list footer for loading more items: a spinner icon that rotates while loading
 * and a text label. Callers attach getInstance() to a list, switch between NORMAL and LOADING with
 * setState, and restyle it with setTheme.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nu.welriza.moonstrike.util.Dip;

public class RefreshFooterView {

  /**
   * State codes for setState; any other value shows "error" and leaves the spinner's animation as
   * it was.
   */
  public static int NORMAL = 1;
  public static int LOADING = 0;

  private Context mContext;
  private LinearLayout mLayout;
  private ImageView mImageView;
  private TextView mTextView;
  private int mState;
  private Animation mRotation;

  public RefreshFooterView(Context context) {
    mContext = context;
    mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null);
    mImageView = (ImageView) mLayout.findViewById(R.id.progress);
    mTextView = (TextView) mLayout.findViewById(R.id.reload);

    // This runs before mRotation is loaded, which works only because the NORMAL path clears the
    // animation and never touches mRotation.
    setState(NORMAL);

    mRotation = AnimationUtils.loadAnimation(mContext, R.drawable.progress_small);
    // The rotation repeats until setState(NORMAL) clears it from the icon.
    mRotation.setRepeatCount(Animation.INFINITE);
  }

  public LinearLayout getInstance() {
    return mLayout;
  }

  public int getState() {
    return mState;
  }

  /**
   * Stores the state, then picks the label and starts or stops the spinner to match. The label is
   * set in every case, including unknown states.
   */
  public void setState(int state) {

    mState = state;
    CharSequence text = "";
    if (mState == NORMAL) {
      text = mContext.getText(R.string.read_more);
      mImageView.clearAnimation();
    } else if (mState == LOADING) {
      text = mContext.getText(R.string.loading);
      mImageView.startAnimation(mRotation);
    } else {
      text = "error";
    }
    mTextView.setText(text);
  }

  /**
   * Only Setting.WHITE and Setting.BLACK change the background, spinner and text colors; other
   * values, such as the -999 from Setting.getTheme, leave them unchanged. The 20dp padding is set
   * last because setting a background drawable can replace the view's padding with the drawable's
   * own.
   */
  public void setTheme(int theme) {
    if (theme == Setting.WHITE) {
      mLayout.setBackgroundResource(R.xml.listview_white1);
      mImageView.setImageResource(R.drawable.spinner_white_16);
      mTextView.setTextColor(mContext.getResources().getColorStateList(R.xml.text_color_white_new));
    } else if (theme == Setting.BLACK) {
      mLayout.setBackgroundResource(R.xml.listview_black0);
      mImageView.setImageResource(R.drawable.spinner_black_16);
      mTextView.setTextColor(mContext.getResources().getColorStateList(R.xml.text_color_black_new));
    }
    mLayout.setPadding(Dip.getInt(20), Dip.getInt(20), Dip.getInt(20), Dip.getInt(20));
  }
}
