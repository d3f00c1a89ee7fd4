/*
 * A ListView that carries an integer selection mode for other code to set and read; the list
 * itself never acts on the value.
 */
package nu.welriza.moonstrike;

import android.content.Context;
import android.widget.ListView;

public class SelectableListView extends ListView {

  int selectMode = 0;

  public SelectableListView(Context context) {
    super(context);
  }

  /**
   * リストの選択モードを返します
   */
  public int getSelectMode() {
    return selectMode;
  }

  public void setSelectMode(int mode) {
    selectMode = mode;
  }
}
