/*
 * Static text helpers in three groups: whitespace and case handling on char buffers and builders,
 * similarity measures built on a longest-common-subsequence length, and null-tolerant or
 * character-ignoring equality checks. The methods share no state. similarity builds on lcs,
 * equalsIgnore builds on trim, and similarityUrl uses similarityChar to compare URL path segments.
 */
package toolbox.ps.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	public static final String whitespaceQuick = "";

	public static boolean isWhitespaceQuick(char c) {
		// Accepts the ASCII controls tab through carriage return, the separators 0x1C-0x1F, space,
		// no-break space 0xA0 and ideographic space 0x3000.
		return (c >= 0x0009 && c <= 0x000D) || (c >= 0x001C && c <= 0x0020) || c == 0x00A0 || c == 0x3000;
	}

	/**
	 * Only ASCII A-Z is lowered; other characters are copied unchanged, so the result always has
	 * the source's length.
	 */
	public static StringBuilder toLowerCaseQuick(CharSequence source) {
		int len = source.length();
		StringBuilder dest = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			char c = source.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				c = (char) (c + 'a' - 'A');
			}
			dest.append(c);
		}
		return dest;
	}

	public static boolean hasNonWhitespace(CharSequence seq) {
		return hasNonWhitespace(seq, 0, seq.length());
	}

	public static boolean hasNonWhitespace(CharSequence seq, int from, int to) {
		for (int i = from; i < to; i++) {
			char c = seq.charAt(i);
			if (!Character.isWhitespace(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Edits buf in place, turning every ISO control char into a space except tab, LF, VT, FF and
	 * CR; begin+count must not pass the array end.
	 */
	public static void controlToSpace(char[] buf, int begin, int count) {
		for (int i = begin; i < begin + count; ++i) {
			if (Character.isISOControl(buf[i]) && (buf[i] < 0x0009 || buf[i] > 0x000D)) {
				buf[i] = ' ';
			}
		}
	}

	/**
	 * Appends cat to buffer, adding a single space only when neither the end of buffer nor the
	 * start of cat is already whitespace. For example, "ab" + "cd" gives "ab cd", while "ab " +
	 * "cd" gives "ab cd" with no extra space.
	 */
	public static void catenate(StringBuilder buffer, StringBuilder cat) {
		if (cat.length() == 0) {
			return;
		}
		if (buffer.length() == 0) {
			buffer.append(cat);
			return;
		}
		if (Character.isWhitespace(buffer.charAt(buffer.length() - 1)) || Character.isWhitespace(cat.charAt(0))) {
			buffer.append(cat);
		} else {
			buffer.append(' ').append(cat);
		}
	}

	public static String filterWhitespaces(CharSequence seq) {
		StringBuilder sb = new StringBuilder();
		// Starting as true drops leading whitespace. Each run of whitespace becomes one space, and
		// the trailing space is removed below, so "  a \n b " gives "a b".
		boolean isPrevCharWhiteSpace = true;
		for (int i = 0; i < seq.length(); i++) {
			char c = seq.charAt(i);
			if (Character.isWhitespace(c)) {
				if (!isPrevCharWhiteSpace) {
					sb.append(' ');
					isPrevCharWhiteSpace = true;
				}
			} else {
				sb.append(c);
				isPrevCharWhiteSpace = false;
			}
		}
		int len = sb.length();
		if (len > 0 && sb.charAt(len - 1) == ' ') {
			sb.deleteCharAt(len - 1);
		}
		return sb.toString();
	}
	
	/**
	 * Drops blank lines, which may contain only whitespace. Leading blank lines are removed and
	 * each run of blank lines after content shrinks to one empty line. Example: "\n\na\n\n\nb"
	 * gives "a\n\nb". A null input returns an empty string.
	 */
	public static String filterBlankLines(CharSequence seq) {
		if (seq == null) {
			return "";
		}
		boolean isPrevLineBlank = true;
		boolean isLineBlank = true;
		int start = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < seq.length(); i++) {
			char c= seq.charAt(i);
			if (Character.isWhitespace(c)) {
				if (c == '\n') {
					if (!isLineBlank) {
						sb.append(seq, start, i + 1);
					} else {
						if (!isPrevLineBlank) {
							sb.append('\n');
						}
					}
					isPrevLineBlank = isLineBlank;
					isLineBlank = true;
					start = i + 1;
				}
			} else {
				isLineBlank = false;
			}
		}
		// Handles a final line with no newline, which the loop never flushes.
		if (seq.length() > 0 && seq.charAt(seq.length() - 1) != '\n') {
			if (!isLineBlank) {
				sb.append(seq, start, seq.length());
			}
		}
		return sb.toString();
	}

	/**
	 * Removes every occurrence of any char in remove, anywhere in seq, not only at the ends. Each
	 * kept run between removed chars is copied as a block.
	 */
	public static String trim(CharSequence seq, String remove) {
		StringBuilder sb = new StringBuilder(seq.length());
		int start = 0;
		for (int i = 0; i < seq.length(); i++) {
			char c = seq.charAt(i);
			if (remove.indexOf(c) >= 0) {
				if (i > start) {
					sb.append(seq, start, i);
				}
				start = i + 1;
			}
		}
		sb.append(seq, start, seq.length());
		return sb.toString();
	}

	/**
	 * Length of the longest common subsequence using only two rolling rows of the DP table; cur
	 * flips between rows 0 and 1. Example: "abcd" and "acbd" give 3.
	 */
	public static int lcs(CharSequence seq1, CharSequence seq2) {
		if (seq1 == null || seq1 == "" || seq2 == null || seq2 == "") {
			return 0;
		}
		int len1 = seq1.length();
		int len2 = seq2.length();
		int table[][] = new int[2][len2 + 1];
		for (int i = 0; i <= len2; ++i) {
			table[0][i] = 0;
		}
		table[1][0] = 0;
		int cur = 0;
		for (int i = 1; i <= len1; ++i) {
			cur = (cur + 1) % 2;
			for (int j = 1; j <= len2; ++j) {
				if (seq1.charAt(i - 1) == seq2.charAt(j - 1)) {
					table[cur][j] = table[(cur + 1) % 2][j - 1] + 1;
				} else {
					table[cur][j] = Math.max(table[(cur + 1) % 2][j], table[cur][j - 1]);
				}
			}
		}
		return table[cur][len2];
	}

	/**
	 * Same result as lcs but keeps the full (len1+1)x(len2+1) table, so memory grows with the
	 * product of the lengths.
	 */
	public static int lcs2(CharSequence seq1, CharSequence seq2) {
		if (seq1 == null || seq1 == "" || seq2 == null || seq2 == "") {
			return 0;
		}
		int len1 = seq1.length();
		int len2 = seq2.length();
		int table[][] = new int[len1 + 1][len2 + 1];
		for (int i = 0; i <= len1; ++i) {
			table[i][0] = 0;
		}
		for (int j = 0; j <= len2; ++j) {
			table[0][j] = 0;
		}
		for (int i = 1; i <= len1; ++i) {
			for (int j = 1; j <= len2; ++j) {
				if (seq1.charAt(i - 1) == seq2.charAt(j - 1)) {
					table[i][j] = table[i - 1][j - 1] + 1;
				} else {
					table[i][j] = Math.max(table[i - 1][j], table[i][j - 1]);
				}
			}
		}
		return table[len1][len2];
	}

	/**
	 * LCS length divided by the longer length, so "abc" vs "abd" gives 2/3. Null counts as length
	 * 0, and it returns 0 when both lengths are 0.
	 */
	public static double similarity(CharSequence seq1, CharSequence seq2) {
		int lcsLen = lcs(seq1, seq2);
		int maxLen = Math.max(seq1 == null ? 0 : seq1.length(), seq2 == null ? 0 : seq2.length());
		return maxLen == 0 ? 0 : (double) lcsLen / (double) maxLen;
	}

	public static boolean similarityUrl(String url1, String url2) {
		if (url1 == null || url2 == null) {
			return false;
		} else {
			url1 = url1.replaceAll("", "").trim();
			url2 = url2.replaceAll("", "").trim();
			Pattern p = Pattern.compile("", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(url1);
			if (m.find()) {
				String host = m.group();
				if (url2.indexOf(host) == 0) {
					int len = host.length();
					// URLs whose lengths differ by more than 4 are never treated as similar.
					if (Math.abs(url1.length() - url2.length()) > 4) {
						return false;
					}
					int size = Math.min(url1.length(), url2.length());
					if (len == size) {
						return false;
					} else {
						String[] s1 = url1.substring(host.length()).split("");
						String[] s2 = url2.substring(host.length()).split("");
						if (s1.length != s2.length) {
							return false;
						}
						if (s1.length < 2) {
							return true;
						}
						int count = 0;
						// Counts matching segments from the start, stopping at the first pair that
						// differs in length or has a char pair that fails similarityChar; later
						// segments are not checked.
						segments: for (int i = 0; i < s1.length; i++) {
							String ss1 = s1[i];
							String ss2 = s2[i];
							if (ss1.length() != ss2.length()) {
								break;
							}
							for (int j = 0; j < ss1.length(); j++) {
								if (!similarityChar(ss1.charAt(j), ss2.charAt(j))) {
									break segments;
								}
							}
							count++;
						}
						// One mismatching tail segment is tolerated. With 4 segments, a first
						// mismatch at index 3 gives count 3 and true, while a mismatch at index 2
						// gives count 2 and false.
						if (s1.length - count >= 2) {
							return false;
						} else {
							return true;
						}
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Chars match if they are equal, both digits, or both letters, so '3' matches '7' and 'a'
	 * matches 'Z'.
	 */
	private static boolean similarityChar(char c1, char c2) {
		if (c1 == c2) {
			return true;
		} else if (Character.isDigit(c1) && Character.isDigit(c2)) {
			return true;
		} else if (Character.isLetter(c1) && Character.isLetter(c2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Strips every char listed in ignore from both sequences, then compares the results exactly.
	 */
	public static boolean equalsIgnore(CharSequence seq1, CharSequence seq2, String ignore) {
		String s1 = trim(seq1, ignore);
		String s2 = trim(seq2, ignore);
		return s1.equals(s2);
	}

	public static boolean equalsIgnoreWhitespaceQuick(CharSequence seq1, CharSequence seq2) {
		return equalsIgnore(seq1, seq2, StringUtils.whitespaceQuick);
	}

	public static boolean nullableEquals(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		} else {
			return s2 != null && s1.equals(s2);
		}
	}

	public static boolean nullableEqualsIgnoreCase(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		} else {
			return s2 != null && s1.equalsIgnoreCase(s2);
		}
	}

	/**
	 * Splits only on space, tab, CR and LF. The Set removes duplicate tokens and does not keep
	 * their order. Setting start to end + 1 skips the separator that ended the token.
	 */
	public static Set<String> splitStringByWhitespace(String s) {
		Set<String> set = new HashSet<String>();
		int start = 0, end = 0;
		int len = s.length();
		while (start < len) {
			for (; start < len; ++start) {
				char ch = s.charAt(start);
				if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
					break;
				}
			}
			if (start < len) {
				for (end = start + 1; end < len; ++end) {
					char ch = s.charAt(end);
					if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
						break;
					}
				}
				if (end > start) {
					set.add(s.substring(start, end));
				}
				start = end + 1;
			}
		}
		return set;
	}

}
