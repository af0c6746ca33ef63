package toolbox.ps.utils;

import org.apache.commons.lang.StringEscapeUtils;

public class CommonUtil {

	/**
	 * Decodes the named and numeric entities of the html and keeps its tags; &amp;nbsp; becomes a
	 * plain space.
	 */
	public static String unescapeHTML(String html) {
		return StringEscapeUtils.unescapeHtml(html).replace('\u00a0', ' ');
	}
}
