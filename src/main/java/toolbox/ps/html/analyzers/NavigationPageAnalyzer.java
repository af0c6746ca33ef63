/*
 * Decides whether a parsed page is a navigation page by computing a weighted score from URL, title
 * and link-anchor features of an HtmlParseInfo. getNavScore reads the URL, the title and the text
 * segments, then combines the helper results into one number. analyze compares that number with
 * THRESHOLD and either marks the page NAVIGATE_PAGE or demotes an earlier NAVIGATE_PAGE to
 * NORMAL_PAGE. Because the score also reads the page type already set on the info, the result
 * depends on analyzers that ran earlier.
 */
package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class NavigationPageAnalyzer implements IAnalyzer {
    /**
     * The comparison in analyze is strict, so a score of exactly 0.9 does not make a navigation
     * page.
     */
    private static final double THRESHOLD = 0.9; // Threshold

    // If someone edits this classifier, he or she should consider to alter the
    // threshold.
    private static final Pattern TITLE_FRONTPAGE = Pattern
            .compile("首页|主页");

    /**
     * Matched only against the first part of the title, while TITLE_FRONTPAGE and ANCHOR_LIST_HINT
     * are matched against the whole title.
     */
    private static final Pattern TITLE_HINT = Pattern
            .compile("频道|榜单|博客|论坛|大全|社区|搜索|剧场|列表|专区|全集|排行榜|热点");

    private static final Pattern URL_NAV_STRONG_HINT = Pattern.compile(
            "index", Pattern.CASE_INSENSITIVE);

    private static final Pattern URL_NAV_WEAK_HINT = Pattern.compile(
            "list|series|search|default", Pattern.CASE_INSENSITIVE);

    private static final Pattern URL_THEME_HINT = Pattern.compile(
            "detail|thread|slide|feedback", Pattern.CASE_INSENSITIVE);

    private static final Pattern ANCHOR_STRONG_HINT = Pattern
            .compile("阅读更多|阅读全文|查看全文|详细内容");

    private static final Pattern ANCHOR_WEAK_HINT = Pattern
            .compile("\\b[\\[【]*更多[\\]】»]*\\b|\\b[\\[【]*详细[\\]】»]*\\b|\\b[\\[【]*全文[\\]】»]*\\b|播放|评价");

    /**
     * Matches chapter or episode markers such as "第3集" or "第十二章". Many of them in anchors raise
     * the score, but one in the title lowers it.
     */
    private static final Pattern ANCHOR_LIST_HINT = Pattern
            .compile("第[0123456789零一二三四五六七八九十]+[章集篇]");

    /**
     * The bracket and punctuation class means a single question mark or book-title bracket in the
     * main title subtracts 0.3.
     */
    private static Pattern TITLE_THEME_HINT = Pattern
            .compile("图文|视频|图片|组图|游戏|下载|电影|案例|评论|档案|比赛|新闻|[?？“：”！【】\\[\\]《》\\(\\)]");

    /**
     * Get the navigation score as a weighted sum of url, title and anchor
     * features. A higher score means the page is more likely a navigator page.
     */
    public static double getNavScore(HtmlParseInfo info) {
        String url = info.getUrl().toString();
        // The URL hint patterns run on the path only, so words in the host or query string never
        // count.
        String urlPathPart = info.getUrl().getPath();
        String title = info.getTitle();
        String mainTitle = getFirstPartOfTitle(title);
        String anchorText = getAnchorText(info);

        // The anchor ratio is used three times: directly, and again through contentListScore and
        // maintextScore.
        double anchorRatioScore = getAnchorRatio(info);

        // The score falls as the URL gets deeper: a bare host gives 1.0, and host plus two path
        // parts gives 1/3.
        double urlPartScore = 1.0 / getNumOfQueryParts(url);
        double urlFormScore = url.endsWith("/") ? 1 : 0;
        double urlNavStrongScore = URL_NAV_STRONG_HINT.matcher(urlPathPart)
                .find() ? 1 : 0;
        double urlNavWeakScore = URL_NAV_WEAK_HINT.matcher(urlPathPart).find() ? 1
                : 0;
        double urlThemeScore = URL_THEME_HINT.matcher(urlPathPart).find() ? -1
                : 0;

        double titleFrontPageScore = TITLE_FRONTPAGE.matcher(title).find() ? 1
                : 0;
        double titleHintScore = TITLE_HINT.matcher(mainTitle).find() ? 1 : 0;
        // Short titles score higher: a 12-character title gives 0.5, which adds 0.1 to the total.
        double titleLengthScore = title.length() == 0 ? 0 : 6.0
                / title.length();
        double anchorListScore = isListingPage(anchorText) ? 1 : 0;
        double anchorKeywordScore = getAnchorKeywordScore(anchorText) ? 1 : 0;
        double contentListScore = info.ifContentsListPage() ? anchorRatioScore
                : 0;
        // Reads the type set by earlier analyzers, so a page already marked as navigation starts
        // 0.2 ahead.
        double raw_score = (info.getPageType() == PageType.NAVIGATE_PAGE ? 1
                : 0);
        double maintextScore = hasMainText(info) ? anchorRatioScore : 0;

        double titleThemeHintScore = TITLE_THEME_HINT.matcher(mainTitle).find() ? -1
                : 0;
        double titleListHintScore = ANCHOR_LIST_HINT.matcher(title).find() ? -1
                : 0;
        
        double score = 0.5 * anchorRatioScore 
                + 1.0 * urlPartScore
                + 0.5 * urlFormScore + 0.8 * urlNavStrongScore
                + 0.9 * urlNavWeakScore + 0.8 * urlThemeScore
                + 0.8 * titleFrontPageScore + 1.0 * titleHintScore
                + 0.2 * titleLengthScore + 2.0 * anchorListScore
                + 1.5 * anchorKeywordScore + 0.5 * contentListScore
                + 0.2 * raw_score + 0.1 * maintextScore + 0.3
                * titleThemeHintScore + 0.6 * titleListHintScore;
        return score;
    }

    /** Get the first segment of the title split by |, _, /, - or whitespace */
    private static String getFirstPartOfTitle(String title) {
        // Separators are tried in this order, so for "a-b_c" the underscore wins and the result is
        // "a-b". A title that starts with its separator, or is only separators, yields an empty
        // first part.
        if (title.indexOf('|') == -1) {
            if (title.indexOf('_') == -1) {
                if ((title.indexOf('/') == -1)) {
                    if ((title.indexOf('-') == -1)) {
                        return title.split("\\s", -1)[0];
                    } else
                        return title.split("-", -1)[0];
                } else
                    return title.split("/", -1)[0];
            } else
                return title.split("_", -1)[0];
        } else
            return title.split("\\|", -1)[0];
    }

    /** Get the ratio of the char number of anchor denotes to the page */
    private static double getAnchorRatio(HtmlParseInfo info) {
        int num_of_anchors = 0;
        int num_of_total = 0;
        List<TextSegment> tss = info.getTextSegments();
        for (TextSegment ts : tss) {
            if (ts.getSegmentType() == SegmentType.COMMENT_TEXT
                    || ts.getSegmentType() == SegmentType.ADVERTISE_TEXT
                    || ts.getSegmentType() == SegmentType.NAVIGATION_TEXT
                    || ts.getSegmentType() == SegmentType.COPYRIGHT_TEXT)
                continue;
            List<ParsedLink> links = ts.getLinks();
            for (ParsedLink link : links) {
                num_of_anchors += link.getAnchor().length();
            }
            // Anchors count every character, but the total counts only non-whitespace characters,
            // so the ratio can go above 1.
            num_of_total += ts.getNumOfNonWhitespaceChars();
        }
        double ratio;
        // With no counted text, the ratio is the raw anchor character count, so a page made only
        // of links can score far above 1.
        if (num_of_total == 0)
            // in case that the counted text is empty
            ratio = num_of_anchors;
        else
            ratio = num_of_anchors / (num_of_total + 0.0);
        return ratio;
    }

    /**
     * Count the host and path parts of the url, ignoring the query string. For
     * example, http://www.site.example/news/index.html gives 3 and
     * http://www.site.example/ gives 1.
     */
    private static int getNumOfQueryParts(String url) {
        // The query string is cut off first, so its slashes never add parts.
        int index = url.indexOf('?');
        if (index != -1)
            url = url.substring(0, index);
        String[] parts = url.split("/");
        int length = parts.length;
        if (parts[length - 1].equals(""))
            return length - 3;
        else
            return length - 2;
    }

    /** Get the anchor text by concatenating the anchor text with '|' */
    private static String getAnchorText(HtmlParseInfo info) {
        List<TextSegment> tss = info.getTextSegments();
        StringBuilder sb = new StringBuilder();
        for (TextSegment ts : tss) {
            List<ParsedLink> links = ts.getLinks();
            for (ParsedLink link : links) {
                sb.append(link.getAnchor());
                sb.append('|');
            }
        }
        return sb.toString();

    };

    /**
     * A page is a listing when the anchors hold at least four chapter or episode markers, for
     * example "第1集|第2集|第3集|第4集|".
     */
    private static boolean isListingPage(String anchorString) {
        Matcher m = ANCHOR_LIST_HINT.matcher(anchorString);
        int n = 0;
        while (m.find()) {
            m.group();
            n++;
        }
        if (n >= 4) {
            return true;
        }
        return false;
    }

    /** Get anchor score. */
    private static boolean getAnchorKeywordScore(String anchorText) {
        Matcher matcher = ANCHOR_STRONG_HINT.matcher(anchorText);
        int n = 0;
        while (matcher.find()) {
            matcher.group();
            n++;
        }
        // Four strong phrases such as "阅读全文" are enough on their own.
        if (n >= 4)
            return true;
        // n is not reset, so weak hits add to the strong count. For example, 3 strong hits plus 11
        // weak hits give 14, which passes.
        matcher = ANCHOR_WEAK_HINT.matcher(anchorText);
        while (matcher.find()) {
            matcher.group();
            n++;
        }
        if (n > 13) // a little larger than others
            return true;
        return false;
    }

    /** Get whether the page has main text. */
    private static boolean hasMainText(HtmlParseInfo info) {
        // True as soon as any segment is MAIN_TEXT. The loop still visits every segment.
        List<TextSegment> tss = info.getTextSegments();
        boolean has_maintext = false;
        for (TextSegment ts : tss) {
            if (ts.getSegmentType() == SegmentType.MAIN_TEXT)
                has_maintext = true;
        }
        return has_maintext;
    }

    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
        double score = getNavScore(parseInfo);
        PageType type = parseInfo.getPageType();
        // At or below the threshold, only a NAVIGATE_PAGE is changed back. Every other page type
        // is left as it was.
        if (score > THRESHOLD) {
            parseInfo.setPageType(PageType.NAVIGATE_PAGE);
        } else if (type == PageType.NAVIGATE_PAGE) {
            parseInfo.setPageType(PageType.NORMAL_PAGE);
        }
    }
}
