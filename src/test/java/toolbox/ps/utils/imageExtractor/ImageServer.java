package toolbox.ps.utils.imageExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves images made in the tests on 127.0.0.1 by path; an unknown path gives 404.
 */
public class ImageServer
{
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private HttpServer server;

	/** Starts the server and gives its base URL, such as http://127.0.0.1:34567. */
	public String start() throws IOException
	{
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
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** An image of the format and size; noise makes it compress badly, so it is large. */
	public static byte[] image(String format, int width, int height, boolean noise) throws IOException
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
