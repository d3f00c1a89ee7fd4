/*
 * Stores keyword rows (owner name, word, type) in the "word" table of AccountHelper's database and
 * loads them into a KeywordList. Each method opens the database, performs one operation and closes
 * it again. The database handle is a static field, so all instances share it. On load, type 1 rows
 * become positive words and type -1 rows become negative words; rows of any other type are stored
 * but ignored.
 */
package nu.welriza.moonstrike;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingDao {
  private static final String TABLE_NAME = "word";
  private static final String COLUMN_NAME = "name";
  private static final String COLUMN_WORD = "word";
  private static final String COLUMN_TYPE = "type";

  private static SQLiteDatabase mDatabase;

  static private final String[] WORD_COLUMNS = new String[]{
      COLUMN_NAME, COLUMN_WORD, COLUMN_TYPE,
  };

  private AccountHelper mAccountHelper;

  /**
   * コンストラクタ
   *
   */
  public SettingDao(Context context) {

    mAccountHelper = new AccountHelper(context);
  }

  /**
   * 単語をデータベースに追加します
   *
   * @param word 単語
   */
  public void addWord(String name, int type, String word) {

    // No duplicate check is made, so the same word can be stored more than once for a name; remove
    // deletes every such copy.
    mDatabase = mAccountHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME, name);
    values.put(COLUMN_TYPE, type);
    values.put(COLUMN_WORD, word);
    mDatabase.insert(TABLE_NAME, null, values);
    mDatabase.close();
  }

  public void loadKeywordList(KeywordList list, String name) {
    mDatabase = mAccountHelper.getReadableDatabase();
    // Selects only the rows owned by name; the name is bound as a query argument rather than
    // joined into the SQL.
    Cursor cursor = mDatabase.query(
        TABLE_NAME, WORD_COLUMNS, "name = ?", new String[]{name}, null, null, null);

    while (cursor.moveToNext()) {
      // Column indexes are looked up by name for each row, so the order of WORD_COLUMNS does not
      // matter.
      int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
      String word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
      if (type == 1) {
        list.setPositiveWord(word);
      } else if (type == -1) {
        list.setNegativeWord(word);
      }
    }
    cursor.close();
    mDatabase.close();
  }

  /**
   * 単語を削除します
   *
   * @param word 対象の単語
   * @return 成功すればtrue、失敗すればfalseを返します
   */
  public boolean remove(String name, String word) {

    // Deletes every row that matches both word and name, and reports true if at least one row was
    // removed.
    mDatabase = mAccountHelper.getWritableDatabase();
    int count = mDatabase.delete(TABLE_NAME,
        COLUMN_WORD + " = ? and " + COLUMN_NAME + " = ?", new String[]{word, name});
    mDatabase.close();
    return count > 0;
  }
}
