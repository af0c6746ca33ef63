package toolbox.ps.html.analyzers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.analyzers.FriendAndGuestBookDetector.FriendAndGuestBookPageType;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LayoutType;
import toolbox.ps.html.commons.PageImageInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.utils.imageExtractor.ImageServer;

/**
 * The analyzers no chain of the tree runs, wired in by a caller through HtmlParser.setAnalyzer in
 * a CompositeAnalyzer, behind the default GeneralAnalyzer when they need its segment types.
 */
public class ExtraAnalyzersTest {

	private static final String LIST_URL = "http://www.site.example/news/list.html";

	private static final String ARTICLE = "<h1>西湖游记</h1><p>"
			+ new String(new char[8]).replace("\0",
					"西湖位于浙江省杭州市西面，是中国大陆首批国家重点风景名胜区和中国十大风景名胜之一。")
			+ "</p><p><a href=\"/\">返回首页</a></p>";

	private static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** A list of links "/i.html" whose anchors are the given ones. */
	private static String list(String... anchors) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (int i = 0; i < anchors.length; i++) {
			sb.append("<li><a href=\"/" + i + ".html\">" + anchors[i] + "</a></li>");
		}
		return sb.append("</ul>").toString();
	}

	/** A list of n links, the anchor formatted from the link's number. */
	private static String list(String anchorFormat, int n) {
		String[] anchors = new String[n];
		for (int i = 0; i < n; i++) {
			anchors[i] = String.format(anchorFormat, i);
		}
		return list(anchors);
	}

	/**
	 * One block: links to the home pages of the first n of five hosts in distinct domains, then a
	 * link to this site.
	 */
	private static String outLinks(int n, String anchor) {
		String[] tlds = { "org", "net", "cn", "info", "biz" };
		StringBuilder sb = new StringBuilder("<div>");
		for (int i = 0; i < n; i++) {
			sb.append("<a href=\"http://www.partner." + tlds[i] + "/\">" + anchor + i + "</a> ");
		}
		return sb.append("<a href=\"/\">" + anchor + "</a></div>").toString();
	}

	private static HtmlParseInfo parse(String url, String html, IAnalyzer... analyzers)
			throws Exception {
		CompositeAnalyzer chain = new CompositeAnalyzer();
		for (IAnalyzer analyzer : analyzers) {
			chain.addAnalyzer(analyzer);
		}
		HtmlParser parser = new HtmlParser();
		parser.setAnalyzer(chain);
		byte[] buf = html.getBytes("UTF-8");
		parser.parse(new ParseArgs(url, "text/html; charset=utf-8", buf, 0, buf.length, 1,
				new HashMap<String, Object>()));
		return parser.getParseInfo();
	}

	@Test
	public void contentsListPageNeedsEightNumberedChapters() throws Exception {
		String[] chapters = { "第九回 吕布", "第十回 曹操", "第十一回 刘备", "第十二回 陶谦",
				"第十三回 李傕", "第十四回 曹孟德", "第十五回 孙策", "第十六回 吕奉先" };
		HtmlParseInfo info = parse("http://www.novel.example/sanguo/index.html",
				page("三国演义", list(chapters)), new GeneralAnalyzer(),
				new ContentsListPageAnalyzer());
		assertTrue(info.ifContentsListPage());

		// 九 … 十五 (and 六, which is no neighbour): no run of eight
		chapters[7] = "第六回 尾声";
		info = parse("http://www.novel.example/sanguo/index.html",
				page("三国演义", list(chapters)), new GeneralAnalyzer(),
				new ContentsListPageAnalyzer());
		assertFalse(info.ifContentsListPage());

		// a chapter and a section number in one anchor are two numbers, 0 … 8 and 1
		info = parse("http://www.novel.example/sanguo/index.html",
				page("三国演义", list("第%d章 第1节", 9)), new GeneralAnalyzer(),
				new ContentsListPageAnalyzer());
		assertTrue(info.ifContentsListPage());
	}

	@Test
	public void downloadAnalyzerSetsDownloadScope() throws Exception {
		String url = "http://soft.example.com/soft/1234.html";
		// four of the first seven software keywords
		HtmlParseInfo info = parse(url, page("迅雷7 官方下载", "<h1>迅雷7</h1><p>软件大小：25.6MB</p>"
				+ "<p>更新时间：2011-05-12</p><p>软件语言：简体中文</p><p>下载次数：1024</p>"),
				new GeneralAnalyzer(), new DownloadAnalyzer());
		assertEquals(ScopeType.DOWNLOAD_SCOPE, info.getScopeType());
		assertEquals(PageType.NORMAL_PAGE, info.getPageType());

		// a block of 下载 links to five other domains, then to four
		info = parse(url, page("Firefox 下载", "<h1>Firefox</h1>" + outLinks(5, "下载")),
				new GeneralAnalyzer(), new DownloadAnalyzer());
		assertEquals(ScopeType.DOWNLOAD_SCOPE, info.getScopeType());
		info = parse(url, page("Firefox 下载", "<h1>Firefox</h1>" + outLinks(4, "下载")),
				new GeneralAnalyzer(), new DownloadAnalyzer());
		assertEquals(ScopeType.NORMAL_SCOPE, info.getScopeType());
	}

	@Test
	public void financeAnalyzerMarksStockTitles() throws Exception {
		String body = list("最新价", "涨跌幅", "成交量");
		// the root URL makes NavigationPageAnalyzer set NAVIGATE_PAGE, which Finance resets
		HtmlParseInfo info = parse("http://quote.example.com/", page("贵州茅台(600519)股票行情", body),
				new GeneralAnalyzer(), new NavigationPageAnalyzer(), new FinanceAnalyzer());
		assertEquals(ScopeType.STOCK_SCOPE, info.getScopeType());
		assertEquals(PageType.NORMAL_PAGE, info.getPageType());

		// five digits are no stock code
		info = parse("http://quote.example.com/", page("贵州茅台(60051)股票行情", body),
				new GeneralAnalyzer(), new NavigationPageAnalyzer(), new FinanceAnalyzer());
		assertEquals(ScopeType.NORMAL_SCOPE, info.getScopeType());
		assertEquals(PageType.NAVIGATE_PAGE, info.getPageType());
	}

	@Test
	public void enhancedPageImageAnalyzerKeepsDatedImagesThatAreBig() throws Exception {
		ImageServer server = new ImageServer();
		server.images.put("/2011/05/12/big.jpg", ImageServer.image("jpg", 400, 300, false));
		server.images.put("/2011/05/12/small.jpg", ImageServer.image("jpg", 100, 100, false));
		String base = server.start();
		try {
			// no size in the tag or the name: only the date path makes them candidates
			HtmlParseInfo info = parse(base + "/photo/1.html", page("西湖", "<p>西湖春色</p><p>"
					+ "<img src=\"/2011/05/12/big.jpg\"><img src=\"/2011/05/12/small.jpg\"></p>"),
					new EnhancedPageImageAnalyzer());
			List<PageImageInfo> kept = info.getPageImageInfos();
			assertEquals(1, kept.size());
			assertEquals(base + "/2011/05/12/big.jpg", kept.get(0).getRealUrl());
			assertTrue(kept.get(0).getImage().isRealImage());

			// the real URL of the second image is in data-src: only its own tag is rewritten
			server.images.put("/2011/05/12/big2.jpg", ImageServer.image("jpg", 400, 300, false));
			info = parse(base + "/photo/2.html", page("西湖", "<p>西湖春色</p><p>"
					+ "<img src=\"/2011/05/12/big.jpg\"><img src=\"/2011/05/12/blank.gif\" "
					+ "data-src=\"" + base + "/2011/05/12/big2.jpg\"></p>"),
					new EnhancedPageImageAnalyzer());
			kept = info.getPageImageInfos();
			assertEquals(2, kept.size());
			String html = info.getTextSegments().get(kept.get(1).getSegmentIndex()).getHtmlSegment();
			assertTrue(html, html.contains("big.jpg") && html.contains("big2.jpg"));

			// the photo fallback of the enhanced chain fetches the image by its URL as written
			server.images.put("/pic/River.jpg", ImageServer.image("jpg", 640, 480, false));
			info = parse(base + "/photo/3.html", page("江景", "<div><img src=\"/pic/River.jpg\"></div>"),
					new EnhancedGeneralAnalyzer());
			assertEquals(LayoutType.PHOTO, info.getLayoutType());
		} finally {
			server.stop();
		}
	}

	@Test
	public void friendAndGuestBookAnalyzerSetsScopes() throws Exception {
		String body = outLinks(5, "伙伴");
		HtmlParseInfo info = parse("http://www.site.example/guestbook.php", page("合作伙伴", body),
				new GeneralAnalyzer(), new FriendAndGuestBookAnalyzer());
		assertEquals(ScopeType.GUEST_BOOK_SCOPE, info.getScopeType());

		// a weak url hint confirmed by links to five other hosts, then by only four
		info = parse("http://www.site.example/links.html", page("合作伙伴", body),
				new GeneralAnalyzer(), new FriendAndGuestBookAnalyzer());
		assertEquals(ScopeType.FRIEND_LINK_SCOPE, info.getScopeType());
		info = parse("http://www.site.example/links.html",
				page("合作伙伴", outLinks(4, "伙伴")),
				new GeneralAnalyzer(), new FriendAndGuestBookAnalyzer());
		assertEquals(ScopeType.NORMAL_SCOPE, info.getScopeType());

		FriendAndGuestBookDetector detector = new FriendAndGuestBookDetector();
		assertEquals(FriendAndGuestBookPageType.GUESTBOOK_PAGE,
				detector.getPageType("http://www.site.example/lyb/", "本站留言板"));
		assertEquals(FriendAndGuestBookPageType.SUSPECT_GUESTBOOK_PAGE,
				detector.getPageType("http://www.site.example/lyb/", "首页"));
		assertEquals(FriendAndGuestBookPageType.FRIENDLINK_PAGE,
				detector.getPageType("http://www.site.example/links.html", "友情链接"));
		assertEquals(FriendAndGuestBookPageType.NORMAL_PAGE,
				detector.getPageType("http://www.site.example/news/1.html", "新闻"));
	}

	@Test
	public void imagePageAnalyzerSetsImagePageBit() throws Exception {
		String photos = "<p>西湖春色</p><p><img src=\"http://img.example.com/p/1.jpg\">"
				+ "<img src=\"http://img.example.com/p/2.jpg\"><img src=\"http://img.example.com/logo.jpg\"></p>";
		String url = "http://www.site.example/photo/1.html";
		// two photos (the logo does not count) are enough with a picture word in the title
		assertTrue(parse(url, page("组图：西湖", photos), new ImagePageAnalyzer()).ifImagePage());
		assertFalse(parse(url, page("西湖", photos), new ImagePageAnalyzer()).ifImagePage());
		assertFalse(parse(url, page("组图：西湖", photos.replace("2.jpg", "2.gif")),
				new ImagePageAnalyzer()).ifImagePage());
		// one image declared above 100000 pixels is enough alone
		assertTrue(parse(url, page("西湖", "<p>西湖</p><img src=\"/p/3.jpg\" width=\"500\" height=\"400\">"),
				new ImagePageAnalyzer()).ifImagePage());
	}

	@Test
	public void loginAnalyzerReadsTheFileName() throws Exception {
		String html = page("用户登录", "<form><input name=\"user\"></form>");
		assertEquals(ScopeType.LOGIN_SCOPE, parse("http://www.site.example/member/Login.jsp?from=%2F",
				html, new LoginAnalyzer()).getScopeType());
		assertEquals(ScopeType.NORMAL_SCOPE, parse("http://login.site.example/index.html",
				html, new LoginAnalyzer()).getScopeType());
	}

	@Test
	public void navigationPageAnalyzerSetsAndClearsNavigatePage() throws Exception {
		String html = page("新闻中心", list("新闻标题第%d条关于西湖的报道", 12));
		HtmlParseInfo info = parse(LIST_URL, html, new GeneralAnalyzer(),
				new NavigationPageAnalyzer());
		assertEquals(PageType.NAVIGATE_PAGE, info.getPageType());
		// a title of only a separator has an empty first part
		info = parse(LIST_URL, page("-", list("新闻标题第%d条关于西湖的报道", 12)), new GeneralAnalyzer(),
				new NavigationPageAnalyzer());
		assertEquals(PageType.NAVIGATE_PAGE, info.getPageType());

		// PageTypeAnalyzer calls it a navigation page, but a detail URL scores too low
		info = parse("http://www.site.example/news/2011/05/detail_12.html", html,
				new GeneralAnalyzer(), new PageTypeAnalyzer(), new NavigationPageAnalyzer());
		assertEquals(PageType.NORMAL_PAGE, info.getPageType());

		info = parse("http://www.site.example/travel/2011/xihu.html", page("西湖游记", ARTICLE),
				new GeneralAnalyzer(), new NavigationPageAnalyzer());
		assertEquals(PageType.NORMAL_PAGE, info.getPageType());
	}

	@Test
	public void pageTypeAnalyzerTellsArticlesFromLinkLists() throws Exception {
		HtmlParseInfo info = parse("http://www.site.example/travel/2011/xihu.html",
				page("西湖游记", ARTICLE), new GeneralAnalyzer(), new PageTypeAnalyzer());
		assertEquals(PageType.THEME_PAGE, info.getPageType());

		info = parse(LIST_URL, page("新闻中心", list("新闻标题第%d条关于西湖的报道", 12)),
				new GeneralAnalyzer(), new PageTypeAnalyzer());
		assertEquals(PageType.NAVIGATE_PAGE, info.getPageType());
	}

	@Test
	public void quotePriceAnalyzerNeedsEightCarBrandHits() throws Exception {
		String url = "http://price.site.example/audi/";
		HtmlParseInfo info = parse(url, page("奥迪报价大全", list("奥迪A%d 经销商报价", 8)),
				new GeneralAnalyzer(), new NavigationPageAnalyzer(), new QuotePriceAnalyzer());
		assertEquals(ScopeType.QUOTEPRICE_SCOPE, info.getScopeType());
		assertEquals(PageType.NORMAL_PAGE, info.getPageType());

		info = parse(url, page("奥迪报价大全", list("奥迪A%d 经销商报价", 7)),
				new GeneralAnalyzer(), new NavigationPageAnalyzer(), new QuotePriceAnalyzer());
		assertEquals(ScopeType.NORMAL_SCOPE, info.getScopeType());
		assertEquals(PageType.NAVIGATE_PAGE, info.getPageType());
	}

	@Test
	public void weatherAnalyzerNeedsAForecastWord() throws Exception {
		String body = "<p>晴，15到25摄氏度</p>";
		assertEquals(ScopeType.WEATHER_SCOPE, parse("http://www.site.example/bj.html",
				page("北京天气预报", body), new WeatherAnalyzer()).getScopeType());
		assertEquals(ScopeType.NORMAL_SCOPE, parse("http://www.site.example/bj.html",
				page("北京天气", body), new WeatherAnalyzer()).getScopeType());
	}
}
