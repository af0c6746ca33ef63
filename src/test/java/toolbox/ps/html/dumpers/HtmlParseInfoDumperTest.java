/*
 * Tests HtmlParseInfoDumper on pages parsed by a fresh HtmlParser. Outlinks must come back
 * absolute and normalized, with anchor, bookmark and domain, and with self, nofollow and filtered
 * links dropped. ListFilterManager supplies fixed lists by key so that OutfoxLinkFilter can be
 * driven from the test. Structure outlinks, the referenced-resource getters, and getOutlinks2 over
 * RedirectHtmlParser output are checked the same way.
 */
package toolbox.ps.html.dumpers;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import toolbox.filter.AbstractFilterManager;
import toolbox.filter.FilterList;
import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.RedirectHtmlParser;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;

/**
 * HtmlParseInfoDumper over pages parsed by HtmlParser (outlinks, structure outlinks, referenced
 * resources) and RedirectHtmlParser (outlinks2), with NullLinkFilter and OutfoxLinkFilter.
 */
public class HtmlParseInfoDumperTest {

	private static final String PAGE = "http://www.example.com/a/page.html";

	/** Filter lists by key; a key without a list keeps everything. */
	private static class ListFilterManager extends AbstractFilterManager {
		/**
		 * Filled only through with(); a repeated key replaces its list.
		 */
		private Map<String, List<String>> lists = new HashMap<String, List<String>>();

		/**
		 * Returns this so that calls can be chained.
		 */
		ListFilterManager with(String key, String... values) {
			lists.put(key, Arrays.asList(values));
			return this;
		}

		@Override
		public FilterList<String> getFilterList(String key) {
			List<String> values = lists.get(key);
			return new FilterList<String>(values == null ? Collections.<String>emptyList() : values);
		}
	}

	/**
	 * A new parser for each page, so no state carries over between tests.
	 */
	private static HtmlParseInfo parse(String url, String body) throws Exception {
		byte[] buf = ("<html><head><title>Links</title></head><body>" + body + "</body></html>").getBytes("UTF-8");
		HtmlParser parser = new HtmlParser();
		parser.parse(new ParseArgs(url, buf, 0, buf.length));
		return parser.getParseInfo();
	}

	/**
	 * getOutlinks fills the list it is given. Some tests pass a null filter.
	 */
	private static List<ParsedLink> outlinks(HtmlParseInfo info, ILinkFilter filter) {
		List<ParsedLink> outlinks = new ArrayList<ParsedLink>();
		new HtmlParseInfoDumper().getOutlinks(info, filter, outlinks);
		return outlinks;
	}

	/**
	 * Joins the hrefs with single spaces and trims the trailing one, so a whole list compares as
	 * one string.
	 */
	private static String hrefs(List<ParsedLink> links) {
		StringBuilder sb = new StringBuilder();
		for (ParsedLink link : links) {
			sb.append(link.getHref()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void outlinksAreAbsoluteNormalizedWithDomains() throws Exception {
		List<ParsedLink> links = outlinks(parse(PAGE, "<p>Some text. <a href=\"http://News.Example.co.uk:80/a/../b.html#top\">News</a>"
				+ " <a href=\"c.html\">C page</a> <a href=\"page.html#frag\">Self</a> <a href=\"n.html\" rel=\"nofollow\">nf</a></p>"),
				new NullLinkFilter());
		// The self link and the nofollow link are dropped.
		assertEquals("http://news.example.co.uk/b.html http://www.example.com/a/c.html", hrefs(links));
		assertEquals("top", links.get(0).getBookmark());
		assertEquals("News", links.get(0).getAnchor());
		assertEquals("example.co.uk", links.get(0).getDomain());
		// A link without a fragment gets an empty bookmark, not null.
		assertEquals("", links.get(1).getBookmark());
		assertEquals("C page", links.get(1).getAnchor());
		assertEquals("example.com", links.get(1).getDomain());
	}

	@Test
	public void mailtoLinkKeepsItsAddress() throws Exception {
		// Left out or kept whole are both fine; "mailto:///" loses the address.
		for (ParsedLink link : outlinks(parse(PAGE, "<p>Write <a href=\"mailto:x@example.com\">mail</a></p>"), null)) {
			assertEquals("mailto:x@example.com", link.getHref());
		}
	}

	@Test
	public void outfoxFilterDropsListedLinks() throws Exception {
		HtmlParseInfo info = parse(PAGE, "<p>Text <a href=\"http://ads.other.com/x\">ad</a> <a href=\"d.html\">D</a>"
				+ " <a href=\"http://www.spam.com/\">spam</a> <a href=\"p.html\">P</a> <a href=\"keep.html\">K</a></p>");
		// One entry per list key, each naming exactly one of the five links, so only keep.html
		// should remain.
		ListFilterManager manager = new ListFilterManager().with("filter.host.list", "ads.other.com")
				.with("filter.url.list", "http://www.example.com/a/d.html").with("filter.domain.list", "spam.com")
				.with("filterList.parser.list", "http://www.example.com/a/p.html");
		assertEquals("http://www.example.com/a/keep.html", hrefs(outlinks(info, OutfoxLinkFilter.getInstance(manager))));
		// Unfiltered, all five links stay, which shows the four drops come from the lists.
		assertEquals(5, outlinks(info, new NullLinkFilter()).size());
	}

	@Test
	public void structureOutlinksIndexLinksPerSegment() throws Exception {
		HtmlParseInfo info = parse(PAGE, "<div><p>First block of text. <a href=\"c.html\">C</a> <a href=\"d.html\">D</a></p></div>"
				+ "<div><p>No links in this block at all.</p></div><div><p>Last block of text. <a href=\"c.html\">C</a></p></div>");
		List<ParsedLink> outlinks = new ArrayList<ParsedLink>();
		List<Integer> linkIndexes = new ArrayList<Integer>();
		List<Integer> segStarts = new ArrayList<Integer>();
		// outlinks holds each distinct link once. linkIndexes gives, for each link occurrence, its
		// index in outlinks. segStarts gives where each linked segment begins in linkIndexes. Here
		// c and d give 0,1 starting at 0, the link-less block adds nothing, and the repeated c
		// gives 0 starting at 2.
		new HtmlParseInfoDumper().getStructureOutlinks(info, null, outlinks, linkIndexes, segStarts);
		assertEquals("http://www.example.com/a/c.html http://www.example.com/a/d.html", hrefs(outlinks));
		assertEquals(Arrays.asList(0, 1, 0), linkIndexes);
		assertEquals(Arrays.asList(0, 2), segStarts);
	}

	@Test
	public void referencedResourcesAreAbsoluteAndDeduplicated() throws Exception {
		// ./js/../js/x.js normalizes to the same URL as js/x.js, so only one entry should remain.
		// /js/y.js resolves from the host root and ../ifr.html from the parent of /a/.
		HtmlParseInfo info = parse(PAGE, "<link rel=\"stylesheet\" href=\"css/s.css\"><script src=\"js/x.js\"></script>"
				+ "<script src=\"./js/../js/x.js\"></script><script src=\"/js/y.js\"></script><p>Text</p>"
				+ "<iframe src=\"../ifr.html\"></iframe><embed src=\"http://Media.Example.com:80/m.swf\">");
		HtmlParseInfoDumper dumper = new HtmlParseInfoDumper();
		assertEquals("[http://www.example.com/a/js/x.js, http://www.example.com/js/y.js]", dumper.getReferencedScripts(info).toString());
		assertEquals("[http://www.example.com/a/css/s.css]", dumper.getReferencedStyleSheets(info).toString());
		assertEquals("[http://www.example.com/ifr.html]", dumper.getReferencedIFrames(info).toString());
		// The embed's host is expected lowercased, with port 80 dropped.
		assertEquals("[http://media.example.com/m.swf]", dumper.getEmbedUrls(info).toString());
	}

	@Test
	public void outlinks2KeepAnchorAndBookmarkOfRedirectParserLinks() throws Exception {
		byte[] buf = "<html><body><a href=\"/home#top\">Go home</a> <a href=\"http://ads.other.com/x\">ad</a></body></html>".getBytes("UTF-8");
		Map<String, Object> references = new HashMap<String, Object>();
		// Outlink extraction is requested through the references map.
		references.put(RedirectHtmlParser.EXTRACT_OUTLINKS, RedirectHtmlParser.TRUE);
		RedirectHtmlParser parser = new RedirectHtmlParser();
		parser.parse(new URL(PAGE), null, buf, 0, buf.length, references);
		List<ParsedLink> outlinks = new ArrayList<ParsedLink>();
		new HtmlParseInfoDumper().getOutlinks2(parser.getParseInfo(),
				OutfoxLinkFilter.getInstance(new ListFilterManager().with("filter.host.list", "ads.other.com")), outlinks);
		assertEquals("http://www.example.com/home", hrefs(outlinks));
		assertEquals("top", outlinks.get(0).getBookmark());
		assertEquals("Go home", outlinks.get(0).getAnchor());
	}
}
