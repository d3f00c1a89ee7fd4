/*
 * Queues toast notifications and shows them one at a time from a single-thread scheduled executor.
 * The first show() starts a fixed-rate task. Each tick takes the head of the queue, posts its
 * show() through mHandler and removes it. The tick then picks the next rate from how many items
 * are still waiting. When a tick finds the queue empty it cancels itself, and the next show()
 * starts a new schedule at 1000 ms. addRecent counts repeated ids and queues a notice once a run
 * of the same id gets long enough; showing() reads that same count.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TwitterNotification	{
	/**
	 * Starts as the application instance; the constructor replaces it with the context passed to
	 * the first getInstance call, and addRecent and error use it for string lookups.
	 */
	private static Context context = MoonStrikeApplication.getInstance();
	
	private static TwitterNotification instance;

	/**
	 * Public static views filled once by the constructor from the two inflated layouts, shared
	 * through the class rather than the instance.
	 */
	public static Toast sToast;
	public static View sLayout;
	public static View sTextLayout;
	public static TextView sMessageView;
	public static TextView sTextmessage;
	public static TextView sTweet;
	public static ImageView sImageView;

	/**
	 * A LinkedList is not synchronized on its own; every access shown here happens under this
	 * instance's lock, from show() or the scheduled task.
	 */
	private static Queue<NotifiableItem> mQueue = new LinkedList<NotifiableItem>();
	public static final int FASTEST = 100;
	public static final int FAST = 300;
	public static final int NORMAL = 1000;
	/**
	 * The rate now in force; the task compares it with the backlog so it reschedules only when the
	 * band changes.
	 */
	private int mPeriod = NORMAL;

	private long mCountingId;
	private int mSameCount;

	private static Handler mHandler = new Handler();
	
    /**
     * A single thread, so two ticks never run at the same time.
     */
    private ScheduledExecutorService mService = new ScheduledThreadPoolExecutor(1);
	/**
	 * Null until the first show(); the task cancels it on an empty queue, after which isDone() is
	 * true and show() schedules again.
	 */
	private ScheduledFuture<?> mFuture;
	private Runnable mTask;

	private TwitterNotification(Context context) {
		TwitterNotification.context = context;
		mPeriod = NORMAL;

		LayoutInflater inflater = LayoutInflater.from(context);
		sLayout = inflater.inflate(R.layout.toast_fav_layout, null);
		sTextLayout = inflater.inflate(R.layout.toast_text_layout, null);
		sMessageView = (TextView) sLayout.findViewById(R.id.main_message);
		sTweet = (TextView) sLayout.findViewById(R.id.tweet);
		sImageView = (ImageView) sLayout.findViewById(R.id.icon);
		sTextmessage = (TextView) sTextLayout.findViewById(R.id.message);

		sToast = new Toast(context);
		sToast.setDuration(Toast.LENGTH_SHORT);

		mTask = new Runnable() {
			@Override
			public void run() {
				// show() takes the same lock, so an item added while the schedule stops starts a new one
				synchronized (TwitterNotification.this) {
					// キューが空になっていないか検査
					if (mQueue.isEmpty()) {// 空と分かったら止める
						mFuture.cancel(true);
					} else {
						// The posted runnable shows the item taken in this tick, however late it runs
						final NotifiableItem item = mQueue.element();
				        mHandler.post(new Runnable(){
				        	public void run() {
				        		item.show();//表示
				        	}
				        });
						mQueue.remove();//キューから消す
						// Backlog bands choose the rate: 20 or more waiting gives 100 ms, 5 to 19
						// gives 300 ms, under 5 gives 1000 ms. The replacement schedule first
						// waits the old period, so 20 left while at 1000 ms waits 1000 ms, then
						// ticks every 100 ms.
						if(mQueue.size() >= 20 && mPeriod != FASTEST){//キューが20以上溜まっていて、更新時間が100msでなかったら
							mFuture.cancel(true);//変更する
							mFuture = mService.scheduleAtFixedRate(mTask, mPeriod, FASTEST, TimeUnit.MILLISECONDS);
							mPeriod = FASTEST;
						}else if(mQueue.size() < 20 && mQueue.size() >= 5 && mPeriod != FAST){//キューが5〜19溜まっていて、更新時間が300msでなかったら
							mFuture.cancel(true);//変更する
							mFuture = mService.scheduleAtFixedRate(mTask, mPeriod, FAST, TimeUnit.MILLISECONDS);
							mPeriod = FAST;
						}else if(mQueue.size() < 5 && mPeriod != NORMAL){//キューが5未満で、更新時間が1000msでなかったら
							mFuture.cancel(true);//変更する
							mFuture = mService.scheduleAtFixedRate(mTask, mPeriod, NORMAL, TimeUnit.MILLISECONDS);
							mPeriod = NORMAL;
						}
					}
				}
			}
		};
	}

	/**
	 * Only the first caller's context builds the views and Toast; contexts passed on later calls
	 * are ignored.
	 */
	public static synchronized TwitterNotification getInstance(Context context) {
		if (instance == null)	{//	インスタンスがなかったらインスタンスを生成
			instance = new TwitterNotification(context);
		}
		return instance;//	インスタンスを返す
	}

	/**
	 * The first call of a run sets the count to 0 and each repeat adds 1. So the sixth call in a
	 * row with one id reaches 5 and queues the start_invisible text, and later repeats count past
	 * 5 without queuing it again.
	 */
	public void addRecent(long id) {
		if (id == mCountingId) {
			mSameCount++;
			if (mSameCount == 5)	{
				show(context.getText(R.string.start_invisible));
			}
		} else {
			mSameCount = 0;
		}
		mCountingId = id;
	}

	public void error(String string) {
		show(context.getText(R.string.error));
		Log.d("error", string);
	}

	/**
	 * テキストを表示するキューにアイテムを追加する
	 * @param text 表示する文字
	 */
	public synchronized void show(CharSequence text) {
		mQueue.add(new NotifiableText(text));// キューに通知アイテムを追加
		// Starts draining with no delay at 1000 ms when nothing is scheduled or the task has
		// cancelled itself on an empty queue.
		if (mFuture == null || mFuture.isDone()) {// 新たなたスレッドを設定
			mPeriod = NORMAL;
			mFuture = mService.scheduleAtFixedRate(mTask, 0, mPeriod, TimeUnit.MILLISECONDS);
		}		
	}

	/**
	 * 画像とテキストを表示するキューにアイテムを追加する
	 * @param url 画像のURL
	 * @param tweet ツイート
	 * @param message 小さな文字
	 * @param textColor ツイートの文字色
	 */
	public synchronized void show(String url, CharSequence tweet, CharSequence message, int textColor) {
		mQueue.add(new NotifiableImage(url, tweet, message, textColor));// キューに通知アイテムを追加
		if (mFuture == null || mFuture.isDone()) {// 新たなたスレッドを設定
			mPeriod = NORMAL;
			mFuture = mService.scheduleAtFixedRate(mTask, 0, mPeriod, TimeUnit.MILLISECONDS);
		}	
	}

	/**
	 * Toastが表示されているかを返す
	 * @return Toastが表示されているかの真偽値
	 */
	public boolean showing() {
		// False from the sixth consecutive addRecent with one id until a call with a different id
		// resets the count.
		return (mSameCount < 5);
	}
}
