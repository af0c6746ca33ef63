/*
 * A URL pattern searcher that turns each word's '*' wildcards into regex text and combines all
 * words into one compiled Pattern. compile must succeed before search does anything. search
 * reports each match to the handler inherited from AbstractPatternSearcher.
 */
package toolbox.ps.utils;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.text.patternsearch.AbstractPatternSearcher;

public class UrlWildcardSearcher extends AbstractPatternSearcher {

	private Pattern pattern;

	@Override
	public boolean compile(Set<String> words, Object... params) {
		// An empty word set leaves any previously compiled pattern in place and reports failure.
		if (words.size() <= 0) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (String word : words) {
			sb.append(wildcardUrlToRegex(word)).append("");
		}
		// Removes the last character of the combined text.
		sb.deleteCharAt(sb.length() - 1);
		pattern = Pattern.compile("" + sb.toString() + "");
		return true;
	}

	@Override
	public void search(String text) {
		if (pattern == null) {
			return;
		}
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// The handler's return value decides whether scanning continues; false stops at the
			// current match.
			if (!handler.foundAt(matcher.start(), matcher.group())) {
				return;
			}
		}
	}

	/**
	 * A '*' is converted differently as the first char, the last char, a middle char, or a whole
	 * one-char word. Every other char is appended as it is.
	 */
	private String wildcardUrlToRegex(String url) {
		StringBuilder sb = new StringBuilder();
		int len = url.length();
		if (len <= 0) {
			sb.append("");
		} else if (len == 1) {
			if (url.charAt(0) == '*') {
				sb.append("");
			} else {
				sb.append("").append(url).append("");
			}
		} else {
			sb.append("");
			for (int i = 0; i < len; i++) {
				char c = url.charAt(i);
				if (i == 0) {
					if (c == '*') {
						sb.append("");
					} else {
						sb.append("").append(c);
					}
				} else if (i == len - 1) {
					if (c == '*') {
						sb.append("");
					} else {
						sb.append(c).append("");
					}
				} else {
					if (c == '*') {
						sb.append("");
					} else {
						sb.append(c);
					}
				}
			}
			sb.append("");
		}
		return sb.toString();
	}

}
