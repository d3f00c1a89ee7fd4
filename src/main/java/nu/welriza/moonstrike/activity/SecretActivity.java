/*
 * A screen of extra actions, one per button, all handled by onClick. onClick compares the clicked
 * view with each stored button and runs that button's action. The actions wipe stored credentials,
 * open other screens or a web page, send saved level data to another app, compose preset tweets in
 * TweetActivity, or delete the external cache after a confirmation dialog. The once-a-day button
 * keeps its last use time in the default preferences. It fetches its text through getJson, which
 * gives an empty string on failure.
 */
package nu.welriza.moonstrike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import nu.welriza.moonstrike.AccountManager;
import nu.welriza.moonstrike.R;
import nu.welriza.moonstrike.Setting;
import nu.welriza.moonstrike.util.ThreadPolicy;
import nu.welriza.moonstrike.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecretActivity extends Activity implements View.OnClickListener {

	  private Button mLotionButton;
	  private Button mSiromaruButton;
	  private Button mDeleteCacheButton;
	  private Button mSkypeButton;
	private Button mOAuthButton;
	private Button mExportButton;
	private Button mSettingButton;
	private Button mDeleteButton;
	/**
	 * Holds the activity so the anonymous dialog listener and worker thread can reach it.
	 */
	private Context mContext = this;
    static final ThreadPolicy threadPolicy = new ThreadPolicy();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secret);

		mExportButton = (Button) findViewById(R.id.exportButton);
		mOAuthButton = (Button) findViewById(R.id.ReOAuth);
		mDeleteButton = (Button) findViewById(R.id.deleteButton);
		mSettingButton = (Button) findViewById(R.id.SecretSetting);
	    mLotionButton = (Button) findViewById(R.id.lotionButton);
	    mSiromaruButton = (Button) findViewById(R.id.siromaruButton);
	    mDeleteCacheButton = (Button)findViewById(R.id.deleteChacheButton);
	    mSkypeButton = (Button)findViewById(R.id.skypeButton);
		// onClick only sees buttons registered here, so a new button needs both a listener line
		// and a branch in onClick.
		mOAuthButton.setOnClickListener(this);
		mSettingButton.setOnClickListener(this);
		mExportButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);

	    mLotionButton.setOnClickListener(this);
	    mSiromaruButton.setOnClickListener(this);
	    mDeleteCacheButton.setOnClickListener(this);
	    mSkypeButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == mOAuthButton){
			// The "token" and "subAccount" preferences and every AccountManager record are cleared
			// before finishing. commit writes synchronously, so the data is gone before the screen
			// closes.
			SharedPreferences.Editor editor = getSharedPreferences("token", Activity.MODE_PRIVATE).edit();
			editor.clear();
			editor.commit();
			SharedPreferences.Editor sub_editor = getSharedPreferences("subAccount", Activity.MODE_PRIVATE).edit();
			sub_editor.clear();
			sub_editor.commit();
			AccountManager am = new AccountManager(this);
			am.deleteAll();
			finish();
		}else if(v == mSettingButton){
			Intent intent = new Intent(this, SecretSettingActivity.class);
			startActivityForResult(intent, Setting.REQUEST_PREF);
		}else if(v == mExportButton){
			SharedPreferences sp = getSharedPreferences("lvSystem", Activity.MODE_PRIVATE);
			// Defaults of 1 and 7 are sent when the values were never stored.
			int level = sp.getInt("level", 1);
			int exp = sp.getInt("experience", 7);
			Intent intent = new Intent();
			intent.setAction("com.shootingstar067.EXP");
			intent.putExtra("level", level);
			intent.putExtra("experience", exp);
			// startActivity throws when no app handles the action, and the catch turns that into a
			// toast.
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "対応するアプリケーションがありましぇ～～ん", Toast.LENGTH_SHORT).show();
			}
		}else if(v == mDeleteButton){
			Uri uri = Uri.parse("https://twitter.com/settings/accounts/confirm_deactivation");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
			this.finish();
		}else if(v == mLotionButton){
			Intent tweetActivity = new Intent(this, TweetActivity.class);
			tweetActivity.putExtra("text", "(´ぺεぺ`*)＜ローション");
			tweetActivity.putExtra("cursor", 1);
			startActivityForResult(tweetActivity, Setting.REQUEST_TEXT);
			finish();
		}else if(v == mSiromaruButton){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// -1 means never used. -1 plus one day is far below any current clock value, so the
			// first use is always allowed.
			long time = prefs.getLong("siromaruAA", -1);
			// allowed once per day
			if((time + oneDay) < System.currentTimeMillis()){
				try {
					// When getJson fails it returns "", and new JSONObject("") throws
					// JSONException. An empty "creatures" array makes getString(0) throw as well.
					// Either way the catch skips the timestamp update, so the button stays usable.
					JSONObject result = new JSONObject(getJson("http://creatures.example/random?"));
					JSONArray creatures = result.getJSONArray("creatures");
					String text ="出たー！ "+ creatures.getString(0) + " #siromaruAA";
					SharedPreferences.Editor editor = prefs.edit();
					// The time is stored only after the text was built, so only a use that
					// produced a tweet counts against the daily limit.
					editor.putLong("siromaruAA", System.currentTimeMillis());
					editor.commit();
					Intent intent = new Intent(this, TweetActivity.class);
					intent.putExtra("text", text);
					intent.putExtra("cursor", 0);
					startActivityForResult(intent, Setting.REQUEST_TEXT);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				String message = "一日一回までです！あと" + (oneDay + time - System.currentTimeMillis()) / 1000 + "秒待ってね。";
				Toast.makeText(this, message , Toast.LENGTH_SHORT).show();
			}
		}else if(v == mDeleteCacheButton){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.cache_deletion_alert);
			CharSequence ok = getText(R.string.yes);
			DialogInterface.OnClickListener clickOK = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog is shown on the UI thread, while the directory deletion
					// runs on a new thread so the dialog can stay up during it.
					final ProgressDialog progDialog = ProgressDialog.show(
							mContext, "", "Please wait...", true);
					new Thread(new Runnable() {
						public void run() {
							File f = mContext.getExternalCacheDir();
							// getExternalCacheDir returns null when external storage is
							// unavailable; the deletion is then skipped, but the dialog is still
							// dismissed.
							if (f != null && f.exists()) {
								Util.deleteFile(f);
							}
							progDialog.dismiss();
						}
					}).start();
				}
			};
			alertDialog.setPositiveButton(ok, clickOK);
			CharSequence cancel = getText(R.string.no);
			DialogInterface.OnClickListener clickCancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};
			alertDialog.setNegativeButton(cancel, clickCancel);
			alertDialog.show();
		}else if(v == mSkypeButton){
			Intent tweetActivity = new Intent(this, TweetActivity.class);
			String str = "\u30b7\u30e5\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30a4\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\u30f3\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff57\uff7c\uff6d\uff8e\uff9f";
			tweetActivity.putExtra("text", str);
			tweetActivity.putExtra("cursor", 1);
			startActivityForResult(tweetActivity, Setting.REQUEST_TEXT);
			finish();
		}

	}
	/**
	 * One day in milliseconds: the wait between two uses of the once-a-day button.
	 */
	private final long oneDay = 86400000;
	/**
	 * Sends a GET and returns the body only for status 200; the body is decoded with the platform
	 * default charset. A failed request, any other status, or a read error gives "".
	 */
	private String getJson(String url) {
		String result = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response;

		try {
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			Log.d("JSONSampleActivity", "Error Execute");
			return "";
		}
		// For example, a 404 logs "Status404", shuts the connection manager down, and returns "".
		int status = response.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == status) {
			try {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				response.getEntity().writeTo(bao);
				result = bao.toString();
			} catch (Exception e) {
				Log.d("JSONSampleActivity", "Error");
				httpClient.getConnectionManager().shutdown();
				return "";
			}
		} else {
			Log.d("JSONSampleActivity", "Status" + status);
			httpClient.getConnectionManager().shutdown();
			return "";
		}
		httpClient.getConnectionManager().shutdown();
		return result;
	}
}
