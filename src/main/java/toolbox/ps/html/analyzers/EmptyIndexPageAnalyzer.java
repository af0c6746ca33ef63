/*
 * Detects a nearly empty site-root page that points to an index page. It applies only to root URLs
 * with at most 10 non-whitespace characters and at most five links ending in a known page
 * extension. Each such link that names an index file, either bare or under the page's own URL, is
 * resolved against the page URL, normalized, and stored with setActualIndexPageUrl; a later match
 * overwrites an earlier one.
 */
package toolbox.ps.html.analyzers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import toolbox.normalizer.url.UrlNormalizer;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;

public class EmptyIndexPageAnalyzer implements IAnalyzer 
{
	private static final String[] INDEXPAGE_PREFIXES = { "index", "default", "main" };
	private static final String[] INDEXPAGE_SUFFIXES = { "asp", "php", "jsp", "html", "htm", "shtml", "shtm", "aspx" };
	/**
	 * Filled by the static block with 24 names from every prefix and suffix pair, e.g.
	 * "index.html" or "main.aspx".
	 */
	private static Set<String> INDEXPAGE_FILENAMES = new HashSet<String>();
	static{
		for (String prefix : INDEXPAGE_PREFIXES)
			for (String suffix : INDEXPAGE_SUFFIXES)
				INDEXPAGE_FILENAMES.add(prefix + "." + suffix);
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) 
	{
		String pageUrl = parseInfo.getUrl().toString();
		if (!isSiteUrl(pageUrl))
			return;
		if (parseInfo.getNumOfNonWhitespaceChars() > 10)
			return;
		List<ParsedLink> validLinks = new ArrayList<ParsedLink>();
		for (ParsedLink outlink : parseInfo.getlinks())
		{
			if (isValidOutlink(outlink.getHref()))
			{
				validLinks.add(outlink);
				// A page with more than five candidate links is not treated as a stub, so nothing
				// is set.
				if (validLinks.size() > 5)
					return;
			}
		}
		for (ParsedLink outlink : validLinks)
		{
			String outUrl = outlink.getHref();
			if (isIndexOutlink(pageUrl, outUrl))
			{
				try {
					// Relative hrefs are resolved against the page URL; malformed ones are
					// silently skipped.
					String href = new URL(parseInfo.getUrl(), outUrl).toString();
					href = UrlNormalizer.normalizeUrl(href);
					parseInfo.setActualIndexPageUrl(href);
				} catch (MalformedURLException e) {
				}
			}
		}
	}

	private boolean isSiteUrl(String url)
	{
		int pos1 = url.indexOf("//");
		if (pos1 < 0)
			return false;
		int pos2 = url.indexOf('/', pos1+2);
		if (pos2 < 0)
			return true;
		return pos2 == url.length()-1;
	}
	
	private boolean isValidOutlink(String outlink)
	{
		// Only the text after the last dot is compared, exactly and case-sensitively, so
		// "index.html?x=1" is rejected.
		int pos = outlink.lastIndexOf('.');
		if (pos < 0)
			return false;
		String suffix = outlink.substring(pos+1);
		for (int i=0; i<INDEXPAGE_SUFFIXES.length; i++)
			if (suffix.equals(INDEXPAGE_SUFFIXES[i]))
				return true;
		return false;
	}
	
	private boolean isIndexOutlink(String pageUrl, String outUrl)
	{
		if (outUrl.equals(pageUrl))
			return false;
		
		// Relative names such as "index.html" or "./main.php" match directly.
		String urlFilename = outUrl.startsWith("./")?outUrl.substring(2):outUrl;
		if (isIndexUrlFilename(urlFilename))	// files, such as "index.html"
			return true;
		
		int pos = outUrl.lastIndexOf('/');	// directories, such as "http://www.google.com/"
		if (pos < 1)
			return false;
		// A slash preceded by another slash belongs to the scheme's "//", so the URL has no path
		// part.
		if (outUrl.charAt(pos-1) == '/')
			return false;	// http://
		urlFilename = outUrl.substring(pos+1);
		
		if (!isIndexUrlFilename(urlFilename))
			return false;
		
		if (pageUrl.endsWith("/"))
		{
			if (outUrl.substring(0, pos+1).equals(pageUrl))
				return true;
		}
		else
		{
			if (outUrl.substring(0, pos).equals(pageUrl))
				return true;
		}
		return false;
	}
	
	public static boolean isIndexUrlFilename(String urlFilename)
	{
		// An empty filename, as in a URL ending with a slash, counts as an index name.
		if (urlFilename.length() == 0)
			return true;
		return INDEXPAGE_FILENAMES.contains(urlFilename);
	}
	
}
