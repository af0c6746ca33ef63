package toolbox.ps.utils.imageExtractor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the leading bytes of web images over HTTP and reads their type and size.
 */
public class WebImageMetaExtractor {

	/**
	 * One ImageInfo per URL, in order, holding the very input string; its metadata is null when
	 * the image cannot be fetched or its format is unknown.
	 */
	public List<ImageInfo> extract(List<String> imgUrls) {
		List<ImageInfo> infos = new ArrayList<ImageInfo>(imgUrls.size());
		for (String url : imgUrls) {
			infos.add(new ImageInfo(url, fetch(url)));
		}
		return infos;
	}

	/**
	 * Reads up to 10 KB (enough for a JPEG's SOF segment in most files) with 3 s timeouts.
	 */
	private ImageMetadata fetch(String url) {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			in = conn.getInputStream();
			byte[] b = new byte[1024 * 10];
			int n = 0;
			int r;
			while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
				n += r;
			}
			return MetadataExtractor.extractor(Arrays.copyOf(b, n));
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

}
