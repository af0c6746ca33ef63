/* Replacement for the outside toolbox.misc.net.UrlUtils: host, domain and file name of a URL string. */
package toolbox.misc.net;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

	// scheme://[userinfo@]host[:port]; group 1 is the host, the match ends where the path starts.
	private static final Pattern AUTHORITY = Pattern.compile("^[a-zA-Z][\\w+.-]*://(?:[^/?#]*@)?([^/?#:]*)[^/?#]*");

	private static final Pattern HOME = Pattern.compile("(?i)^[a-z][\\w+.-]*://[^/?#]+(/((index|default)\\.[^/?#]*)?)?([?#].*)?$");

	public static String getHostFromUrl(String url) {
		Matcher m = AUTHORITY.matcher(url);
		return m.find() ? m.group(1).toLowerCase() : "";
	}

	public static String getDomainFromUrl(String url) {
		String host = getHostFromUrl(url);
		return host.length() == 0 ? "" : DomainUtils.getDomain(host);
	}

	public static String getUrlFile(String url) {
		String s = url.replaceFirst("[?#].*", "");
		Matcher m = AUTHORITY.matcher(s);
		if (m.find())
			s = s.substring(m.end());
		return s.substring(s.lastIndexOf('/') + 1);
	}

	public static boolean isHomePageForHost(String url, boolean flag) {
		return HOME.matcher(url).matches();
	}

	public static URI probablyUrl(String s) {
		try {
			URI u = new URI(s.trim());
			return u.isAbsolute() && u.getHost() != null ? u : null;
		} catch (Exception e) {
			return null;
		}
	}
}
