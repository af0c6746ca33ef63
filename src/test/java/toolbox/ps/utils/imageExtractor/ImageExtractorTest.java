package toolbox.ps.utils.imageExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LayoutType;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class ImageExtractorTest
{
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception
	{
		// the noisy photo is far above the 10 KB the extractor fetches
		images.put("/photo.jpg", image("jpg", 640, 480, true));
		images.put("/square.png", image("png", 400, 400, false));
		images.put("/icon.gif", image("gif", 100, 100, false));
		images.put("/small.bmp", image("bmp", 30, 20, false));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException
			{
				byte[] body = images.get(ex.getRequestURI().getPath());
				if (body == null)
				{
					ex.sendResponseHeaders(404, -1);
				}
				else
				{
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
				}
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void testExtractorReadsHeaders()
	{
		assertTrue(images.get("/photo.jpg").length > 10 * 1024);
		assertMeta("jpg", 640, 480, MetadataExtractor.extractor(images.get("/photo.jpg")));
		assertMeta("png", 400, 400, MetadataExtractor.extractor(images.get("/square.png")));
		assertMeta("gif", 100, 100, MetadataExtractor.extractor(images.get("/icon.gif")));
		assertMeta("bmp", 30, 20, MetadataExtractor.extractor(images.get("/small.bmp")));
		assertNull(MetadataExtractor.extractor("<html></html>".getBytes()));
	}

	@Test
	public void testWebImageMetaExtractor()
	{
		String photo = base + "/photo.jpg";
		String missing = base + "/missing.jpg";
		List<String> urls = Arrays.asList(photo, base + "/square.png", base + "/icon.gif", base + "/small.bmp", missing);
		List<ImageInfo> infos = new WebImageMetaExtractor().extract(urls);
		assertEquals(urls.size(), infos.size());
		Map<String, ImageMetadata> byUrl = new HashMap<String, ImageMetadata>();
		for (ImageInfo info : infos)
		{
			byUrl.put(info.getImgUrl(), info.getImageMetadata());
			if (info.getImgUrl().equals(photo))
			{
				assertSame(photo, info.getImgUrl());
			}
		}
		assertMeta("jpg", 640, 480, byUrl.get(photo));
		assertMeta("png", 400, 400, byUrl.get(base + "/square.png"));
		assertMeta("gif", 100, 100, byUrl.get(base + "/icon.gif"));
		assertMeta("bmp", 30, 20, byUrl.get(base + "/small.bmp"));
		assertTrue(byUrl.containsKey(missing));
		assertNull(byUrl.get(missing));
	}

	@Test
	public void testEnhancedParserMakesPhotoPage() throws Exception
	{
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
		assertEquals(LayoutType.TEXT, parse(parser, text).getLayoutType());
		HtmlParseInfo info = parse(parser, page);
		assertEquals(LayoutType.PHOTO, info.getLayoutType());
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
		parser.parse(new ParseArgs(base + "/page.html", b, 0, b.length));
		return parser.getParseInfo();
	}

	private static void assertMeta(String type, int width, int height, ImageMetadata meta)
	{
		assertEquals(type, meta.getImageType());
		assertEquals(width, meta.getWidth());
		assertEquals(height, meta.getHeight());
	}

	private static byte[] image(String format, int width, int height, boolean noise) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		if (noise)
		{
			Random random = new Random(1);
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					image.setRGB(x, y, random.nextInt(0x1000000));
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}
}
