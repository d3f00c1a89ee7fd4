/*
 * Edits the keyword list stored under the name given in the intent. Each of the two buttons adds
 * the typed word with its own sign, and a long press removes the pressed word. After every change,
 * load() builds a new list and adapter from storage, so the screen always shows what is stored.
 */
package nu.welriza.moonstrike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import nu.welriza.moonstrike.KeywordList;
import nu.welriza.moonstrike.R;
import nu.welriza.moonstrike.SettingDao;
import nu.welriza.moonstrike.TwoTypeKeywordAdapter;
import nu.welriza.moonstrike.util.Dip;

/**
 * The keywords of the name in the "name" extra: adds positive and negative words, and removes one
 * on a long press.
 */
public class KeywordActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private SettingDao mSettingDao;
	private KeywordList mKeywordList;
	private String mName;
	private EditText mText;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dip.set(getResources().getDisplayMetrics().scaledDensity);
		setContentView(R.layout.keyword);
		mName = getIntent().getStringExtra("name");
		setTitle(mName);
		mSettingDao = new SettingDao(this);
		mText = (EditText) findViewById(R.id.keyword_text);
		mListView = (ListView) findViewById(R.id.keyword_list);
		findViewById(R.id.positive_button).setOnClickListener(this);
		findViewById(R.id.negative_button).setOnClickListener(this);
		mListView.setOnItemLongClickListener(this);
		load();
	}

	@Override
	public void onClick(View v) {
		String word = mText.getText().toString();
		// Only empty input is ignored; input made only of spaces is still stored.
		if (word.length() == 0) {
			return;
		}
		// The positive button stores 1, and any other view stores -1; only the two buttons use
		// this listener.
		mSettingDao.addWord(mName, (v.getId() == R.id.positive_button) ? 1 : -1, word);
		mText.setText("");
		load();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// position is an index into mKeywordList, which matches the list on screen because load()
		// replaces the list and the adapter together.
		mSettingDao.remove(mName, mKeywordList.get(position));
		load();
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}

	private void load() {
		mKeywordList = new KeywordList();
		mSettingDao.loadKeywordList(mKeywordList, mName);
		mListView.setAdapter(new TwoTypeKeywordAdapter(this, mKeywordList));
	}
}
