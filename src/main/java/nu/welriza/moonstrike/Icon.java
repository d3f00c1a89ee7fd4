package nu.welriza.moonstrike;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nu.welriza.moonstrike.util.Util;

/**
 * Loads user icons off the UI thread, keeps them in memory and, with caching on, in files of the
 * external cache dir; the activity's timeline is updated when an icon arrives.
 */
public class Icon {
	private static Icon sInstance;

	/**
	 * Synchronized because the executor thread writes while the UI thread reads through get and
	 * hasLoaded.
	 */
	private Map<String, Drawable> mIcons = Collections.synchronizedMap(new HashMap<String, Drawable>());
	// One thread, so a second load of a url finds the icon of the first in memory
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TimelineActivity mActivity;

	public static synchronized Icon getInstance() {
		if (sInstance == null) {
			sInstance = new Icon();
		}
		return sInstance;
	}

	public Drawable get(String url) {
		return mIcons.get(url);
	}

	public boolean hasLoaded(String url) {
		return mIcons.containsKey(url);
	}

	/**
	 * Loads the icon and then updates the timeline of the activity, even when it was loaded
	 * before.
	 */
	public void load(final String url, final TimelineActivity activity) {
		// Only the last activity given is kept, and setUpdate loads for that one.
		mActivity = activity;
		mExecutor.execute(new Runnable() {
			public void run() {
				if (!hasLoaded(url)) {
					Drawable drawable = fetch(url);
					if (drawable != null) {
						mIcons.put(url, drawable);
					}
				}
				// The timeline is updated even after a failed fetch or an icon already in memory,
				// so waiting views redraw either way.
				mHandler.post(new Runnable() {
					public void run() {
						activity.updateTimeline();
					}
				});
			}
		});
	}

	/**
	 * Loads a missing icon for the activity that loaded icons last.
	 */
	public void setUpdate(String url) {
		if (mActivity != null) {
			load(url, mActivity);
		}
	}

	private Drawable fetch(String url) {
		MoonStrikeApplication context = MoonStrikeApplication.getInstance();
		File file = null;
		// Files are used only with caching on, writeable storage and an external cache dir;
		// otherwise every miss goes to the network.
		if (Setting.enableCache() && Util.storageWriteable() && context.getExternalCacheDir() != null) {
			file = new File(context.getExternalCacheDir(), Util.getIconsName(url));
		}
		try {
			byte[] data;
			if (file != null && file.exists()) {
				data = read(new FileInputStream(file));
			}
			else {
				data = read(new URL(url).openStream());
				if (file != null) {
					// The file is written only after the whole download has been read, so a failed
					// read leaves no file.
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
			}
			// Bytes that do not decode give a null bitmap, so the url stays out of the map.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			Log.d("error", e.toString());
			return null;
		}
	}

	/**
	 * Closes the given stream once it has been read.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
