/*
 * Defines the span categories of tagged text, each paired with one letter: lowercase for the plain
 * categories, uppercase for the _IRRELEVANT ones. A span is written as START_TAG, the letter, the
 * content, END_TAG, then the letter again. getCorrespondingMark supplies those marks, and
 * isLegalTextWithTags checks a whole text against that layout. The static block fills the letter
 * maps and the mark table.
 */
package toolbox.ps.summary;

import java.util.EnumMap;
import java.util.HashMap;

public enum ParsedTextTag {
	SUBJECT,
	SUBTITLE,// 1 
	MAIN_TEXT, // 2
	NORMAL_TEXT, // 3
	LINK_TEXT, // 4
	COMMENT_TEXT, // 5
	TRIVIAL_TEXT, // 6 广告文字，导航文字
    KEYWORDS,
    SUBJECT_IRRELEVANT,
    SUBTITLE_IRRELEVANT,
    MAIN_TEXT_IRRELEVANT,
    NORMAL_TEXT_IRRELEVANT,
    LINK_TEXT_IRRELEVANT,
    COMMENT_TEXT_IRRELEVANT,
    TRIVIAL_TEXT_IRRELEVANT, // 广告文字，导航文字
    KEYWORDS_IRRELEVANT;

	private static EnumMap<ParsedTextTag, Character> tagMap;
	private static HashMap<Character, ParsedTextTag> tagInvMap;
	public static final String SPECIAL_TAG = "\u9a6b\u7228";
	public static final String START_TAG = SPECIAL_TAG + "卐";
	public static final int START_TAG_LENGTH = START_TAG.length();
	public static final String END_TAG = SPECIAL_TAG + "卍";
	public static final int END_TAG_LENGTH = END_TAG.length();
	/**
	 * Indexed by ordinal; column 0 holds the end mark and column 1 the start mark, each ending in
	 * the tag's letter.
	 */
	private static String[][] markTable;

	static {
		tagMap = new EnumMap<ParsedTextTag, Character>(ParsedTextTag.class);
		tagInvMap = new HashMap<Character, ParsedTextTag>(32);
		markTable = new String[ParsedTextTag.values().length][2];

		tagMap.put(SUBJECT, 'o');
		tagMap.put(SUBTITLE, 't');
		tagMap.put(MAIN_TEXT, 'm');
		tagMap.put(NORMAL_TEXT, 'n');
		tagMap.put(LINK_TEXT, 'l');
		tagMap.put(COMMENT_TEXT, 'c');
		tagMap.put(TRIVIAL_TEXT, 'r');
		tagMap.put(KEYWORDS, 'k');
		
		tagMap.put(SUBJECT_IRRELEVANT, 'O');
		tagMap.put(SUBTITLE_IRRELEVANT, 'T');
		tagMap.put(MAIN_TEXT_IRRELEVANT, 'M');
		tagMap.put(NORMAL_TEXT_IRRELEVANT, 'N');
		tagMap.put(LINK_TEXT_IRRELEVANT, 'L');
		tagMap.put(COMMENT_TEXT_IRRELEVANT, 'C');
		tagMap.put(TRIVIAL_TEXT_IRRELEVANT, 'R');
		tagMap.put(KEYWORDS_IRRELEVANT, 'K');

		for (ParsedTextTag tag : tagMap.keySet()) {
			tagInvMap.put(tagMap.get(tag), tag);
		}

		for (ParsedTextTag tag : ParsedTextTag.values()) {
			markTable[tag.ordinal()][0] = END_TAG + tag.getChar();
			markTable[tag.ordinal()][1] = START_TAG + tag.getChar();
		}

		// NORMAL的情况不需要标注
		markTable[ParsedTextTag.NORMAL_TEXT.ordinal()][0] = "";
		markTable[ParsedTextTag.NORMAL_TEXT.ordinal()][1] = "";
	}

	/**
	 * Returns null for a character that no tag uses.
	 */
	public static ParsedTextTag getTagByChar(Character c) {
		return tagInvMap.get(c);
	}

	/**
	 * Walks the text span by span: each SPECIAL_TAG occurrence must be a start marker plus a
	 * letter, and the next occurrence must be an end marker with the same letter, so nested spans
	 * fail. Example: START_TAG+'m'+"ab"+END_TAG+'m' has length 10; the start is at 0, the letter
	 * at 3, the end at 6 with its letter at 9, start becomes 10, and the text passes.
	 */
	public static boolean isLegalTextWithTags(StringBuilder text) {
		int start = 0;
		int pos;
		int len = text.length();

		try {
			while (start < len) {
				pos = text.indexOf(SPECIAL_TAG, start);
				if (pos < 0) {
					return true;
				}

				// Needs room for the letter and at least one more character; empty content still
				// passes, because the end marker can begin right there.
				if (pos + START_TAG_LENGTH + 1 >= len) {
					return false;
				}

				if (text.charAt(pos + SPECIAL_TAG.length()) != '卐') {
					return false;
				}

				char tag = text.charAt(pos + START_TAG_LENGTH);
				start = pos + START_TAG_LENGTH + 1;

				pos = text.indexOf(SPECIAL_TAG, start);
				if (pos < 0
						|| pos + END_TAG_LENGTH + 1 > len
						|| text.charAt(pos + SPECIAL_TAG.length()) != '卍'
						|| tag != text.charAt(pos + END_TAG_LENGTH)) {
					return false;
				}

				start = pos + END_TAG_LENGTH + 1;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public Character getChar() {
		return tagMap.get(this);
	}

	public static String getCorrespondingMark(ParsedTextTag tag, boolean isStart) {
		if (isStart) {
			return markTable[tag.ordinal()][1];
		} else {
			return markTable[tag.ordinal()][0];
		}
	}

}
