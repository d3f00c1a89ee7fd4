/*
 * Runs once per start request and does all its work synchronously inside onStartCommand, then
 * stops itself. A START_ACTION intent registers a roughly daily alarm that later starts this
 * service again with INTERVAL_ACTION, and STOP_ACTION cancels that alarm. Each INTERVAL_ACTION run
 * stores the default account's blocked user IDs fetched from Twitter and deletes external cache
 * files older than one day.
 */
package nu.welriza.moonstrike.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import java.io.File;

import nu.welriza.moonstrike.Account;
import nu.welriza.moonstrike.AccountManager;
import nu.welriza.moonstrike.util.ThreadPolicy;
import nu.welriza.moonstrike.util.Util;

import twitter4j.Twitter;

public class AvatarCollectionService extends Service {
	public static final String START_ACTION = "start";
	public static final String INTERVAL_ACTION = "interval";
	public static final String STOP_ACTION = "stop";
    /**
     * Built when the class is initialized, and its constructor applies a permit-all StrictMode
     * policy to that thread, so StrictMode does not flag the network and file calls made below on
     * it.
     */
    static final ThreadPolicy threadPolicy = new ThreadPolicy();

	public AvatarCollectionService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Lowers the priority of the thread running onStartCommand for the network and file work
		// below, and gives the main thread its own back at the end.
		int priority = Process.getThreadPriority(Process.myTid());
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// A null intent carries no action, so the request is only logged and released.
		if (intent == null) {
			System.err.println("AvatarCollectionService called with null intent!");
			stopSelf(startId);
		} else {
            if (INTERVAL_ACTION.equals(intent.getAction())) {
                AccountManager accountManager = new AccountManager(this);
                Account account = accountManager.getDefaultAccount();
                if (account != null) {
                    Twitter twitter = Util.createAccountTwitter(account);
                    // A failure while fetching, such as a network error, skips setBlockingUsers
                    // and leaves the stored list as it was; the cache cleanup below still runs.
                    try {
                        long[] blocked = twitter.getBlocksIDs().getIDs();
                        accountManager.setBlockingUsers(blocked, account);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				// Remove cached files older than one day
				if (Util.storageWriteable()) {
					// Each child is checked once: files last modified more than INTERVAL_DAY
					// milliseconds ago are deleted, and a failed delete is ignored.
					File dir = getExternalCacheDir();
					if (dir.isDirectory()) {
						String[] children = dir.list();
						for (int j = 0; j < children.length; j++) {
							File child = new File(dir, children[j]);
							if (System.currentTimeMillis() - child.lastModified() > AlarmManager.INTERVAL_DAY) {
								child.delete();
							}
						}
					}
				}
            } else if (START_ACTION.equals(intent.getAction())) {
				// The alarm targets this service with INTERVAL_ACTION and request code 0; the
				// STOP_ACTION branch builds an equal intent so that cancel finds the same alarm.
				Intent nextIntent = new Intent();
				nextIntent.setClass(this, AvatarCollectionService.class);
				nextIntent.setAction(INTERVAL_ACTION);
				PendingIntent pendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// RTC fires on wall-clock time without waking the device; the first run comes
				// about a minute later, then roughly daily at times the system picks, and a
				// repeated START_ACTION replaces the alarm for this PendingIntent.
				alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000L, AlarmManager.INTERVAL_DAY, pendingIntent);
			} else if (STOP_ACTION.equals(intent.getAction())) {
				Intent nextIntent = new Intent();
				nextIntent.setClass(this, AvatarCollectionService.class);
				nextIntent.setAction(INTERVAL_ACTION);
				PendingIntent pendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
			// Stops the service only if no newer start request has arrived.
			stopSelf(startId);
		}
		Process.setThreadPriority(priority);
		// A killed service is not restarted, so a lost run waits for the next alarm.
		return START_NOT_STICKY;
	}
}
