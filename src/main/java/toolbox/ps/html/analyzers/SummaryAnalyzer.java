/*
 * Finds a summary paragraph just before, or at, the start of the main text. A static list of
 * patterns is built once from Chinese summary labels plus class/id attribute words. Each word is
 * compiled twice: for <p> tags at its full score, and for any tag at 80% of it. analyze finds the
 * first MAIN_TEXT segment and tries each pattern in list order against a few nearby segments. The
 * first HTML match becomes the summary, and its segment is retyped SUMMARY_TEXT.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.PatternItem;

public class SummaryAnalyzer implements IAnalyzer {
	
	/**
	 * A word matches only as a whole class or id token, with at most one other word on each side,
	 * e.g. class="art summary".
	 */
	private static final PatternItem.RegexItem[] SUMMARY_ATTRIBUTE_REGEX = new PatternItem.RegexItem[] {
		new PatternItem.RegexItem("summary", 99), new PatternItem.RegexItem("Introduction", 80), new PatternItem.RegexItem("abstract", 75), new PatternItem.RegexItem("excerpt", 73), new PatternItem.RegexItem("digest", 73), new PatternItem.RegexItem("quote", 70),
		new PatternItem.RegexItem("intro", 65), new PatternItem.RegexItem("desc", 62), new PatternItem.RegexItem("daoyu", 62), new PatternItem.RegexItem("daodu", 62), new PatternItem.RegexItem("zhaiYao", 62), new PatternItem.RegexItem("note", 61), new PatternItem.RegexItem("summ", 60), 
		new PatternItem.RegexItem("guide", 58), new PatternItem.RegexItem("abouts", 50),
	};

	/**
	 * Labels allow whitespace between characters and an optional colon, so 摘 要： also matches.
	 */
	private static final PatternItem.RegexItem[] SUMMARY_KEYWORD_REGEX = new PatternItem.RegexItem[] {
		new PatternItem.RegexItem("摘\\s*要\\s*[:|：]?", 100), new PatternItem.RegexItem("核\\s*心\\s*提\\s*示\\s*[:|：]?", 98), new PatternItem.RegexItem("导\\s*语\\s*[:|：]?", 97), new PatternItem.RegexItem("引\\s*言\\s*[:|：]?", 92), 
		new PatternItem.RegexItem("提\\s*要\\s*[:|：]?", 91), new PatternItem.RegexItem("导\\s*读\\s*[:|：]?", 90), new PatternItem.RegexItem("编\\s*者\\s*按\\s*[:|：]?", 90), new PatternItem.RegexItem("文\\s*章\\s*要\\s*点\\s*[:|：]?", 88),
	};
	
	/**
	 * The static block fills this list and sorts it with PatternItem's ordering, which decides the
	 * pattern analyze tries first.
	 */
	private static List<PatternItem> SUMMARY_PATTERN_ITEMS = new ArrayList<PatternItem>(SUMMARY_ATTRIBUTE_REGEX.length);
	
	static {
		for (int i = 0; i < SUMMARY_KEYWORD_REGEX.length; i++) {
			String regex = SUMMARY_KEYWORD_REGEX[i].regex;
			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			SUMMARY_PATTERN_ITEMS.add(new PatternItem(SUMMARY_KEYWORD_REGEX[i], p));
		}
		for (int i = 0; i < SUMMARY_ATTRIBUTE_REGEX.length; i++) {
			String regex = SUMMARY_ATTRIBUTE_REGEX[i].regex;
			// \s+ after p keeps tags such as <pre> out of the <p> form.
			Pattern p = Pattern.compile("<p\\s+[^>]*(class|id)\\s*=\\s*['\"](\\w+\\s+)?(" + regex
					+ ")(\\s+\\w+)?['\"][^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			SUMMARY_PATTERN_ITEMS.add(new PatternItem(SUMMARY_ATTRIBUTE_REGEX[i], p));
			// The any-tag form scores 0.8 of the word's score, e.g. summary's 99 becomes 79.2.
			PatternItem.RegexItem item = new PatternItem.RegexItem(SUMMARY_ATTRIBUTE_REGEX[i].getRegex(),
					SUMMARY_ATTRIBUTE_REGEX[i].getScore() * 0.8);
			p = Pattern.compile("<\\w+[^>]*\\s+(class|id)\\s*=\\s*['\"](\\w+\\s+)?(" + regex
					+ ")(\\s+\\w+)?['\"][^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			SUMMARY_PATTERN_ITEMS.add(new PatternItem(item, p));
		}
		Collections.sort(SUMMARY_PATTERN_ITEMS);
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		List<TextSegment> segments = parseInfo.getTextSegments();
		if (segments == null) {
			return;
		}
		
		int firstMainIndex = -1; // 首个正文段
		int mainTextSegmentCount = 0;
		int subjectIndex = -1;
		
		// The scan stops at the second MAIN_TEXT segment, so subjectIndex is the last SUBJECT seen
		// up to there.
		for (int i = 0; i < segments.size(); i++) {
			TextSegment segment = segments.get(i);
			if (segment.getSegmentType() == SegmentType.SUBJECT) {
				subjectIndex = i;
			}
			if (segment.getSegmentType() == SegmentType.MAIN_TEXT) {
				if (firstMainIndex == -1) {
					firstMainIndex = i;
				}
				mainTextSegmentCount++;
				if (mainTextSegmentCount > 1) {
					break;
				}
			}
		}
		
		if (firstMainIndex == -1) {
			return;
		}
		
		// The lower bound is exclusive and at least firstMainIndex - 2; a subject nearer the main
		// text raises it.
		int minIndex = subjectIndex != -1? subjectIndex: 0; 
		minIndex = (minIndex < firstMainIndex - 2)? (firstMainIndex - 2): minIndex; // XXX: 这里目前只考虑紧接正文分段的情况
		// Each pattern is tried on every candidate segment before the next pattern, so pattern
		// order outranks position.
		for (int j = 0; j < SUMMARY_PATTERN_ITEMS.size(); j++) {
			Pattern p = SUMMARY_PATTERN_ITEMS.get(j).getPattern();
			// With the first main segment at 10 and a second one, segments 10 and 9 are tried;
			// with only one, just 9.
			int start = mainTextSegmentCount > 1? firstMainIndex: firstMainIndex - 1;
			start = start < 0? 0: start;
			for (int i = start; i > minIndex; i--) {
				TextSegment segment = segments.get(i);
				// Only main or normal text with at most 300 non-whitespace characters and
				// non-blank HTML is tried; the whole segment HTML becomes the summary.
				if ((segment.getSegmentType() == SegmentType.MAIN_TEXT || segment.getSegmentType() == SegmentType.NORMAL_TEXT) &&
					segment.getNumOfNonWhitespaceChars() <= 300
					) {
					String html = segment.getHtmlSegment();
					if (StringUtils.isBlank(html)) {
						continue;
					}
					Matcher m = p.matcher(html);
					if (m.find()) {
						parseInfo.setSummary(html);
						segment.setSegmentType(SegmentType.SUMMARY_TEXT);
						return;
					}
				}
			}
		}
	}

}
