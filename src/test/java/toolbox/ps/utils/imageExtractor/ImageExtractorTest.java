/*
 * Runs a local ImageServer holding four generated images and checks image metadata three ways.
 * MetadataExtractor must read type, width and height from raw bytes. WebImageMetaExtractor must
 * fetch a list of URLs and give one result per URL, with null metadata for a 404. An HtmlParser
 * built with true must call a page of images PHOTO with the photo as its only main segment, while
 * text pages before and after it stay TEXT.
 */
package toolbox.ps.utils.imageExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LayoutType;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class ImageExtractorTest
{
	private final ImageServer server = new ImageServer();
	private String base;

	@Before
	public void setUp() throws Exception
	{
		// the noisy photo is far above the 10 KB the extractor fetches
		server.images.put("/photo.jpg", ImageServer.image("jpg", 640, 480, true));
		server.images.put("/square.png", ImageServer.image("png", 400, 400, false));
		server.images.put("/icon.gif", ImageServer.image("gif", 100, 100, false));
		server.images.put("/small.bmp", ImageServer.image("bmp", 30, 20, false));
		// The images are put in the map before start; the base URL carries the port the system
		// chose.
		base = server.start();
	}

	@After
	public void tearDown()
	{
		// Stops each test's server so its port and thread do not outlive the test.
		server.stop();
	}

	@Test
	public void testExtractorReadsHeaders()
	{
		// Fails early if the noisy JPEG ever comes out at 10 KB or less, which would void the
		// premise stated in setUp.
		assertTrue(server.images.get("/photo.jpg").length > 10 * 1024);
		assertMeta("jpg", 640, 480, MetadataExtractor.extractor(server.images.get("/photo.jpg")));
		assertMeta("png", 400, 400, MetadataExtractor.extractor(server.images.get("/square.png")));
		assertMeta("gif", 100, 100, MetadataExtractor.extractor(server.images.get("/icon.gif")));
		assertMeta("bmp", 30, 20, MetadataExtractor.extractor(server.images.get("/small.bmp")));
		// Bytes with no known image header give null rather than an exception.
		assertNull(MetadataExtractor.extractor("<html></html>".getBytes()));
	}

	@Test
	public void testWebImageMetaExtractor()
	{
		String photo = base + "/photo.jpg";
		String missing = base + "/missing.jpg";
		// Five URLs, the last one answered with 404 by the server.
		List<String> urls = Arrays.asList(photo, base + "/square.png", base + "/icon.gif", base + "/small.bmp", missing);
		List<ImageInfo> infos = new WebImageMetaExtractor().extract(urls);
		// The failed URL still yields an entry, so the counts match.
		assertEquals(urls.size(), infos.size());
		Map<String, ImageMetadata> byUrl = new HashMap<String, ImageMetadata>();
		for (ImageInfo info : infos)
		{
			byUrl.put(info.getImgUrl(), info.getImageMetadata());
			if (info.getImgUrl().equals(photo))
			{
				// The result must keep the very String passed in, not a rebuilt URL.
				assertSame(photo, info.getImgUrl());
			}
		}
		assertMeta("jpg", 640, 480, byUrl.get(photo));
		assertMeta("png", 400, 400, byUrl.get(base + "/square.png"));
		assertMeta("gif", 100, 100, byUrl.get(base + "/icon.gif"));
		assertMeta("bmp", 30, 20, byUrl.get(base + "/small.bmp"));
		// The missing URL is present with null metadata: reported as failed, not dropped.
		assertTrue(byUrl.containsKey(missing));
		assertNull(byUrl.get(missing));
	}

	@Test
	public void testEnhancedParserMakesPhotoPage() throws Exception
	{
		// The three images are 100x100, 640x480 and 400x400, so the photo is the largest of them.
		String page = "<html><head><title>Photos</title></head><body>"
			+ "<div><img src=\"" + base + "/icon.gif\"></div>"
			+ "<div><img src=\"" + base + "/photo.jpg\"></div>"
			+ "<div><img src=\"" + base + "/square.png\"></div></body></html>";
		String text = "<html><body><p>";
		for (int i = 0; i < 6; i++)
		{
			text += "A plain sentence of page text that runs on. ";
		}
		text += "</p></body></html>";
		// a text page with main text first, then the photo page, then the text page again
		HtmlParser parser = new HtmlParser(true);
		// The same parser handles all three pages, so this check and the last one show the photo
		// layout does not carry over.
		assertEquals(LayoutType.TEXT, parse(parser, text).getLayoutType());
		HtmlParseInfo info = parse(parser, page);
		assertEquals(LayoutType.PHOTO, info.getLayoutType());
		// Exactly one MAIN_TEXT segment is allowed, and it must hold the photo's URL rather than
		// the icon's or the square's.
		int main = 0;
		for (TextSegment segment : info.getTextSegments())
		{
			if (segment.getSegmentType() == SegmentType.MAIN_TEXT)
			{
				main++;
				assertTrue(segment.getHtmlSegment().contains(base + "/photo.jpg"));
			}
		}
		assertEquals(1, main);

		assertEquals(LayoutType.TEXT, parse(parser, text).getLayoutType());
	}

	private HtmlParseInfo parse(HtmlParser parser, String page) throws Exception
	{
		byte[] b = page.getBytes("UTF-8");
		// The page is encoded as UTF-8 and given a URL on the test server's host.
		parser.parse(new ParseArgs(base + "/page.html", b, 0, b.length));
		return parser.getParseInfo();
	}

	/**
	 * A null meta makes this throw NullPointerException instead of failing an assertion.
	 */
	private static void assertMeta(String type, int width, int height, ImageMetadata meta)
	{
		assertEquals(type, meta.getImageType());
		assertEquals(width, meta.getWidth());
		assertEquals(height, meta.getHeight());
	}
}
