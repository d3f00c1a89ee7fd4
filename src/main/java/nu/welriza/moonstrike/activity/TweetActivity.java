package nu.welriza.moonstrike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import nu.welriza.moonstrike.AccountManager;
import nu.welriza.moonstrike.Level;
import nu.welriza.moonstrike.R;
import nu.welriza.moonstrike.util.ThreadPolicy;
import nu.welriza.moonstrike.util.Util;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

/**
 * Posts a tweet with the default account. Extras: "text", "cursor" (0 puts the cursor at the
 * start, any other value at the end) and "in_reply_to" (a status id).
 */
public class TweetActivity extends Activity implements View.OnClickListener {
	static final ThreadPolicy threadPolicy = new ThreadPolicy();
	private EditText mText;
	private long mInReplyTo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet);
		mText = (EditText) findViewById(R.id.tweet_text);
		findViewById(R.id.tweet_button).setOnClickListener(this);
		Intent intent = getIntent();
		String text = intent.getStringExtra("text");
		mText.setText((text == null) ? "" : text);
		// Taking focus moves the cursor to the end, so it comes before the cursor is placed
		mText.requestFocus();
		// The "cursor" extra defaults to 1, so without it the cursor goes to the end.
		mText.setSelection((intent.getIntExtra("cursor", 1) == 0) ? 0 : mText.length());
		// -1 marks a tweet that replies to no status.
		mInReplyTo = intent.getLongExtra("in_reply_to", -1);
	}

	@Override
	public void onClick(View v) {
		String text = mText.getText().toString();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.empty_tweet, Toast.LENGTH_SHORT).show();
			return;
		}
		StatusUpdate update = new StatusUpdate(text);
		if (mInReplyTo != -1) {
			update.setInReplyToStatusId(mInReplyTo);
		}
		try {
			// The post is made on the calling thread and blocks it until the server answers.
			Util.createAccountTwitter(new AccountManager(this).getDefaultAccount()).updateStatus(update);
			// Experience is added only after the post succeeds.
			new Level(this).addExperience(1);
			setResult(RESULT_OK);
			finish();
		} catch (TwitterException e) {
			// On failure the activity stays open with the text kept, so the user can try again.
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
		}
	}
}
