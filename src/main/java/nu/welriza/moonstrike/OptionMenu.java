/*
 * Builds a dialog of actions for one tweet: a header row that renders the tweet, then entries
 * picked in a stored preference, level-gated extras, a conversation link, the author, mentions,
 * hashtags, URLs and media. setData fills two parallel structures, the label list and a
 * SparseIntArray from each label's index to a command code. It also records where each entity
 * block starts, so a clicked row can be mapped back into its entity array. The click handler deals
 * with entity, author and conversation codes itself and passes every other code to Command.execute
 * with the status. setData must run before the dialog is shown, and it can run again for another
 * status.
 */
package nu.welriza.moonstrike;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class OptionMenu extends Dialog {

  private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
  private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
  private ListView optionList;
  private View view;
  private Context context;
  private Level level;
  private StatusView statusView;
  private Command command;

  /**
   * The list is created once here and reused by every later setData call, which is why setData
   * detaches it from its old parent.
   */
  OptionMenu(Context c, Level lv, StatusView sv, Command cm) {
    super(c, R.style.my_dialog);
    context = c;
    optionList = new ListView(context);
    level = lv;
    statusView = sv;
    command = cm;

    optionList.setDividerHeight(0);
    optionList.setDivider(context.getResources().getDrawable(R.drawable.divider));
    // A disabled scrolling cache and a transparent cache color hint stop the list from drawing an
    // opaque color over the dialog background while it scrolls.
    optionList.setScrollingCacheEnabled(false);
    optionList.setCacheColorHint(Color.argb(0, 0, 0, 0));
    optionList.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
  }

  /**
   * Hashtags, URLs and media come from the original tweet when status is a retweet, while the
   * header, mentions, author row and the click actions use the outer status.
   */
  public void setData(final Status status) {
    Status expandedStatus;

    if (status.isRetweet()) {
      expandedStatus = status.getRetweetedStatus();
    } else {
      expandedStatus = status;
    }

    // For a protected author the copy, favorite-and-copy, retweet and nested retweet entries are
    // left out, even when the preference selects them.
    boolean isLocked = expandedStatus.getUser().isProtected();

    view = statusView.get(view, status, 0, false);

    // Every entry below first puts its code at optionString.size() and then adds its label, so
    // each key equals its label's index. For example, if the preference holds "2" then "5", index
    // 0 maps to 8 (reply) and index 1 maps to 3 (favorite).
    final SparseIntArray commandNumber = new SparseIntArray();
    final ArrayList<String> optionString = new ArrayList<String>();


    // The preference stores the chosen entries as codes "0" to "10"; they appear in stored order,
    // and unrecognised codes are skipped. If parsing returns null, no preference entries are
    // added.
    String[] selected = ListPreferenceMultiSelect.parseStoredValue(Setting.getContextMenuList());
    if (selected != null) {
      for (int i = 0; i < selected.length; i++) {
        if (selected[i].equals("0") && !isLocked) {
          commandNumber.put(optionString.size(), 11);
          optionString.add(context.getString(R.string.copy));
        } else if (selected[i].equals("1") && !isLocked) {
          commandNumber.put(optionString.size(), 12);
          optionString.add(context.getString(R.string.favorite_and_copy));
        } else if (selected[i].equals("2")) {
          commandNumber.put(optionString.size(), 8);
          optionString.add(context.getString(R.string.reply));
        } else if (selected[i].equals("3") && !isLocked) {
          commandNumber.put(optionString.size(), 5);
          optionString.add(context.getString(R.string.retweet));
        } else if (selected[i].equals("4") && !isLocked) {
          commandNumber.put(optionString.size(), 7);
          optionString.add(context.getString(R.string.nested_retweet));
        } else if (selected[i].equals("5")) {
          commandNumber.put(optionString.size(), 3);
          optionString.add(context.getString(R.string.favorite));
        } else if (selected[i].equals("6")) {
          commandNumber.put(optionString.size(), 2);
          optionString.add(context.getString(R.string.open_favstar));
        } else if (selected[i].equals("7")) {
          commandNumber.put(optionString.size(), 14);
          optionString.add(context.getString(R.string.TofuBuster));
        } else if (selected[i].equals("8")) {
          commandNumber.put(optionString.size(), 15);
          optionString.add(context.getString(R.string.check_favstar));
        } else if (selected[i].equals("9")) {
          commandNumber.put(optionString.size(), 16);
          optionString.add(context.getString(R.string.search_same_tweet));
        } else if (selected[i].equals("10")) {
          commandNumber.put(optionString.size(), 17);
          optionString.add(context.getString(R.string.share));
        }
      }
    }

    // Level-gated extras follow the preference entries in a fixed order: direct reply, milky way,
    // multiple, then introduce.
    if (level.directReply()) {
      commandNumber.put(optionString.size(), 90);
      optionString.add(context.getString(R.string.directReply));
    }

    if (level.MilkyWay()) {
      commandNumber.put(optionString.size(), 93);
      optionString.add(context.getString(R.string.milky_way));
    }

    if (level.Multiple()) {
      commandNumber.put(optionString.size(), 91);
      optionString.add(context.getString(R.string.multiple));
    }

    if (level.introduce()) {
      commandNumber.put(optionString.size(), 89);
      optionString.add(context.getString(R.string.introduce));
    }

    // A conversation row is added only when the tweet replies to someone, where -1 means there is
    // no reply target. Code 95 opens the retweeted tweet's conversation and 97 opens the status's
    // own.
    if (status.isRetweet()) {
      if (status.getRetweetedStatus().getInReplyToUserId() != -1) {
        commandNumber.put(optionString.size(), 95);
        optionString.add(context.getText(R.string.show_conversation).toString());
      }
    } else {
      if (status.getInReplyToUserId() != -1) {
        commandNumber.put(optionString.size(), 97);
        optionString.add(context.getText(R.string.show_conversation).toString());
      }
    }

    // The author row is added unconditionally, so the option list always has at least one entry.
    commandNumber.put(optionString.size(), 13);
    optionString.add("@" + status.getUser().getScreenName());

    // Each block start is the index of the block's first row, so a clicked index minus the start
    // gives the index into that block's entity array. For example, with three rows before the
    // mentions, index 4 selects mentions[1].
    final int mentionStart = optionString.size();
    final UserMentionEntity[] mentions = status.getUserMentionEntities();
    if (mentions != null) {
      for (int i = 0; i < mentions.length; i++) {
        commandNumber.put(optionString.size(), 96);
        optionString.add("@" + mentions[i].getScreenName());
      }
    }

    final int hashStart = optionString.size();
    final HashtagEntity[] hashTag = expandedStatus.getHashtagEntities();
    if (hashTag != null) {
      for (int i = 0; i < hashTag.length; i++) {
        commandNumber.put(optionString.size(), 98);
        optionString.add("#" + hashTag[i].getText());
      }
    }

    final int urlStart = optionString.size();
    final URLEntity[] url = expandedStatus.getURLEntities();
    if (url != null) {
      for (int i = 0; i < url.length; i++) {
        // A URL with no expanded form is shown in its short form and gets code 99; the others get
        // code 94. In both cases the click opens the same field that the label shows.
        if (url[i].getExpandedURL() == null) {
          commandNumber.put(optionString.size(), 99);
          optionString.add(url[i].getURL());
        } else {
          commandNumber.put(optionString.size(), 94);
          optionString.add(url[i].getExpandedURL());
        }
      }
    }

    final int mediaStart = optionString.size();
    final MediaEntity[] media = expandedStatus.getMediaEntities();
    if (media != null) {
      for (int i = 0; i < media.length; i++) {
        // Both branches use code 92; the label shows the expanded or short URL, but a click opens
        // getMediaURL().
        if (media[i].getExpandedURL() == null) {
          commandNumber.put(optionString.size(), 92);
          optionString.add(media[i].getURL());
        } else {
          commandNumber.put(optionString.size(), 92);
          optionString.add(media[i].getExpandedURL());
        }
      }
    }

    ContextMenuAdapter optionAdapter = new ContextMenuAdapter(context, optionString, commandNumber);
    optionList.setOnItemClickListener(new ListView.OnItemClickListener() {

      // Dismisses first and ignores the header. Other positions are lowered by one because the
      // header takes list position 0, while commandNumber keys start at 0 with the first option.
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // 先頭はヘッダー(ツイート表示)
        if (position == 0) {
          return;
        }
        position--;
        // The codes handled here need the entity arrays or status parts that this listener
        // captures; any other code, including the preference and level codes, goes to
        // Command.execute.
        switch (commandNumber.get(position)) {
          case 94: // 展開済みURL
            command.openURL(url[position - urlStart].getExpandedURL());
            break;
          case 96: // メンション先ユーザー
            command.openURL("https://twitter.com/#!/" + mentions[position - mentionStart].getScreenName());
            break;
          case 98: // ハッシュタグ
            command.tweet(" #" + hashTag[position - hashStart].getText(), 0);
            break;
          case 92: // メディア
            command.openURL(media[position - mediaStart].getMediaURL());
            break;
          case 13: // 投稿者
            command.showUser(status.getUser());
            break;
          case 95: // リツイート元の会話
            command.showConversation(status.getRetweetedStatus());
            break;
          case 97: // 会話
            command.showConversation(status);
            break;
          case 99: // 未展開URL
            command.openURL(url[position - urlStart].getURL());
            break;
          default:
            command.execute(commandNumber.get(position), status);
            break;
        }
      }
    });

    // A menu set up again takes its header and list out of the old layout first.
    optionList.removeHeaderView(view);
    if (optionList.getParent() != null) {
      ((ViewGroup) optionList.getParent()).removeView(optionList);
    }
    // The header is added before setAdapter, so it becomes list position 0, which the click
    // handler treats as the header.
    optionList.addHeaderView(view);
    optionList.setAdapter(optionAdapter);

    // A new wrapper layout is built on each call; the list was detached from the previous one
    // above, so it can be added here.
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(new LinearLayout.LayoutParams(WC, FP));
    layout.setBackgroundResource(R.drawable.dialog_inset_window_bg);
    layout.addView(optionList);
    setContentView(layout);
  }
}
