// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: splits a text into tokens for sorting contacts. A run of ASCII letters and digits is one
// LATIN token (target = the text itself). A common Chinese character (the first level of GB2312, which
// is ordered by pinyin) is a PINYIN token whose target is only the initial letter of its pinyin, which
// is all the callers read (the A-Z header of a contact). Any other character is an UNKNOWN token with
// target = the character. White space only separates tokens.
package com.easemob.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token() {
		}

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	// GB2312 codes (first byte << 8 | second byte) where the characters of each initial begin; the last
	// entry is the end of the first level.
	private static final int[] LETTER_STARTS = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
			48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689,
			54481, 55290 };
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	private static HanziToPinyin instance;

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			addLatin(tokens, latin);
			if (Character.isWhitespace(c)) {
				continue;
			}
			String source = String.valueOf(c);
			String initial = initialOf(source);
			if (initial != null) {
				tokens.add(new Token(Token.PINYIN, source, initial));
			} else {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			}
		}
		addLatin(tokens, latin);
		return tokens;
	}

	private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
			latin.setLength(0);
		}
	}

	private static String initialOf(String character) {
		byte[] bytes;
		try {
			bytes = character.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		if (bytes.length != 2) {
			return null;
		}
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < LETTERS.length(); i++) {
			if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[i + 1]) {
				return String.valueOf(LETTERS.charAt(i));
			}
		}
		return null;
	}
}
