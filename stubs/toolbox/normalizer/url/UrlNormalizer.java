/* Replacement for the outside toolbox.normalizer.url.UrlNormalizer: canonical form of an absolute URL. */
package toolbox.normalizer.url;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UrlNormalizer {

	private DefaultParamHandler handler = new DefaultParamHandler();

	public void setParamHandler(DefaultParamHandler handler) {
		this.handler = handler;
	}

	public static String normalizeUrl(String url) throws MalformedURLException {
		return new UrlNormalizer().normalize(url);
	}

	/** Lower-cases scheme and host, drops the default port and dot segments; the handler decides on the #bookmark. */
	public String normalize(String url) throws MalformedURLException {
		URL u = new URL(url);
		// A URL with no host and path, such as mailto:, stays as it is.
		if (u.getAuthority() == null && !u.getPath().startsWith("/"))
			return url;
		StringBuilder b = new StringBuilder(u.getProtocol()).append("://");
		if (u.getUserInfo() != null)
			b.append(u.getUserInfo()).append('@');
		b.append(u.getHost().toLowerCase());
		if (u.getPort() != -1 && u.getPort() != u.getDefaultPort())
			b.append(':').append(u.getPort());
		List<String> segs = new ArrayList<String>();
		String[] a = u.getPath().split("/", -1);
		for (int i = 1; i < a.length; i++) {
			boolean dot = a[i].equals(".") || a[i].equals("..");
			if (a[i].equals("..") && !segs.isEmpty())
				segs.remove(segs.size() - 1);
			if (!dot)
				segs.add(a[i]);
			else if (i == a.length - 1)
				segs.add("");
		}
		for (String s : segs)
			b.append('/').append(s);
		if (segs.isEmpty())
			b.append('/');
		if (u.getQuery() != null)
			b.append('?').append(u.getQuery());
		if (u.getRef() != null && handler.acceptBookmark(u.getRef()))
			b.append('#').append(u.getRef());
		return b.toString();
	}
}
