package toolbox.ps.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.RedirectReason;

/**
 * RedirectHtmlParser: script, meta refresh, frame and empty index page redirects, and the outlinks
 * it extracts with "extract-outlinks". One parser is reused, as callers do.
 */
public class RedirectHtmlParserTest {

	private RedirectHtmlParser parser = new RedirectHtmlParser();

	private HtmlParseInfo parse(String url, String html, Map<String, Object> references) throws Exception {
		byte[] buf = html.getBytes("UTF-8");
		if (references == null) {
			parser.parse(new URL(url), "text/html", buf, 0, buf.length);
		} else {
			parser.parse(new URL(url), "text/html", buf, 0, buf.length, references);
		}
		return parser.getParseInfo();
	}

	private static Map<String, Object> extractOutlinks() {
		Map<String, Object> references = new HashMap<String, Object>();
		references.put(RedirectHtmlParser.EXTRACT_OUTLINKS, RedirectHtmlParser.TRUE);
		return references;
	}

	private void assertRedirect(String target, RedirectReason reason, HtmlParseInfo info) {
		assertEquals(target, info.getRedirectTargetUrl());
		assertEquals(reason, info.getRedirectReason());
	}

	@Test
	public void scriptJumpRedirectsToResolvedTarget() throws Exception {
		assertRedirect("http://www.example.com/go/there.html", RedirectReason.SCRIPT,
				parse("http://www.example.com/dir/page.html",
						"<html><head><script>location.href='../go/there.html';</script></head><body>x</body></html>", null));
		// A body onload jump wins over a meta refresh.
		assertRedirect("http://www.example.com/o.html", RedirectReason.SCRIPT,
				parse("http://www.example.com/a.html", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=m.html\"></head>"
						+ "<body onload=\"top.location.replace('o.html')\">x</body></html>", null));
		// A concatenated target is no jump; nothing is left from the previous page.
		assertRedirect(null, RedirectReason.UNKNOWN, parse("http://www.example.com/a.html",
				"<html><head><script>location.href='/item/'+id;</script></head><body>x</body></html>", null));
	}

	@Test
	public void metaRefreshGivesNormalizedAbsoluteTarget() throws Exception {
		assertRedirect("http://www.example.com/dir/x.html", RedirectReason.META,
				parse("http://WWW.Example.COM:80/dir/sub/page.html",
						"<html><head><meta http-equiv=\"refresh\" content=\"0;url=../x.html\"></head><body>moving</body></html>", null));
		// A refresh later than 30 seconds is no redirect.
		assertRedirect(null, RedirectReason.UNKNOWN, parse("http://www.example.com/dir/sub/page.html",
				"<html><head><meta http-equiv=\"refresh\" content=\"60;url=../x.html\"></head><body>moving</body></html>", null));
	}

	@Test
	public void framesetFollowsMainFrame() throws Exception {
		// A frame named "main" that covers a quarter of the screen wins over a bigger one.
		HtmlParseInfo info = parse("http://www.example.com/f/", "<html><frameset cols=\"60%,40%\">"
				+ "<frame name=\"big\" src=\"big.html\"><frame name=\"main\" src=\"m.html\"></frameset></html>", null);
		assertRedirect("http://www.example.com/f/m.html", RedirectReason.FRAME, info);
		assertTrue(info.isFrameSet());
		assertEquals("[big.html, m.html]", info.getFrameUrls().toString());
		// Without a main frame the largest one, here in a nested frameset, is followed.
		assertRedirect("http://www.example.com/f/right.html", RedirectReason.FRAME,
				parse("http://www.example.com/f/", "<html><frameset rows=\"100,*\"><frame src=\"top.html\">"
						+ "<frameset cols=\"150,*\"><frame src=\"left.html\"><frame src=\"right.html\"></frameset></frameset></html>", null));
		// Sizes all in pixels with the px unit are scaled like plain ones.
		assertRedirect("http://www.example.com/f/right.html", RedirectReason.FRAME, parse("http://www.example.com/f/",
				"<html><frameset cols=\"200px,800px\"><frame src=\"left.html\"><frame src=\"right.html\"></frameset></html>", null));
	}

	@Test
	public void emptyIndexPageRedirectsToIndexFile() throws Exception {
		assertRedirect("http://www.example.com/index.html", RedirectReason.EMPTY_INDEX, parse("http://www.example.com/",
				"<html><body><a href=\"index.html\">Go</a></body></html>", extractOutlinks()));
		assertRedirect("http://www.example.com/main.php", RedirectReason.EMPTY_INDEX, parse("http://www.example.com/",
				"<html><body><a href=\"./main.php\">Enter</a> <a href=\"about.html\">A</a></body></html>", extractOutlinks()));
		// More than 10 characters of text, or a page that is not a site root: no redirect.
		assertRedirect(null, RedirectReason.UNKNOWN, parse("http://www.example.com/",
				"<html><body><a href=\"index.html\">Welcome to our site</a></body></html>", extractOutlinks()));
		assertRedirect(null, RedirectReason.UNKNOWN, parse("http://www.example.com/x/page.html",
				"<html><body><a href=\"index.html\">Go</a></body></html>", extractOutlinks()));
	}

	@Test
	public void outlinksCarryAnchorTextAndSourceType() throws Exception {
		String html = "<html><head><link rel=\"stylesheet\" href=\"s.css\"></head><body>"
				+ "<a href=\"/home\">Go \n home</a> <a href=\"x.html\"><img src=\"i.png\"></a>"
				+ "<a href=\"n.html\" rel=\"nofollow\">no</a><map><area href=\"m.html\"></map><iframe src=\"if.html\"></iframe>"
				+ "<a onclick=\"window.open('pop.html')\" href=\"#\">pop</a></body></html>";
		List<ParsedLink> links = parse("http://www.example.com/a/", html, extractOutlinks()).getlinks();
		StringBuilder seen = new StringBuilder();
		for (ParsedLink link : links) {
			seen.append(link.getHref()).append(':').append(link.getLinkSourceType()).append(' ');
		}
		assertEquals("s.css:8 /home:1 i.png:4 x.html:1 m.html:16 if.html:32 pop.html:1 ", seen.toString());
		ParsedLink home = links.get(1);
		assertEquals("Go home", home.getAnchor());
		assertEquals("", home.getBookmark());
		assertEquals("pop", links.get(6).getAnchor());
		// Without the reference no links are extracted, and none remain from the previous page.
		assertTrue(parse("http://www.example.com/a/", html, null).getlinks().isEmpty());
		assertNull(parser.getParseInfo().getRedirectTargetUrl());
	}
}
