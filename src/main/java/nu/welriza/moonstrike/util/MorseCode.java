/*
 * Converts text to and from a kana dot-and-dash code written with the full-width dash 「－」 and the
 * middle dot 「・」, one space between groups. parseMorseCode encodes each character through getCode,
 * and parseString splits on spaces and decodes each group through getChar. The two tables are not
 * inverses: encoding takes hiragana while decoding yields katakana, and voiced kana become two
 * groups. isMorseCode and isMorseCommand only test text and convert nothing.
 */
package nu.welriza.moonstrike.util;

public class MorseCode {
	/**
	 * Checks the character against each entry in turn; hiragana, the digits 0 to 9, the voicing
	 * marks, the long-vowel mark, the comma and full-width parentheses have entries, while
	 * katakana has none and falls through to the last branch.
	 */
	private static String getCode(final char source) {
		if (source == 'あ') {
			return "－－・－－";
		} else if (source == 'い') {
			return "・－";
		} else if (source == 'う') {
			return "・・－";
		} else if (source == 'え') {
			return "－・－－－";
		} else if (source == 'お') {
			return "・－・・・";
		} else if (source == 'か') {
			return "・－・・";
		} else if (source == 'き') {
			return "－・－・・";
		} else if (source == 'く') {
			return "・・・－";
		} else if (source == 'け') {
			return "－・－－";
		} else if (source == 'こ') {
			return "－－－－";
		} else if (source == 'さ') {
			return "－・－・－";
		} else if (source == 'し') {
			return "－－・－・";
		} else if (source == 'す') {
			return "－－－・－";
		} else if (source == 'せ') {
			return "・－－－・";
		} else if (source == 'そ') {
			return "－－－・";
		} else if (source == 'た') {
			return "－・";
		} else if (source == 'ち') {
			return "・・－・";
		} else if (source == 'つ') {
			return "・－－・";
		} else if (source == 'て') {
			return "・－・－－";
		} else if (source == 'と') {
			return "・・－・・";
		} else if (source == 'な') {
			return "・－・";
		} else if (source == 'に') {
			return "－・－・";
		} else if (source == 'ぬ') {
			return "・・・・";
		} else if (source == 'ね') {
			return "－－・－";
		} else if (source == 'の') {
			return "・・－－";
		} else if (source == 'は') {
			return "－・・・";
		} else if (source == 'ひ') {
			return "－－・・－";
		} else if (source == 'ふ') {
			return "－－・・";
		} else if (source == 'へ') {
			return "・";
		} else if (source == 'ほ') {
			return "－・・";
		} else if (source == 'ま') {
			return "－・・－";
		} else if (source == 'み') {
			return "・・－・－";
		} else if (source == 'む') {
			return "－";
		} else if (source == 'め') {
			return "－・・・－";
		} else if (source == 'も') {
			return "－・・－・";
		} else if (source == 'や') {
			return "・－－";
		} else if (source == 'ゆ') {
			return "－・・－－";
		} else if (source == 'よ') {
			return "－－";
		} else if (source == 'ら') {
			return "・・・";
		} else if (source == 'り') {
			return "－－・";
		} else if (source == 'る') {
			return "－・－－・";
		} else if (source == 'れ') {
			return "－－－";
		} else if (source == 'ろ') {
			return "・－・－";
		} else if (source == 'わ') {
			return "－・－";
		} else if (source == 'ゐ') {
			return "・－・・－";
		} else if (source == 'を') {
			return "・－－－";
		} else if (source == 'ゑ') {
			return "・－－・・";
		} else if (source == 'ん') {
			return "・－・－・";
		} else if (source == '゛') {
			return "・・";
		} else if (source == '゜') {
			return "・・－－・";
		} else if (source == 'ー') {
			return "・－－・－";
		} else if (source == '、') {
			return "・－・－・－";
		} else if (source == '（') {
			return "－・－－・－";
		} else if (source == '）') {
			return "・－・・－・";
		} else if (source == '0') {
			return "－－－－－";
		} else if (source == '1') {
			return "・－－－－";
		} else if (source == '2') {
			return "・・－－－";
		} else if (source == '3') {
			return "・・・－－";
		} else if (source == '4') {
			return "・・・・－";
		} else if (source == '5') {
			return "・・・・・";
		} else if (source == '6') {
			return "－・・・・";
		} else if (source == '7') {
			return "－－・・・";
		} else if (source == '8') {
			return "－－－・・";
		} else if (source == '9') {
			return "－－－－・";
		} else if (source == 'が') {
			return "・－・・ ・・";
		} else if (source == 'ぎ') {
			return "－・－・・ ・・";
		} else if (source == 'ぐ') {
			return "・・・－ ・・";
		} else if (source == 'げ') {
			return "－・－－ ・・";
		} else if (source == 'ご') {
			return "－－－－ ・・";
		} else if (source == 'ざ') {
			return "－・－・－ ・・";
		} else if (source == 'じ') {
			return "－－・－・ ・・";
		} else if (source == 'ず') {
			return "－－－・－ ・・";
		} else if (source == 'ぜ') {
			return "・－－－・ ・・";
		} else if (source == 'ぞ') {
			return "－－－・ ・・";
		} else if (source == 'だ') {
			return "－・ ・・";
		} else if (source == 'ぢ') {
			return "・・－・ ・・";
		} else if (source == 'づ') {
			return "・－－・ ・・";
		} else if (source == 'で') {
			return "・－・－－ ・・";
		} else if (source == 'ど') {
			return "・・－・・ ・・";
		} else if (source == 'ば') {
			return "－・・・ ・・";
		} else if (source == 'び') {
			return "－－・・－ ・・";
		} else if (source == 'ぶ') {
			return "－－・・ ・・";
		} else if (source == 'べ') {
			return "・ ・・";
		} else if (source == 'ぼ') {
			return "－・・ ・・";
		} else if (source == 'ぱ') {
			return "－・・・ ・・－－・";
		} else if (source == 'ぴ') {
			return "－－・・－ ・・－－・";
		} else if (source == 'ぷ') {
			return "－－・・ ・・－－・";
		} else if (source == 'ぺ') {
			return "・ ・・－－・";
		} else if (source == 'ぽ') {
			return "－・・ ・・－－・";
		} else {
			return String.valueOf(source);
		}
	}

	/**
	 * Decodes one space-free group into katakana, a digit or a mark; the empty string and any
	 * group not listed yield 「?」.
	 */
	private static char getChar(final String source) {
		if (source.equals("－－・－－")) {
			return 'ア';
		} else if (source.equals("・－")) {
			return 'イ';
		} else if (source.equals("・・－")) {
			return 'ウ';
		} else if (source.equals("－・－－－")) {
			return 'エ';
		} else if (source.equals("・－・・・")) {
			return 'オ';
		} else if (source.equals("・－・・")) {
			return 'カ';
		} else if (source.equals("－・－・・")) {
			return 'キ';
		} else if (source.equals("・・・－")) {
			return 'ク';
		} else if (source.equals("－・－－")) {
			return 'ケ';
		} else if (source.equals("－－－－")) {
			return 'コ';
		} else if (source.equals("－・－・－")) {
			return 'サ';
		} else if (source.equals("－－・－・")) {
			return 'シ';
		} else if (source.equals("－－－・－")) {
			return 'ス';
		} else if (source.equals("・－－－・")) {
			return 'セ';
		} else if (source.equals("－－－・")) {
			return 'ソ';
		} else if (source.equals("－・")) {
			return 'タ';
		} else if (source.equals("・・－・")) {
			return 'チ';
		} else if (source.equals("・－－・")) {
			return 'ツ';
		} else if (source.equals("・－・－－")) {
			return 'テ';
		} else if (source.equals("・・－・・")) {
			return 'ト';
		} else if (source.equals("・－・")) {
			return 'ナ';
		} else if (source.equals("－・－・")) {
			return 'ニ';
		} else if (source.equals("・・・・")) {
			return 'ヌ';
		} else if (source.equals("－－・－")) {
			return 'ネ';
		} else if (source.equals("・・－－")) {
			return 'ノ';
		} else if (source.equals("－・・・")) {
			return 'ハ';
		} else if (source.equals("－－・・－")) {
			return 'ヒ';
		} else if (source.equals("－－・・")) {
			return 'フ';
		} else if (source.equals("・")) {
			return 'ヘ';
		} else if (source.equals("－・・")) {
			return 'ホ';
		} else if (source.equals("－・・－")) {
			return 'マ';
		} else if (source.equals("・・－・－")) {
			return 'ミ';
		} else if (source.equals("－")) {
			return 'ム';
		} else if (source.equals("－・・・－")) {
			return 'メ';
		} else if (source.equals("－・・－・")) {
			return 'モ';
		} else if (source.equals("・－－")) {
			return 'ヤ';
		} else if (source.equals("－・・－－")) {
			return 'ユ';
		} else if (source.equals("－－")) {
			return 'ヨ';
		} else if (source.equals("・・・")) {
			return 'ラ';
		} else if (source.equals("－－・")) {
			return 'リ';
		} else if (source.equals("－・－－・")) {
			return 'ル';
		} else if (source.equals("－－－")) {
			return 'レ';
		} else if (source.equals("・－・－")) {
			return 'ロ';
		} else if (source.equals("－・－")) {
			return 'ワ';
		} else if (source.equals("・－・・－")) {
			return 'ヰ';
		} else if (source.equals("・－－－")) {
			return 'ヲ';
		} else if (source.equals("・－－・・")) {
			return 'ヱ';
		} else if (source.equals("・－・－・")) {
			return 'ン';
		} else if (source.equals("・・")) {
			return '゛';
		} else if (source.equals("・・－－・")) {
			return '゜';
		} else if (source.equals("・－－・－")) {
			return 'ー';
		} else if (source.equals("・－・－・－")) {
			return '、';
		} else if (source.equals("－・－－・－")) {
			return '（';
		} else if (source.equals("・－・・－・")) {
			return '）';
		} else if (source.equals("・・・－・")) {
			return 'ω';
		} else if (source.equals("－－－－－")) {
			return '0';
		} else if (source.equals("・－－－－")) {
			return '1';
		} else if (source.equals("・・－－－")) {
			return '2';
		} else if (source.equals("・・・－－")) {
			return '3';
		} else if (source.equals("・・・・－")) {
			return '4';
		} else if (source.equals("・・・・・")) {
			return '5';
		} else if (source.equals("－・・・・")) {
			return '6';
		} else if (source.equals("－－・・・")) {
			return '7';
		} else if (source.equals("－－－・・")) {
			return '8';
		} else if (source.equals("－－－－・")) {
			return '9';
		} else {
			return '?';
		}
	}
	/**
	 * Returns false once the text holds any character other than a space, 「－」 or 「・」, with (?s)
	 * letting the match cross line breaks; an empty string has no such character and counts as
	 * code, while ASCII hyphens and periods do not.
	 */
	public static boolean isMorseCode(final String str) {
		if (str.matches("(?s).*[^ －・](?s).*")) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * True only when the text begins with lowercase 「mc」 and one space; (?s) lets the rest contain
	 * line breaks, and 「mc」 with no space gives false.
	 */
	public static boolean isMorseCommand(final String str) {
		return str.matches("^mc (?s).*");
	}

	/**
	 * A space follows every character's pattern, so the result ends in a space and is empty only
	 * for empty input; 「いろ」 becomes 「・－ ・－・－ 」.
	 */
	public static String parseMorseCode(final String source) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0, size = source.length();i < size;i++) {
			builder.append(getCode(source.charAt(i)));
			builder.append(" ");
		}
		return builder.toString();
	}
	/**
	 * String.split drops trailing empty strings, so the final space from parseMorseCode adds
	 * nothing, but each extra space in a run yields an empty group that getChar turns into 「?」:
	 * 「・－  ・－」 with two spaces decodes to 「イ?イ」, and a passed-through 「a」 also gives 「?」.
	 */
	public static String parseString(final String source) {
		StringBuilder builder = new StringBuilder();
		String[] words = source.split(" ");
		for (int i = 0;i < words.length;i++) {
			builder.append(getChar(words[i]));
		}
		return builder.toString();
	}
}
