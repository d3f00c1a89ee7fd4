/*
 * Holds, in static parallel lists, one pull-to-refresh ListView, adapter, footer and StatusList
 * per user list of the default account. Index i in each list belongs to the same user list. size()
 * is the count of account user lists, not of built views, so the loops and getters index the view
 * lists up to that count. reset() first clears the status lists and loads the account's lists,
 * then builds views only for indices that don't exist yet. initialize() empties the four view-side
 * lists but keeps sAccountUserList.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/** リストを表すクラスのリスト */
public class UserListGroup {
	/**
	 * Replaced by initialize(), so views built in reset() use the context most recently passed
	 * there.
	 */
	private static Context sContext = MoonStrikeApplication.getInstance();

	/** ListViewを表すリスト */
	private static List<PullToRefreshListView> sListViews = new ArrayList<PullToRefreshListView>();
	/** アダプターのリスト */
	private static List<TimelineAdapter> sAdapters = new ArrayList<TimelineAdapter>();
	/** フッターのリスト */
	private static List<RefreshFooterView> sFooterViews = new ArrayList<RefreshFooterView>();
	/** ステータスリスト */
	private static List<StatusList> sStatusLists = new ArrayList<StatusList>();
	/** データ の管理を行う */
	private static List<AccountUserList> sAccountUserList = new ArrayList<AccountUserList>();
	/**
	 * Read when reset() creates an adapter, so setStatusView must come before reset() for new
	 * adapters to get it.
	 */
	private static StatusView sStatusView;

	private static SharedPreferences sPreference;

	static {
		// Mode 0 is MODE_PRIVATE.
		sPreference = sContext.getSharedPreferences("UserList", 0);
	}

	/** リストを消す */
	public static void clear() {
		// Wipes the stored "UserList" preferences only; the in-memory lists are untouched.
		SharedPreferences.Editor edit = sPreference.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * @param i
	 * @see List.get(i)
	 */
	public static TimelineAdapter getAdapter(int i) {
		return sAdapters.get(i);
	}

	/** フッターを取得する */
	public static RefreshFooterView getFooterView(int i) {
		return sFooterViews.get(i);
	}

	/**
	 * @param i
	 * @return ListのID
	 */
	public static int getId(int i) {
		return (int) sAccountUserList.get(i).getId();
	}

	/**
	 * @param i
	 * @return ListViewから取り出したListView
	 */
	public static ListView getList(int i) {
		return sListViews.get(i).getRefreshableView();
	}

	/**
	 * @param i
	 * @return 引数の位置から取り出したリストのステータス
	 */
	public static StatusList getStatuses(int i) {
		return sStatusLists.get(i);
	}

	/**
	 * @param i
	 * @return Listのタイトル
	 */
	public static String getTitle(int i) {
		return sAccountUserList.get(i).getName();
	}

	/**
	 * @param i モードの番号
	 * @return ListViewを表すリスト
	 * @see java.util.List.get(int i)
	 */
	public static PullToRefreshListView getViewPage(int i) {
		return sListViews.get(i);
	}

	/**
	 * リスト ViewGroupの初期化を行う
	 * @param context
	 */
	public static void initialize(Context context) {
		// Clearing the view lists makes the next reset() rebuild every index from 0.
		sContext = context;
		sListViews.clear();
		sAdapters.clear();
		sStatusLists.clear();
		sFooterViews.clear();
	}

	/** 既読管理された状態のアイテムを作成する */
	public static void reset(AccountManager accountManager) {
		// Each adapter's last-read id comes from this file under the key "list" plus the index,
		// with -1 when absent.
		SharedPreferences preference = sContext.getSharedPreferences("ReadManagement", Context.MODE_PRIVATE);
        for (int i = 0; i < sStatusLists.size(); i++) {
			sStatusLists.get(i).clear();
		}
        // Without a default account the previous user lists stay in place.
        if(accountManager.getDefaultAccount() != null){
        	sAccountUserList = accountManager.getDefaultAccount().getUserLists();
        }
		// Grows the view lists up to size(): with 2 views built and 4 user lists, indices 2 and 3
		// are created. If the count shrinks, the extra views stay but loops bounded by size() skip
		// them.
		for (int i = sListViews.size(); i < size(); i++) {
			PullToRefreshListView listView = new PullToRefreshListView(sContext);
			StatusList statuses = new StatusList();
			TimelineAdapter adapter = new TimelineAdapter(statuses, sStatusView, preference.getLong("list" + i, -1));
			ListView refreshableView = listView.getRefreshableView();
			RefreshFooterView refresh = new RefreshFooterView(sContext);
			sListViews.add(listView);
			sStatusLists.add(statuses);
			sAdapters.add(adapter);
			sFooterViews.add(refresh);
			refreshableView.addFooterView(refresh.getInstance());
			refreshableView.setScrollingCacheEnabled(false);
			refreshableView.setDividerHeight(0);
			refreshableView.setAdapter(adapter);
		}
	}

	public static void setCacheColorHint(int color) {
		// Applies to every index below size().
		for (int i = 0; i < size(); i++) {
			sListViews.get(i).getRefreshableView().setCacheColorHint(color);
		}
	}

	public static void setDivider(Drawable drawable) {
		// Applies to every index below size().
		for (int i = 0; i < size(); i++) {
			sListViews.get(i).getRefreshableView().setDivider(drawable);
		}
	}

	public static void setFastScrollEnabled(boolean enabled) {
		// Applies to every index below size().
		for (int i = 0; i < size(); i++) {
			sListViews.get(i).getRefreshableView().setFastScrollEnabled(enabled);
		}
	}

	/**
	 * ListViewにClickListnerを設定する
	 * @param position 設定したいリストのポジション
	 * @param listener セットするリスナー
	 */
	public static void setOnItemClickListener(int position, AdapterView.OnItemClickListener listener) {
		sListViews.get(position).getRefreshableView().setOnItemClickListener(listener);
	}

	public static void setOnItemLongClickListener(int position, AdapterView.OnItemLongClickListener listener) {
		sListViews.get(position).getRefreshableView().setOnItemLongClickListener(listener);
	}

	/**
	 * @param i
	 * @param listener
	 * @see ListView.setOnRefreshListener(PullToRefreshListView.OnRefreshListener);
	 */
	public static void setOnRefreshListener(int i, PullToRefreshBase.OnRefreshListener<ListView> listener) {
		sListViews.get(i).setOnRefreshListener(listener);
	}

	/** ListViewのスクロールリスナーを設定する
	 * @param position 設定先のリストのポジション
	 * @param listener スクロール処理を表すリスナー
	 */
	public static void setOnScrollListener(int position, AbsListView.OnScrollListener listener) {
		sListViews.get(position).getRefreshableView().setOnScrollListener(listener);
	}

	public static void setOnTouchListener(int position, View.OnTouchListener onTouchListener) {
		sListViews.get(position).getRefreshableView().setOnTouchListener(onTouchListener);
	}


	public static void setStatusView(StatusView statusView) {
		sStatusView = statusView;
	}

	/**
	 * リストにステータスのリストを付加する
	 * @param i 位置
	 * @param statusList 取得したステータスのリスト
	 */
	public static void setStatuses(int i, List<Status> statusList) {
		// Replaces the contents in place; the list view refreshes only after update(i) notifies
		// the adapter.
		sStatusLists.get(i).clear();
		sStatusLists.get(i).add(statusList);
	}

	public static int size() {
		return sAccountUserList.size();
	}

	public static void update(int position) {
		sAdapters.get(position).notifyDataSetChanged();
	}

	/**
	 * @deprecated
	 * @param size
	 * @param name
	 * @param id
	 * @param check
	 */
	@Deprecated
	public static void writeData(int size, String[] name, int[] id, boolean[] check) {
		SharedPreferences.Editor edit = sPreference.edit();
		edit.clear();

		int i, off;
		// Writes only checked entries, packed from 0: for check {true, false, true} it writes
		// name0/id0 from entry 0 and name1/id1 from entry 2, then size 2. The id key uses off
		// before incrementing, so each pair shares one index.
		for (i = 0, off=0; i < size; i++) {
			if (check[i]) {
				edit.putString("name" + off, name[i]);
				edit.putInt("id" + off++, id[i]);
			}
		}
		edit.putInt("size", off);
		edit.commit();
	}
}
