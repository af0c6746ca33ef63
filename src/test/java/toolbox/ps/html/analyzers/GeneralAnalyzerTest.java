/*
 * Tests of HtmlParser's analyzer chains. Each test turns a page into UTF-8 bytes through parse()
 * and checks the HtmlParseInfo that comes back: segment types, scope, page type, layout and the
 * extracted subject, source, time, summary, content and next pages. A page is either a resource
 * under general/ or a small document built by page(). Several tests run two or three pages through
 * one parser instance. Those tests expect nothing from the earlier page (extracts, pooled segment
 * flags, layout) to show up in the results of the later one.
 */
package toolbox.ps.html.analyzers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LayoutType;
import toolbox.ps.html.commons.PageNumberInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

/**
 * The analyzer chains of HtmlParser (GeneralAnalyzer, and EnhancedGeneralAnalyzer for
 * HtmlParser(true)) run over small pages made for each analyzer.
 */
public class GeneralAnalyzerTest {

	/**
	 * URL used for every parse of article.html. The next-page links expected in
	 * newsArticleExtracts are this path with _2 and _3 inserted before .html.
	 */
	private static final String ARTICLE_URL = "http://news.example.com/2013/05/bridge.html";

	/**
	 * A block of prose with no links, used as the main-text block of built pages. The shorter
	 * blocks around it are what sourceOfPageWithoutSubjectAfterArticle and
	 * mainContentOfPageAfterImagePage actually examine.
	 */
	private static final String MAIN_TEXT = "夜幕降临，江边的灯光次第亮起，倒映在平静的江面上，宛如一条流动的彩带。"
			+ "沿江步道上游人如织，有人驻足拍照，有人悠闲散步，还有孩子们在草坪上追逐嬉戏。"
			+ "远处的大桥被灯光勾勒出优美的轮廓，与两岸的高楼交相辉映，构成了一幅美丽的城市夜景图。"
			+ "不少市民专程从城市另一端赶来，只为一睹这难得的美景，大家纷纷表示，家乡的变化实在太大了。";

	/**
	 * Reads general/<name> from the class path next to this class and decodes it as UTF-8.
	 * getResourceAsStream returns null for a missing name, so the first read then throws
	 * NullPointerException.
	 */
	private static String resource(String name) throws Exception {
		InputStream in = GeneralAnalyzerTest.class.getResourceAsStream("general/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read returns -1 at end of stream, which ends the loop. It returns 0 only for an empty
		// buffer, which this 4096-byte buffer never is.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Title and body are inserted as given, without escaping. The meta tag declares utf-8, which
	 * matches the bytes parse() produces.
	 */
	private static String page(String title, String body) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/**
	 * Encodes the page as UTF-8, parses the whole buffer from offset 0 and returns what the parser
	 * reports afterwards. With a reused parser, this is the info that must be free of the earlier
	 * page.
	 */
	private static HtmlParseInfo parse(HtmlParser parser, String url, String html) throws Exception {
		byte[] buf = html.getBytes("UTF-8");
		parser.parse(new ParseArgs(url, buf, 0, buf.length));
		return parser.getParseInfo();
	}

	/** The type of the first segment whose text holds the given words. */
	private static SegmentType typeOf(HtmlParseInfo info, String words) {
		for (TextSegment segment : info.getTextSegments()) {
			if (segment.getText().contains(words)) {
				return segment.getSegmentType();
			}
		}
		// Throwing here, instead of returning null, fails the test with the missing word named
		// rather than with a mismatch against null.
		throw new AssertionError("no segment holds " + words);
	}

	@Test
	public void newsArticleSegmentTypes() throws Exception {
		HtmlParseInfo info = parse(new HtmlParser(), ARTICLE_URL, resource("article.html"));
		// 0 is the language value expected for this Chinese page. scopesFromUrlAndTitle expects 2
		// for English text.
		assertEquals(0, info.getLanguage());
		assertEquals(ScopeType.NORMAL_SCOPE, info.getScopeType());
		// Each word is picked to occur first in the block whose type is checked, since typeOf
		// stops at the first match.
		assertEquals(SegmentType.NAVIGATION_TEXT, typeOf(info, "体育"));
		assertEquals(SegmentType.SUBJECT, typeOf(info, "长江大桥今日正式通车"));
		assertEquals(SegmentType.SUMMARY_TEXT, typeOf(info, "导语"));
		assertEquals(SegmentType.MAIN_TEXT, typeOf(info, "本报讯"));
		assertEquals(SegmentType.LINK_TEXT, typeOf(info, "下一页"));
		assertEquals(SegmentType.COMMENT_TEXT, typeOf(info, "网友评论"));
		assertEquals(SegmentType.COPYRIGHT_TEXT, typeOf(info, "版权所有"));
		// the trail "首页 > 新闻 > 正文" makes it a theme page
		assertEquals(PageType.THEME_PAGE, info.getPageType());
	}

	@Test
	public void newsArticleExtracts() throws Exception {
		HtmlParseInfo info = parse(new HtmlParser(), ARTICLE_URL, resource("article.html"));
		assertEquals("长江大桥今日正式通车", info.getSubject());
		assertEquals("新华社", info.getSource());
		assertEquals("2013-05-06 10:20",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(info.getPubTime()));
		// The summary is expected as HTML, with the start tag of its paragraph kept.
		assertTrue(info.getSummary(), info.getSummary().contains("<p class=\"summary\">"));
		String content = info.getMainContent();
		assertTrue(content, content.contains("本报讯") && content.contains("据介绍"));
		// Main content must leave out the summary block and the other named block, even though
		// both sit near the body text.
		assertFalse(content, content.contains("导语") || content.contains("张三"));
		assertTrue(info.ifExistPageNumberIndex());
		List<PageNumberInfo> next = info.getNextPageInfo();
		// Expected in link order, with page numbers 2 and 3 matching the _2 and _3 URL suffixes.
		assertEquals(2, next.size());
		assertEquals("http://news.example.com/2013/05/bridge_2.html", next.get(0).getUrl());
		assertEquals(2, next.get(0).getPageNum());
		assertEquals("http://news.example.com/2013/05/bridge_3.html", next.get(1).getUrl());
		assertEquals(3, next.get(1).getPageNum());
	}

	@Test
	public void scopesFromUrlAndTitle() throws Exception {
		// One parser for every call, so each scope must come from that call's own URL and title
		// alone.
		HtmlParser parser = new HtmlParser();
		String html = page("Weekend photos", "<p>We went to the river and took some pictures of the bridge.</p>");
		HtmlParseInfo info = parse(parser, "http://www.example.com/photos/1.html", html);
		assertEquals(2, info.getLanguage());
		assertEquals(ScopeType.NORMAL_SCOPE, info.getScopeType());
		// The body is the same each time and only the URL changes, so these scopes come from the
		// URL path or host.
		assertEquals(ScopeType.BBS_SCOPE,
				parse(parser, "http://www.example.com/viewthread.php?tid=1", html).getScopeType());
		assertEquals(ScopeType.BLOG_SCOPE,
				parse(parser, "http://www.example.com/blog/1.html", html).getScopeType());
		// This URL has no forum pattern; the forum word is in the title instead.
		assertEquals(ScopeType.BBS_SCOPE, parse(parser, "http://www.example.com/t/1.html",
				page("摄影论坛", "<p>We went to the river.</p>")).getScopeType());
		assertEquals(ScopeType.INDIVIDUAL_INFORMATION_SCOPE,
				parse(parser, "http://someone.blog.163.com/", html).getScopeType());
		assertEquals(ScopeType.NEWS_SPECIAL_SCOPE,
				parse(parser, "http://news.sina.com.cn/z/olympic/", html).getScopeType());
	}

	@Test
	public void advertisingAndSpamLinkBlocks() throws Exception {
		StringBuilder spam = new StringBuilder("<div>");
		for (int i = 0; i < 30; i++) {
			spam.append("<a href=\"http://www.site").append(i % 5).append(".com/p").append(i)
					.append(".html\">游戏").append(i).append("</a> ");
		}
		spam.append("</div>");
		// Three links to different site roots after a friend-link label. This block is expected to
		// be typed as advertising, not as spam links like the 30-link block.
		String adv = "<div>友情链接：<a href=\"http://www.a.com/\">甲网</a> "
				+ "<a href=\"http://www.b.com/\">乙网</a> <a href=\"http://www.c.com/\">丙网</a></div>";
		HtmlParseInfo info = parse(new HtmlParser(), "http://www.example.com/", page("示例", spam + adv));
		// 游戏1 is found first in its own anchor, because it precedes 游戏10 to 游戏19 in the block.
		assertEquals(SegmentType.SPAMLINK_TEXT, typeOf(info, "游戏1"));
		assertEquals(SegmentType.ADVERTISE_TEXT, typeOf(info, "甲网"));

		// a friend-link page: 40 site roots, written without the trailing slash
		StringBuilder friends = new StringBuilder("<div>");
		for (int i = 0; i < 40; i++) {
			friends.append("<a href=\"http://www.site").append(i).append(".com\">站").append(i).append("</a> ");
		}
		info = parse(new HtmlParser(), "http://www.example.com/links.html", page("示例", friends + "</div>"));
		assertEquals(SegmentType.SPAMLINK_TEXT, typeOf(info, "站1"));
	}

	@Test
	public void videoAndImagePage() throws Exception {
		// media.html is expected to hold both a video and exactly one image that counts as a page
		// image.
		HtmlParseInfo info = parse(new HtmlParser(), "http://photo.example.com/night.html", resource("media.html"));
		assertTrue(info.ifVideoPage());
		assertTrue(info.ifImagePage());
		assertEquals(1, info.getPageImageInfos().size());
		assertEquals("http://photo.example.com/pic/night_640x480.jpg",
				info.getPageImageInfos().get(0).getImage().getAttributes().getProperty("src"));
		assertEquals("人民网", info.getSource());
		// the large image before the main text joins the main content, the source line does not
		String content = info.getMainContent();
		assertTrue(content, content.contains("night_640x480.jpg") && content.contains("夜幕降临"));
		assertFalse(content, content.contains("人民网"));
	}

	@Test
	public void enhancedChainArticle() throws Exception {
		// HtmlParser(true) runs the enhanced chain. Its layout for the article is expected to be
		// TEXT.
		HtmlParseInfo info = parse(new HtmlParser(true), ARTICLE_URL, resource("article.html"));
		assertEquals(SegmentType.MAIN_TEXT, typeOf(info, "本报讯"));
		assertEquals(LayoutType.TEXT, info.getLayoutType());
		assertTrue(info.getMainContent(), info.getMainContent().contains("据介绍"));
	}

	/**
	 * The photo fallback of the enhanced chain must still run after a page with main text, and the
	 * photo layout must not stay on the next article.
	 */
	@Test
	public void enhancedPhotoPageAfterArticle() throws Exception {
		HtmlParser parser = new HtmlParser(true);
		String article = resource("article.html");
		parse(parser, ARTICLE_URL, article);
		HtmlParseInfo info = parse(parser, "http://photo.example.com/1.html",
				page("江景", "<div><img src=\"/pic/river.jpg\" width=\"640\" height=\"480\"></div>"));
		assertEquals(LayoutType.PHOTO, info.getLayoutType());
		// The body is a single div with one large image, and that segment is expected to be typed
		// as main text.
		assertEquals(SegmentType.MAIN_TEXT, info.getTextSegments().get(0).getSegmentType());
		info = parse(parser, ARTICLE_URL, article);
		// Parsing the article again must switch the layout back to TEXT.
		assertEquals(LayoutType.TEXT, info.getLayoutType());
		assertNotNull(info.getMainContent());
	}

	@Test
	public void resultsOfPreviousPageAreCleared() throws Exception {
		// After a full article, a page with one short paragraph must report null for every extract
		// instead of the article's values.
		HtmlParser parser = new HtmlParser();
		parse(parser, ARTICLE_URL, resource("article.html"));
		HtmlParseInfo info = parse(parser, "http://www.example.com/", page("示例", "<p>你好</p>"));
		assertNull(info.getMainContent());
		assertNull(info.getSummary());
		assertNull(info.getSource());
		assertNull(info.getPubTime());
		// null, not an empty list, is expected when a page has no next pages.
		assertNull(info.getNextPageInfo());
	}

	/**
	 * A source given by the class of the block right after the heading. Needs
	 * TextHtmlTextHandler to write a div's start tag into the segment the div opens.
	 */
	@Test
	public void sourceOfPageWithoutSubjectAfterArticle() throws Exception {
		HtmlParser parser = new HtmlParser();
		// The article is parsed first, so the later page with an empty title is handled right
		// after a page that has a subject.
		parse(parser, ARTICLE_URL, resource("article.html"));
		HtmlParseInfo info = parse(parser, "http://www.example.com/a.html",
				page("", "<div>来源：人民网</div><div>" + MAIN_TEXT + "</div>"));
		assertEquals("人民网", info.getSource());
		// the source inside nested tags, one closing right before the next opens
		info = parse(parser, "http://www.example.com/a.html",
				page("", "<div>来源：<b><a href=\"/\">人民网</a></b></div><div>" + MAIN_TEXT + "</div>"));
		assertEquals("人民网", info.getSource());
	}

	/** Pooled segments must not keep the image and source flags of the page before. */
	@Test
	public void mainContentOfPageAfterImagePage() throws Exception {
		HtmlParser parser = new HtmlParser();
		parse(parser, "http://photo.example.com/night.html", resource("media.html"));
		// A short block, then a one-line caption ending in a link, then the main text. The caption
		// is expected in the content; the short block is not.
		HtmlParseInfo info = parse(parser, "http://www.example.com/b.html", page("",
				"<div>江边随拍</div>"
				+ "<div>这是我们周末在江边散步时看到的景色，用手机拍得不好，请大家多多包涵，更多照片请看<a href=\"/more.html\">相册</a></div>"
				+ "<div>" + MAIN_TEXT + "</div>"));
		String content = info.getMainContent();
		assertFalse(content, content.contains("江边随拍"));
		assertTrue(content, content.contains("相册"));
	}

	/** A short page with no main text still gets the analyzers after SubjectAnalyzer. */
	@Test
	public void shortPageWithoutMainText() throws Exception {
		// Navigation links, a welcome line, two topic links and a footer line. Neither the URL nor
		// the title is forum-like, yet BBS scope is expected.
		HtmlParseInfo info = parse(new HtmlParser(), "http://www.example.com/", page("示例",
				"<div><a href=\"/\">首页</a> | <a href=\"/a/\">版块</a></div>"
				+ "<div>欢迎光临本站</div><div><a href=\"/t/1.html\">春天的花</a> <a href=\"/t/2.html\">夏天的雨</a></div>"
				+ "<div>Powered by Discuz! © 2013</div>"));
		assertEquals(SegmentType.NAVIGATION_TEXT, typeOf(info, "首页"));
		assertEquals(SegmentType.LINK_TEXT, typeOf(info, "春天的花"));
		assertEquals(ScopeType.BBS_SCOPE, info.getScopeType());
	}

	/** The two-character special mark is dropped from the text, the character after it stays. */
	@Test
	public void specialMarkDroppedFromText() throws Exception {
		HtmlParser parser = new HtmlParser();
		// The escaped pair sits between 欢迎光临 and 本站. With it removed, one segment reads 欢迎光临本站.
		byte[] buf = page("示例", "<div>欢迎光临\u9a6b\u7228本站</div>").getBytes("UTF-8");
		HashMap<String, Object> references = new HashMap<String, Object>();
		// Conversion is switched off, so the mark's characters reach the analyzers exactly as
		// written.
		references.put("convert-traditional", "false");
		parser.parse(new ParseArgs("http://www.example.com/", null, buf, 0, buf.length, 1, references));
		// typeOf already fails when no segment holds the joined words, so reaching this line is
		// the real check.
		assertNotNull(typeOf(parser.getParseInfo(), "欢迎光临本站"));
	}

	/** parse(Reader) gives the page no content; the analyzers after VideoPageAnalyzer still run. */
	@Test
	public void articleFromReader() throws Exception {
		HtmlParser parser = new HtmlParser();
		// A Reader carries no URL. Only the source, summary and main content are checked here.
		parser.parse(new StringReader(resource("article.html")));
		HtmlParseInfo info = parser.getParseInfo();
		assertEquals("新华社", info.getSource());
		assertNotNull(info.getSummary());
		assertTrue(info.getMainContent(), info.getMainContent().contains("本报讯"));
	}

	/** A '-' ends a breadcrumb word: "新闻-国内" are the two links 新闻 and 国内. */
	@Test
	public void breadcrumbWithDash() throws Exception {
		HtmlParseInfo info = parse(new HtmlParser(), "http://www.example.com/n/1.html", page("示例",
				"<div><a href=\"/\">首页</a> &gt; <a href=\"/n/\">新闻</a>-<a href=\"/n/gn/\">国内</a> &gt; 正文</div>"));
		assertEquals(PageType.THEME_PAGE, info.getPageType());
	}
}
