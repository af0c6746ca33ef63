package toolbox.ps.html.commons;

import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

/**
 * The Class HtmlMetaInfo.
 * 
 */
public class HtmlMetaInfo {

	/** No cache indicator */
	private boolean noCache = false;

	/** Meta REFRESH indicator */
	private boolean refresh = false;

	/** Refresh time in seconds */
	private int refreshTime = 0;

	/** Refresh HREF url */
	private URL refreshUrl = null;

	/** Indicator of no-index */
	private boolean noIndex = false;

	/** Indicator of no-follow */
	private boolean noFollow = false;

	/** Indicator of no-archive */
	private boolean noArchive = false;

	/** Indicator of no-snippet */
	private boolean noSnippet = false;

	/** Name/content pairs */
	private Properties nameContents = new Properties();

	/** HTTP-EQUIV/content pairs */
	private Properties httpEquivContents = new Properties();

	/**
	 * Get Indicator of no-cache
	 * 
	 * @return - The Indicator of no-cache (boolean)
	 */
	public boolean getNoCache() {
		return noCache;
	}

	/**
	 * Set Indicator of no-cache.
	 */
	public void setNoCache() {
		// The flag can only be turned on here; reset() is the only way back to false.
		noCache = true;
	}

	/**
	 * Get indicator of meta REFRESH
	 * 
	 * @return - true for page need to be refresh, false for not
	 */
	public boolean getRefresh() {
		return refresh;
	}

	/**
	 * Set if page need to refresh
	 * 
	 * @param refresh
	 *            - The indicator of refresh (boolean)
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	/**
	 * Get meta refresh time (seconds)
	 * 
	 * @return - The seconds interval for refresh
	 */
	public int getRefreshTime() {
		return refreshTime;
	}

	/**
	 * Set time for refresh
	 * 
	 * @param time
	 *            - The refresh time (seconds)
	 */
	public void setRefreshTime(int time) {
		refreshTime = time;
	}

	/**
	 * Get refresh url of meta refresh
	 * 
	 * @return - The URL for refresh
	 */
	public URL getRefreshUrl() {
		return refreshUrl;
	}

	/**
	 * Set refresh URL for refresh
	 * 
	 * @param url
	 *            - The refresh URL
	 */
	public void setRefreshUrl(URL url) {
		refreshUrl = url;
	}

	/**
	 * Get indicator of no-index
	 * 
	 * @return - True for no-index, false for index
	 */
	public boolean getNoIndex() {
		return noIndex;
	}

	/**
	 * Set indicator for no-index
	 */
	public void setNoIndex() {
		noIndex = true;
	}

	/**
	 * Get indicator of no-follow
	 * 
	 * @return - True for no-follow, false for follow
	 */
	public boolean getNoFollow() {
		return noFollow;
	}

	/**
	 * Set indicator for no-follow
	 */
	public void setNoFollow() {
		noFollow = true;
	}

	/**
	 * Get indicator of no-archive
	 * 
	 * @return - True for no-archive, false for archive
	 */
	public boolean getNoArchive() {
		return noArchive;
	}

	/**
	 * Set indicator for no-archive
	 */
	public void setNoArchive() {
		noArchive = true;
	}

	/**
	 * Get indicator of no-snippet
	 * 
	 * @return - True for no-snippet, false for snippet
	 */
	public boolean getNoSnippet() {
		return noSnippet;
	}

	/**
	 * Set indicator for no-snippet
	 */
	public void setNoSnippet() {
		noSnippet = true;
	}

	/**
	 * Get name/content pairs from meta
	 * 
	 * @return - The name/content pair properties
	 */
	public Properties getNameContents() {
		// Returns the live Properties object, so callers add pairs to it directly, and reset()
		// empties the same object they hold.
		return nameContents;
	}

	/**
	 * Get HTTP-EQUIV/content pairs from meta
	 * 
	 * @return - The HTTP-EQUIV/content pair properties
	 */
	public Properties getHttpEquivContents() {
		return httpEquivContents;
	}

	/** Reset this meta info obj */
	public void reset() {
		// Restores every field to its declared initial value. The two Properties are cleared in
		// place, not replaced, so references taken from the getters stay valid but become empty.
		noCache = false;
		refresh = false;
		refreshTime = 0;
		refreshUrl = null;
		noIndex = false;
		noFollow = false;
		noArchive = false;
		noSnippet = false;
		nameContents.clear();
		httpEquivContents.clear();
	}

	/**
	 * To string.
	 * 
	 * @return the java.lang. string
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("NO-CACHE = " + noCache + "\n");
		sb.append("REFRESH = " + refresh + "\n");
		// TIME and URL are printed only while refresh is true, so values set with refresh off
		// never appear.
		if (refresh) {
			sb.append("    TIME = " + refreshTime + "\n");
			sb.append("    URL = " + refreshUrl + "\n");
		}
		sb.append("NOINDEX = " + noIndex + "\n");
		sb.append("NOFOLLOW = " + noFollow + "\n");
		sb.append("NOARCHIVE = " + noArchive + "\n");
		sb.append("NOSNIPPET = " + noSnippet + "\n");

		sb.append("NAME/CONTENT PAIRS:\n");
		String key;
		// Properties is a Hashtable, so keys come out in no fixed order. The cast assumes String
		// keys, and any other key type throws ClassCastException.
		for (Iterator it = nameContents.keySet().iterator(); it.hasNext();) {
			key = (String) it.next();
			sb.append("    " + key + " = " + nameContents.get(key) + "\n");
		}

		sb.append("HTTP-EQUIV/CONTENT PAIRS:\n");
		for (Iterator it = httpEquivContents.keySet().iterator(); it.hasNext();) {
			key = (String) it.next();
			sb.append("    " + key + " = " + httpEquivContents.get(key) + "\n");
		}

		return sb.toString();
	}

}
