/*
 * Tests the text views of a parsed page and the tag tools that read them. parseStory parses the
 * story.html resource once, with traditional conversion off, into static fields that the other
 * tests only read. Tagged text is read back through TagFilter with include and exclude handlers,
 * and through TagScanner with a handler that records each span. realImagesOfImagePage parses the
 * same bytes again with its own two-analyzer chain. The demo mains run with System.out captured,
 * and their printed output is compared.
 */
package toolbox.ps.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.analyzers.CompositeAnalyzer;
import toolbox.ps.html.analyzers.ContentAnalyzer;
import toolbox.ps.html.analyzers.EnhancedGeneralAnalyzer;
import toolbox.ps.html.analyzers.ImagePageAnalyzer;
import toolbox.ps.html.analyzers.PageNumberIndexAnalyzer;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

/**
 * The text of a parsed page (all, tagged, by segment type, real images), TagFilter and TagScanner
 * over the tagged text, and the demo mains of ContentAnalyzer and PageNumberIndexAnalyzer.
 */
public class TaggedTextTest {

	private static final String URL = "http://www.example.com/news/2013/story.html";
	/**
	 * Opening words of the story's main text, used to find it in each view.
	 */
	private static final String MAIN = "Heavy rain fell across the valley";
	/**
	 * Set once in parseStory and only read by the tests afterwards.
	 */
	private static byte[] story;
	private static HtmlParseInfo info;

	@BeforeClass
	public static void parseStory() throws Exception {
		InputStream in = TaggedTextTest.class.getResourceAsStream("TaggedTextTest/story.html");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read returns -1 at end of stream. The raw bytes are kept because the parser decodes them
		// itself.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		story = out.toByteArray();
		// Without conversion the page's own copy of a tag mark reaches the analyzers unchanged.
		Map<String, Object> references = new HashMap<String, Object>();
		references.put(HtmlParser.CONVERT_TRADITIONAL, HtmlParser.FALSE);
		HtmlParser parser = new HtmlParser();
		parser.parse(new ParseArgs(URL, null, story, 0, story.length, 1, references));
		info = parser.getParseInfo();
	}

	private static String filter(TagHandler handler, String text) {
		return new TagFilter(handler).filter(text);
	}

	@Test
	public void pageTextBySegmentType() throws Exception {
		String all = info.getAllText();
		assertTrue(all.contains("Home") && all.contains(MAIN) && all.contains("Copyright 2013"));
		// No SPECIAL_TAG may remain in the plain text.
		assertFalse(all.contains(ParsedTextTag.SPECIAL_TAG));
		assertEquals("Rivers rise after storm", info.getTextOfSegmentType(SegmentType.SUBJECT).trim());
		String main = info.getTextOfSegmentType(SegmentType.MAIN_TEXT);
		assertTrue(main.startsWith(MAIN) && main.contains("sandbags all morning."));
		assertFalse(main.contains("Home") || main.contains("Copyright"));
		// A segment type with no segments gives an empty string, not null.
		assertEquals("", info.getTextOfSegmentType(SegmentType.ADVERTISE_TEXT));
	}

	@Test
	public void tagFilterOverTaggedText() throws Exception {
		String tagged = info.getAllTaggedText();
		// The tagged text must pass the mark check before it is filtered.
		assertTrue(ParsedTextTag.isLegalTextWithTags(new StringBuilder(tagged)));
		String main = filter(new IncludeTagHandler(EnumSet.of(ParsedTextTag.MAIN_TEXT)), tagged).trim();
		assertTrue(main.startsWith(MAIN) && main.endsWith("sandbags all morning."));
		assertFalse(main.contains("Rivers rise"));
		// The marks written into the page text are removed, so "forged" is no keyword.
		assertEquals("flood,river", filter(new IncludeTagHandler(EnumSet.of(ParsedTextTag.KEYWORDS)), tagged));
		// Excluding link text, trivial text and keywords should leave the subject and the main
		// text.
		String kept = filter(new ExcludeTagHandler(EnumSet.of(ParsedTextTag.LINK_TEXT, ParsedTextTag.TRIVIAL_TEXT,
				ParsedTextTag.KEYWORDS)), tagged);
		assertTrue(kept.contains("Rivers rise after storm") && kept.contains(MAIN));
		assertFalse(kept.contains("Weather") || kept.contains("Copyright") || kept.contains("flood,river"));
		// The default filter keeps all the text without the marks.
		String plain = new TagFilter().filter(tagged);
		// Keywords come last in the tagged text, so the plain text ends with them.
		assertTrue(plain.contains("Weather") && plain.contains(MAIN) && plain.endsWith("flood,river"));
		assertFalse(plain.contains(ParsedTextTag.SPECIAL_TAG));
	}

	@Test
	public void tagScannerReportsSpansInOrder() {
		final StringBuilder spans = new StringBuilder();
		TagScanner scanner = new TagScanner();
		// Records each span as tag:text, with brackets for the start and end of one scan.
		// getFilteredText returns null because only the recorded spans are checked.
		scanner.setHanlder(new TagHandler() {
			public void beginText(String text) {
				spans.append('[');
			}

			public void text(char tag, String text, int start, int end) {
				spans.append(tag).append(':').append(text, start, end).append(' ');
			}

			public void endText() {
				spans.append(']');
			}

			public String getFilteredText() {
				return null;
			}
		});
		// Start and end marks for main text, plus a start mark for link text.
		String m = ParsedTextTag.getCorrespondingMark(ParsedTextTag.MAIN_TEXT, true);
		String endM = ParsedTextTag.getCorrespondingMark(ParsedTextTag.MAIN_TEXT, false);
		String l = ParsedTextTag.getCorrespondingMark(ParsedTextTag.LINK_TEXT, true);
		// An unclosed mark runs to the end of the text.
		scanner.scan("a" + m + "b" + endM + "c" + l + "d");
		// Text outside any mark is reported as n. Each marked span carries its own letter, m for
		// main and l for link.
		assertEquals("[n:a m:b n:c l:d ]", spans.toString());
		// A reused filter starts each text afresh.
		TagFilter filter = new TagFilter(new ExcludeTagHandler(EnumSet.of(ParsedTextTag.LINK_TEXT)));
		// Excluding link text drops only d, the span of the unclosed link mark.
		assertEquals("abc", filter.filter("a" + m + "b" + endM + "c" + l + "d"));
		// The second call must not inherit the link span left open by the first.
		assertEquals("x", filter.filter("x"));
	}

	@Test
	public void realImagesOfImagePage() throws Exception {
		// The enhanced chain judges the images by their sizes (the 16x16 icon is not real) and
		// ImagePageAnalyzer marks the image page.
		CompositeAnalyzer analyzer = new CompositeAnalyzer();
		analyzer.addAnalyzer(new EnhancedGeneralAnalyzer());
		analyzer.addAnalyzer(new ImagePageAnalyzer());
		HtmlParser parser = new HtmlParser(true);
		// The parser runs this two-step chain for the parse below.
		parser.setAnalyzer(analyzer);
		// This ParseArgs form has no references map, so conversion is left at its default here.
		parser.parse(new ParseArgs(URL, story, 0, story.length));
		List<TextSegment.ElementInfo> images = parser.getParseInfo().getRealImages();
		assertEquals(1, images.size());
		assertEquals("/img/2013/flood_640x480.jpg", images.get(0).getAttributes().getProperty("src"));
	}

	/**
	 * Calls the class's static main with no arguments while System.out writes to a UTF-8 buffer.
	 * finally restores the old stream even if main throws. CRLF is turned into LF so the expected
	 * strings hold on any platform.
	 */
	private static String runMain(Class<?> c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// The cast passes the empty array as the single argument instead of spreading it as
			// varargs.
			c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8").replace("\r\n", "\n");
	}

	@Test
	public void contentAnalyzerMainPrintsFirstLink() throws Exception {
		assertEquals("<a href='http'><img src='http://a'/></a>\n", runMain(ContentAnalyzer.class));
	}

	@Test
	public void pageNumberIndexAnalyzerMainPrintsPagePairs() throws Exception {
		// Each line is a boolean followed by a previous and next page number: 1 then 2, and 2 then
		// 3.
		assertEquals("true\tprePage= 1\tnextPage= 2\ntrue\tprePage= 2\tnextPage= 3\n", runMain(PageNumberIndexAnalyzer.class));
	}
}
