/*
 * Picks one text segment before the page's main text as its subject, marks it SUBJECT and stores
 * its whitespace-filtered text in parseInfo. Forum, news and normal pages that have a title first
 * try the segment with the longest common run with the title. Unless that segment's HTML opens an
 * h1–h3 tag, a second search takes the plain-text segment with the highest average score. Both
 * searches depend on MAIN_TEXT marks set beforehand.
 */
package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.lang.ChnConstant;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.StringUtils;

public class SubjectAnalyzer implements IAnalyzer {
	
	/**
	 * Limit on a candidate's buffer length; three times it, 300, caps the non-whitespace
	 * characters the title search reads.
	 */
	private static final int MAX_SUBJECT_LEN = 100;
	
	/**
	 * Assigned at the start of analyze and read by getMainTextIndexAfter, so it must be set before
	 * that call.
	 */
	private List<TextSegment> segments;
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		segments = parseInfo.getTextSegments();
		// On pages with language code 0, 1, 3 or 4, candidates must contain a Chinese, Japanese or
		// Korean character.
		boolean isAsianPage = (parseInfo.getLanguage() == 0 || 
			parseInfo.getLanguage() == 1 ||
			parseInfo.getLanguage() == 3 ||
			parseInfo.getLanguage() == 4
			);
		int firstMainTextIndex = getMainTextIndexAfter(0);
		// With no MAIN_TEXT segment found, the scan limit falls back to 15, or to the last segment
		// of a shorter page; a page without segments has no subject. The search starts after
		// index 0, so a MAIN_TEXT segment at index 0 is never returned here.
		if (segments.isEmpty()) {
			return;
		}
		firstMainTextIndex = firstMainTextIndex < 0? Math.min(15, segments.size() - 1): firstMainTextIndex; 
		
		// 对于论坛、新闻和普通页面，在正文之前寻找与<title>最长公共子串最长（至少5个字符）的文本块作为标题，
		// 只有当该文本块位于<h1>-<h3>中时才直接采用。
		if ((parseInfo.getScopeType() == ScopeType.BBS_SCOPE || 
			parseInfo.getScopeType() == ScopeType.NEWS_SCOPE || 
			parseInfo.getScopeType() == ScopeType.NORMAL_SCOPE) &&
			parseInfo.getTitle().length() > 0) {
			String title = StringUtils.trim(parseInfo.getTitle(), " \n");
			int numOfNonWhitespaceChars = 0;
			int maxLcsLen = 0;
			int subjectLen = 0;
			int subjectIndex = -1;
			for (int i = 0; i < segments.size() && i < firstMainTextIndex; i++) {
				TextSegment segment = segments.get(i);
				if (segment.getSegmentType() == SegmentType.MAIN_TEXT || 
					segment.getSegmentType() == SegmentType.COPYRIGHT_TEXT) {
					break;
				}
				numOfNonWhitespaceChars += segment.getNumOfNonWhitespaceChars();
				if (numOfNonWhitespaceChars >= MAX_SUBJECT_LEN * 3) {
					break;
				}
				if (segment.getTextBuffer().length() < MAX_SUBJECT_LEN) {
					// A link segment counts only if it has at most one link and an h1–h3 opening
					// tag in its HTML.
					if (segment.getGuessType() == TextSegment.LINK_SEGMENT) {
						String html = segment.getHtmlSegment();
						if (html == null || segment.getLinks().size() > 1) {
							continue;
						}
						Pattern p = Pattern.compile("<h[1-3][^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
						Matcher m = p.matcher(html);
						if (!m.find()) {
							continue;
						}
					}
					String text = StringUtils.trim(segment.getTextBuffer(), " \n");
					if (text.length() >= 5 && 
						!hasSubjectStopWord(text) &&
						(!isAsianPage || hasAsianCharacters(text))
						) {
						// Keeps the highest lcs length; on a tie the shorter text wins.
						int lcsLen = StringUtils.lcs(title, text);
						if (lcsLen > maxLcsLen) {
							maxLcsLen = lcsLen;
							subjectLen = text.length();
							subjectIndex = i;
						} else if (lcsLen == maxLcsLen && subjectLen > text.length()) {
							subjectLen = text.length();
							subjectIndex = i;
						}
					}
				}
			}
			// The common run must be at least 5 and above 80% of the text: a 20-character text
			// needs 17, since 16 is not above 16.0.
			if (subjectIndex >= 0 && maxLcsLen >= 5 && maxLcsLen > subjectLen * 0.8) {
				TextSegment subjectSegment = segments.get(subjectIndex);
				// The mark stays even if no h1–h3 tag is found and the score search below picks
				// another segment.
				subjectSegment.setSegmentType(SegmentType.SUBJECT);
				String html = subjectSegment.getHtmlSegment();
				if (html != null) {
					Pattern p = Pattern.compile("<h[1-3][^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
					Matcher m = p.matcher(html);
					if (m.find()) {
						parseInfo.setSubject(StringUtils.filterWhitespaces(subjectSegment.getTextBuffer()));
						return;
					}
				}
			}
		}
		
		// 在第一个正文文本块以前的 25 个文本块中寻找 AvgScore 最大且至少大于正文块 AvgScore 1 分的文本块
		double mainTextAvgScore = segments.get(firstMainTextIndex).getAverageScore();
		// A later segment must score strictly higher, so ties keep the earlier one; it must also
		// beat the segment at firstMainTextIndex by more than 1.
		double maxAvgScore = 0;
		StringBuilder subject = null;
		int subjectIndex = -1;
		for (int i = 0; i < firstMainTextIndex; i++) { 
			TextSegment segment = segments.get(i);
			StringBuilder textBuffer = segment.getTextBuffer();
			if (segment.getGuessType() == TextSegment.TEXT_SEGMENT && 
				segment.getNumOfCombinedSegments() <= 1 &&
				(!isAsianPage || hasAsianCharacters(textBuffer))
				) {
				double avgScore = segment.getAverageScore();
				int numOfNonWhitespaceChars = segment.getNumOfNonWhitespaceChars();
				int numOfLetterChars = segment.getNumOfLetterChars();
				// The letter test needs more than floor(0.3 × non-whitespace chars) letters, or at
				// least 4; a 5-character text passes with 2 letters, since floor(1.5) is 1.
				if (avgScore > maxAvgScore &&
					avgScore > mainTextAvgScore + 1.0 &&
					numOfNonWhitespaceChars > 0 &&
					numOfNonWhitespaceChars <= 50 &&
					textBuffer.length() < MAX_SUBJECT_LEN &&
					(numOfLetterChars > (int) (numOfNonWhitespaceChars * 0.3) || numOfLetterChars >= 4)
					) {
					String text = segment.getText().trim();
					// Text that spans lines is rejected.
					if (text.indexOf('\n') < 0 && !hasSubjectStopWord(text)) {
						maxAvgScore = avgScore;
						subject = textBuffer;
						subjectIndex = i;
					}
				}
			}
		}
		if (subject == null) {
			// no subject
			return;
		}
		
		// 标题离第一个正文文本块太远时放弃
		if (firstMainTextIndex - subjectIndex > 25) {
			return;
		}
		
		segments.get(subjectIndex).setSegmentType(SegmentType.SUBJECT);
		parseInfo.setSubject(StringUtils.filterWhitespaces(subject));
	}

	/**
	 * 判断文本是否以":"结尾或包含不适合作为标题的词
	 */
	private boolean hasSubjectStopWord(String text) {
		// Flags an ASCII or full-width colon at the end, arrow or breadcrumb markers, any listed
		// word, or latest/recent together with a post or message word; texts under two characters
		// are never flagged.
		if (text.length() < 2) {
			return false;
		}
		if (text.charAt(text.length() - 1) == ':' || 
			text.charAt(text.length() - 1) == '：' ||
			text.contains("→") ||
			text.contains(">>") ||
			text.contains("»") ||
			text.contains("位置") ||
			text.contains("作者") || 
			text.contains("日期") ||
			text.contains("登录") ||
			text.contains("搜索") ||
			text.contains("在线") ||
			text.contains("评论") ||
			text.contains("导航") ||
			text.contains("链接") ||
			text.contains("版权") ||
			text.contains("提示") ||
			text.contains("错误") ||
			text.contains("出错") ||
			((text.contains("最新") || text.contains("最近")) && (text.contains("帖") || text.contains("贴") || text.contains("留言")))
			) {  
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first character ChnConstant calls Chinese, Japanese or Korean; empty text gives
	 * false.
	 */
	private boolean hasAsianCharacters(CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (ChnConstant.isChineseChar(c) ||
				ChnConstant.isJapaneseChar(c) ||
				ChnConstant.isKoreaChar(c)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the index of the first MAIN_TEXT segment after cur, or -1.
	 */
	private int getMainTextIndexAfter(int cur) {
		for (int i = cur+1; i < segments.size(); i++) {
			TextSegment segment = segments.get(i);
			if (segment.getSegmentType() == SegmentType.MAIN_TEXT) {
				return i;
			}
		}
		return -1;
	}

}
