/*
 * Parses pages from classpath resources or inline strings through HtmlParser, then compares the
 * resulting HtmlParseInfo against literals. The helpers flatten the segments into text lists, the
 * links into "href|anchor|type" strings and the DOM tree into one nested string, so each assertion
 * is a single comparison. Several tests reuse one parser for several parses, which checks that
 * results from one page do not carry into the next. The option tests each pass a one-entry
 * reference map, so one switch changes per parse.
 */
package toolbox.ps.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import toolbox.ps.html.analyzers.IAnalyzer;
import toolbox.ps.html.commons.HtmlMetaInfo;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TagList;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.html.mergers.NullMerger;
import toolbox.ps.html.parser.HtmlAbstractElement;
import toolbox.ps.html.parser.HtmlBranchElement;
import toolbox.ps.html.parser.HtmlLeafElement;

/**
 * HtmlParser end to end: charset, head, segments, links, tags, hidden text, the DOM tree the
 * merger reads, and the references that switch the parser's options.
 */
public class HtmlParserTest {

	/**
	 * Page URL for every ParseArgs built here; the asserted hrefs stay as written in the page,
	 * relative ones included.
	 */
	private static final String URL = "http://www.example.com/dir/page.html";

	/**
	 * Loads the named file from the HtmlParserTest folder beside this class and returns all its
	 * bytes, which lets the parser do its own charset detection.
	 */
	private static byte[] resource(String name) throws Exception {
		InputStream in = HtmlParserTest.class.getResourceAsStream("HtmlParserTest/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Parses the whole buffer as text/html, page 1, with the given references, and returns the
	 * info for that parse only.
	 */
	private static HtmlParseInfo parse(HtmlParser parser, byte[] page, Map<String, Object> refs)
			throws Exception {
		parser.parse(new ParseArgs(URL, "text/html", page, 0, page.length, 1, refs));
		return parser.getParseInfo();
	}

	/**
	 * Encodes the html in the given charset so detection sees those bytes; the short ParseArgs
	 * constructor gives no content type and the empty references, so only a meta declaration or
	 * the bytes can set the charset.
	 */
	private static HtmlParseInfo parse(String html, String charset) throws Exception {
		byte[] page = html.getBytes(charset);
		HtmlParser parser = new HtmlParser();
		parser.parse(new ParseArgs(URL, page, 0, page.length));
		return parser.getParseInfo();
	}

	/**
	 * A mutable one-entry map holding a single parser option.
	 */
	private static Map<String, Object> refs(String key, Object value) {
		Map<String, Object> refs = new HashMap<String, Object>();
		refs.put(key, value);
		return refs;
	}

	/** The text of each segment, whitespace runs collapsed. */
	private static List<String> texts(HtmlParseInfo info) {
		List<String> texts = new ArrayList<String>();
		for (TextSegment segment : info.getTextSegments()) {
			// Trimming and collapsing make the expected strings independent of the line breaks and
			// indentation in the resource.
			texts.add(segment.getText().trim().replaceAll("\\s+", " "));
		}
		return texts;
	}

	/** Every link of every segment as href|anchor|source type. */
	private static List<String> links(HtmlParseInfo info) {
		List<String> links = new ArrayList<String>();
		for (TextSegment segment : info.getTextSegments()) {
			// Order is segment order first, then order within the segment; the anchor is empty for
			// links without text, which gives the "||" in the expected strings.
			for (ParsedLink link : segment.getLinks()) {
				links.add(link.getHref() + "|" + link.getAnchor() + "|" + link.getLinkSourceType());
			}
		}
		return links;
	}

	/** The DOM tree as TYPE{child,...} with leaves as their quoted text. */
	private static String tree(HtmlAbstractElement element) {
		if (element instanceof HtmlLeafElement) {
			// A leaf is shown by its trimmed segment text in quotes; a branch by its type name and
			// its children.
			return "'" + ((HtmlLeafElement) element).getTextSegment().getText().trim() + "'";
		}
		StringBuilder sb = new StringBuilder(element.getType().toString()).append('{');
		for (HtmlAbstractElement child : ((HtmlBranchElement) element).getChildren()) {
			// The last character is '{' only before the first child, because every appended child
			// ends in a quote or '}'. For example, children 'a' and 'b' give DIV{'a','b'}.
			sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append(tree(child));
		}
		return sb.append('}').toString();
	}

	@Test
	public void parsesRichPage() throws Exception {
		HtmlParseInfo info = parse(new HtmlParser(), resource("rich.html"), HtmlParser.EMPTY_REFERENCES);

		assertEquals("utf-8", info.getDeclaredCharset());
		assertEquals("UTF-8", info.getDetectedCharset());
		assertEquals("Rich page", info.getTitle());
		HtmlMetaInfo meta = info.getMetaInfo();
		assertEquals("alpha, beta", meta.getNameContents().getProperty("KEYWORDS"));
		assertEquals("A rich test page", meta.getNameContents().getProperty("DESCRIPTION"));
		assertTrue(meta.getNoIndex());
		assertTrue(meta.getNoFollow());
		assertTrue(meta.getRefresh());
		assertEquals(5, meta.getRefreshTime());
		// the refresh comes after <base>, so it resolves against it
		assertEquals("http://base.example.org/sub/next.html", meta.getRefreshUrl().toString());
		assertEquals("http://base.example.org/sub/", info.getBase().toString());

		// no script, iframe or hidden text; the unclosed li and the stray </span> change nothing
		assertEquals(Arrays.asList("", "Main heading", "First link Second",
				"Body text starts here, bold words", "Cell one Cell two", "Item one Item two Image"),
				texts(info));
		List<SegmentType> types = new ArrayList<SegmentType>();
		for (TextSegment segment : info.getTextSegments()) {
			types.add(segment.getSegmentType());
		}
		assertEquals(Arrays.asList(SegmentType.LINK_TEXT, SegmentType.SUBJECT, SegmentType.LINK_TEXT,
				SegmentType.NORMAL_TEXT, SegmentType.NORMAL_TEXT, SegmentType.NORMAL_TEXT), types);
		// Types are asserted as numbers: 1 for anchors, 4 for images, 8 for the stylesheet link,
		// 16 for area, 32 for iframe and, below, 2 for frames.
		assertEquals(Arrays.asList("main.css||8", "one.html|First link|1", "two.html|Second|1",
				"pic.jpg||4", "frame.html||32", "area.html||16"), links(info));
		assertEquals("hidden words", info.getHiddenText());
		// non-whitespace chars between tags; the hidden words count nowhere
		assertEquals(Arrays.asList(11, 9, 6, 19, 9, 7, 7, 7, 7, 5), info.getFragmentLengthList());

		StringBuilder names = new StringBuilder();
		String img = null;
		for (TagList.Tag tag : info.getTagList()) {
			names.append(tag.getName()).append(' ');
			if (tag.getName().equals("img")) {
				// Keeps the tree level and the raw attribute text of the img tag, with attributes
				// in source order.
				img = tag.getLevel() + " " + tag.getAttributes();
			}
		}
		// Every tag name appears in document order, including head tags and the script, even
		// though their text appears in no segment.
		assertEquals("html head meta title meta meta meta base meta link style body h1 div a a div b span"
				+ " table tr td td ul li li p img iframe map area script ", names.toString());
		assertEquals("4 src=\"pic.jpg\" alt=\"picture\" width=\"50\" height=\"40\"", img);

		// A frameset page gives no segment text; each frame src is both a frame URL and a link of
		// type 2.
		info = parse("<html><frameset cols=\"50%,50%\"><frame src=\"left.html\"><frame src=\"right.html\">"
				+ "</frameset></html>", "UTF-8");
		assertTrue(info.isFrameSet());
		assertEquals(Arrays.asList("left.html", "right.html"), info.getFrameUrls());
		assertEquals(Arrays.asList("left.html||2", "right.html||2"), links(info));
	}

	@Test
	public void defaultMergerJoinsTheSegmentsOfOneBlock() throws Exception {
		byte[] page = resource("rich.html");
		List<String> merged = texts(parse(new HtmlParser(), page, HtmlParser.EMPTY_REFERENCES));
		HtmlParser parser = new HtmlParser();
		// NullMerger leaves the segments split, so the same bytes can be compared with and without
		// merging.
		parser.setMerger(NullMerger.get());
		List<String> unmerged = texts(parse(parser, page, HtmlParser.EMPTY_REFERENCES));

		assertTrue(merged.contains("Body text starts here, bold words"));
		assertTrue(merged.contains("Cell one Cell two"));
		assertTrue(unmerged.containsAll(Arrays.asList("Body text starts here,", "bold words",
				"Cell one", "Cell two")));
		// The default merger joins two pairs ("Body text starts here," with "bold words", and
		// "Cell one" with "Cell two"), so four segments become two and the unmerged list has two
		// more.
		assertEquals(merged.size() + 2, unmerged.size());
	}

	@Test
	public void detectsCharsets() throws Exception {
		String body = "<title>中文标题</title></head><body><p>这是一个简体中文的网页，我们用它来测试字符集的检测是否正确。</p></body></html>";
		// The declared charset keeps the page's spelling (gb2312), while the detected one is the
		// canonical name GBK; with no declaration the declared value is null and only the bytes
		// decide.
		String[][] cases = {
				// declaration, bytes, declared, detected
				{ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">", "GBK", "gb2312", "GBK" },
				{ "<meta charset=gbk>", "GBK", "gbk", "GBK" },
				{ "", "GBK", null, "GBK" },
				{ "", "UTF-8", null, "UTF-8" } };
		for (String[] c : cases) {
			HtmlParseInfo info = parse("<html><head>" + c[0] + body, c[1]);
			// The declaration string is the failure message, so a failing case can be identified;
			// both undeclared cases show an empty message.
			assertEquals(c[0], c[2], info.getDeclaredCharset());
			assertEquals(c[0], c[3], info.getDetectedCharset());
			assertEquals("中文标题", info.getTitle());
			assertEquals("这是一个简体中文的网页，我们用它来测试字符集的检测是否正确。", info.getAllText().trim());
		}
	}

	@Test
	public void convertsTraditionalToSimplified() throws Exception {
		byte[] page = ("<html><head><title>繁體中文標題</title><meta name=\"description\" content=\"這是說明\">"
				+ "</head><body><p>這是一個繁體中文的網頁。</p></body></html>").getBytes("UTF-8");

		HtmlParseInfo info = parse(new HtmlParser(), page, HtmlParser.EMPTY_REFERENCES);
		assertEquals("繁体中文标题", info.getTitle());
		assertEquals("这是说明", info.getMetaInfo().getNameContents().getProperty("DESCRIPTION"));
		assertEquals("这是一个繁体中文的网页。", info.getAllText().trim());

		// By default, traditional characters in the title, meta description and body become
		// simplified; CONVERT_TRADITIONAL set to FALSE leaves all three as written.
		info = parse(new HtmlParser(), page, refs(HtmlParser.CONVERT_TRADITIONAL, HtmlParser.FALSE));
		assertEquals("繁體中文標題", info.getTitle());
		assertEquals("這是說明", info.getMetaInfo().getNameContents().getProperty("DESCRIPTION"));
		assertEquals("這是一個繁體中文的網頁。", info.getAllText().trim());
	}

	@Test
	public void detectsLanguage() throws Exception {
		// Language codes as the parser reports them: 2 for English, 0 for simplified Chinese, 3
		// for Japanese.
		assertEquals(2, parse("<html><head><title>An English page</title></head><body><p>This page is"
				+ " written in plain English words only.</p></body></html>", "UTF-8").getLanguage());
		assertEquals(0, parse("<html><head><title>简体中文</title></head><body><p>这是一个用简体中文写的网页。"
				+ "</p></body></html>", "UTF-8").getLanguage());
		assertEquals(3, parse("<html><head><title>日本語のページ</title></head><body><p>これは日本語で"
				+ "書かれたページです。</p></body></html>", "UTF-8").getLanguage());
	}

	@Test
	public void separatesTextHiddenByCss() throws Exception {
		// Text counts as hidden through a class rule in a style block, inline visibility, or an
		// absolute position far off screen on either side; a small negative right offset stays
		// visible.
		HtmlParseInfo info = parse("<html><head><style>.x{display:none}</style></head><body>"
				+ "<div>Visible start <b style=\"font-weight:bold;color:red\">bold red text</b></div>"
				+ "<div class=\"x\">hidden by class</div>"
				+ "<div style=\"visibility:hidden\">hidden by visibility</div>"
				+ "<div style=\"position:absolute;left:-9999px\">hidden far left</div>"
				+ "<div style=\"position:absolute;right:-9999px\">hidden far right</div>"
				+ "<div style=\"position:absolute;right:-10px\">near right</div></body></html>", "UTF-8");

		assertEquals(Arrays.asList("Visible start bold red text", "near right"), texts(info));
		assertEquals(Arrays.asList("hidden by class", "hidden by visibility", "hidden far left",
				"hidden far right"), Arrays.asList(info.getHiddenText().split("\\s*\n\\s*")));
	}

	@Test
	public void reusedParserCountsStyleImagesPerPage() throws Exception {
		HtmlParser parser = new HtmlParser();
		// an analyzer that counts two images in style tags on every page
		parser.setAnalyzer(new IAnalyzer() {
			public void analyze(HtmlParseInfo info, Map<String, Object> references) {
				info.addNumOfImagesInCSS(2);
			}
		});
		byte[] page = "<html><body>x</body></html>".getBytes("UTF-8");
		parse(parser, page, HtmlParser.EMPTY_REFERENCES);
		assertEquals(2, parse(parser, page, HtmlParser.EMPTY_REFERENCES).getNumOfImagesInCSS());
	}

	@Test
	public void dlKeepsLaterTextInItsBlock() throws Exception {
		HtmlParseInfo info = parse("<html><body><div>before<dl><dd>x</dd></dl>y</div><div>z</div>"
				+ "</body></html>", "UTF-8");

		// </dl> leaves only the level its <dl> took, so 'y' stays in the DIV
		assertEquals("HTML{BODY{DIV{'before',DL{'x'},'y'},DIV{'z'}}}", tree(info.getDomTree()));
		// Because 'y' stays in the first DIV, its text merges with 'before' and 'x' into one
		// segment.
		assertEquals(Arrays.asList("before x y", "z"), texts(info));
	}

	@Test
	public void parsesReaderAndHonoursReferences() throws Exception {
		String page = "<html><head><title>Reader page</title><meta http-equiv=\"refresh\" content=\"0;url=/next\">"
				+ "</head><body><p>Shown text</p><noscript>Script off</noscript>"
				+ "<p><img src=\"big.png\" alt=\"Big picture\" width=\"60\" height=\"40\">"
				+ "<img src=\"small.png\" alt=\"Tiny\" width=\"8\" height=\"40\"></p>"
				+ "<p style=\"display:none\">Hidden words</p><a href=\"link.html\">Anchor</a></body></html>";
		HtmlParser parser = new HtmlParser();

		parser.parse(new StringReader(page));
		HtmlParseInfo info = parser.getParseInfo();
		assertEquals("http://www.base.com", info.getBase().toString());
		assertEquals("GBK", info.getDetectedCharset());
		assertEquals("Reader page", info.getTitle());
		assertEquals("http://www.base.com/next", info.getMetaInfo().getRefreshUrl().toString());
		assertEquals(Arrays.asList("Shown text Anchor"), texts(info));
		assertEquals("Hidden words", info.getHiddenText());
		assertEquals(Arrays.asList("big.png||4", "small.png||4", "link.html|Anchor|1"), links(info));

		// Each later parse changes one option. TRUSTED_PAGE keeps noscript text; it is given here
		// as the string "TRUE".
		parser.parse(new StringReader(page), refs(HtmlParser.TRUSTED_PAGE, "TRUE"));
		assertEquals(Arrays.asList("Shown text Script off Anchor"), texts(parser.getParseInfo()));

		parser.parse(new StringReader(page), refs(HtmlParser.RETAIN_ALT_TEXT, HtmlParser.TRUE));
		// Only the 60x40 image's alt text is kept; the 8-pixel-wide image's "Tiny" is dropped.
		assertEquals(Arrays.asList("Shown text Big picture Anchor"), texts(parser.getParseInfo()));

		parser.parse(new StringReader(page), refs(HtmlParser.HIDDEN_DETECTION, HtmlParser.FALSE));
		info = parser.getParseInfo();
		// With hidden detection off, the display:none text stays in the segments and the hidden
		// text is null.
		assertEquals(Arrays.asList("Shown text Hidden words Anchor"), texts(info));
		assertNull(info.getHiddenText());

		// The mask clears one source-type bit: 0x7f & ~0x04 = 0x7b drops image links, and 0x7f &
		// ~0x01 = 0x7e drops anchor links.
		parser.parse(new StringReader(page), refs(HtmlParser.LINK_SOURCE_TYPE, 0x7f & ~0x04));
		assertEquals(Arrays.asList("link.html|Anchor|1"), links(parser.getParseInfo()));
		parser.parse(new StringReader(page), refs(HtmlParser.LINK_SOURCE_TYPE, 0x7f & ~0x01));
		assertEquals(Arrays.asList("big.png||4", "small.png||4"), links(parser.getParseInfo()));
	}
}
