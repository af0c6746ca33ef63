package toolbox.ps.html.parser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odis.conf.OdisLibConfig;

import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.utils.ObjectMemCache;
import toolbox.ps.utils.UrlWildcardSearcher;
import toolbox.ps.utils.WordSetLoader;
import toolbox.text.patternsearch.CounterHandler;
import toolbox.text.patternsearch.IPatternSearcher;

/**
 * Handler for the form elements. This class is used during an analysis process
 * of an HTML document.
 */
public class InputHtmlDocumentHandler extends AbstractHtmlDocumentHandler {
	// 初始化白名单url的设置
	private static final String WHITE_URL_LIST_FILENAME = "parser_white_search_result_url.txt";
	private static IPatternSearcher whiteSearcher;
	private static CounterHandler whiteHandler;
	private static boolean canUseWhiteUrlList = false;

	private static void initWhiteUrlList() {
		File directory = new File(OdisLibConfig.getConfigDir(), "ps");
		File file = new File(directory, WHITE_URL_LIST_FILENAME);

		// The cache key is the bare file name, so the white and black lists must keep distinct
		// file names.
		Set<String> urlPatternSet = (Set<String>) ObjectMemCache.getInstance()
				.get(file.getName());
		if (urlPatternSet == null) {
			urlPatternSet = new TreeSet<String>();
			// If loading fails the flag stays false and this list is not consulted.
			if (!WordSetLoader.loadPatternToSet(file, urlPatternSet)) {
				return;
			}
			ObjectMemCache.getInstance().put(file.getName(), urlPatternSet);
		}

		whiteSearcher = new UrlWildcardSearcher();
		whiteHandler = new CounterHandler();
		whiteSearcher.setHandler(whiteHandler);
		if (whiteSearcher.compile(urlPatternSet)) {
			canUseWhiteUrlList = true;
		}
	}

	// 初始化黑名单url的设置
	private static final String BLACK_URL_LIST_FILENAME = "parser_black_search_result_url.txt";
	private static IPatternSearcher blackSearcher;
	private static CounterHandler blackHandler;
	private static boolean canUseBlackUrlList = false;

	private static void initBlackUrlList() {
		File directory = new File(OdisLibConfig.getConfigDir(), "ps");
		File file = new File(directory, BLACK_URL_LIST_FILENAME);

		Set<String> urlPatternSet = (Set<String>) ObjectMemCache.getInstance()
				.get(file.getName());
		if (urlPatternSet == null) {
			urlPatternSet = new TreeSet<String>();
			if (!WordSetLoader.loadPatternToSet(file, urlPatternSet)) {
				return;
			}
			ObjectMemCache.getInstance().put(file.getName(), urlPatternSet);
		}

		blackSearcher = new UrlWildcardSearcher();
		blackHandler = new CounterHandler();
		blackSearcher.setHandler(blackHandler);
		if (blackSearcher.compile(urlPatternSet)) {
			canUseBlackUrlList = true;
		}

	}

	private static String[] delimiters = { "=", "-", "_", ":" };
	private static String[] encodings = { "GBK", "UTF-8" };

	static {
		initWhiteUrlList();
		initBlackUrlList();
	}

	/**
	 * The url from which the current page is downloaded.
	 */
	private URL url;

	/**
	 * List of words which are mostly used as the keywords of a search.
	 */
	private List<String> words = new ArrayList<String>();

	/**
	 * The document has a password input box.
	 */
	private boolean hasPassword = false;

	/**
	 * @see IHtmlDocumentHandler#startHtmlDocument()
	 */
	public void startHtmlDocument() {
		url = parseInfo.getUrl();
		words.clear();
		hasPassword = false;
	}

	/**
	 * @see IHtmlDocumentHandler#endHtmlDocument()
	 */
	public void endHtmlDocument() {
		// Only a page still in NORMAL_SCOPE is promoted; other scopes are left alone.
		if (parseInfo.getScopeType() == ScopeType.NORMAL_SCOPE
				&& isSearchResultScope()) {
			parseInfo.setScopeType(ScopeType.SEARCH_RESULT_SCOPE);
		}
	}

	/**
	 * @see IHtmlDocumentHandler#startHtmlElement(String, int , Properties)
	 */
	public void startHtmlElement(String name, int code, Properties attributes) {
		// 51 is the code of the <input> element
		if (code == 51) {
			onStartInput(attributes);
		}
	}

	/**
	 * The start tag of an <input> element.
	 * 
	 * @param attributes
	 *            The attributes of the <input> element.
	 */
	private void onStartInput(Properties attributes) {
		if (attributes == null) {
			return;
		}

		String type = attributes.getProperty("type");
		if (type == null || type.equalsIgnoreCase("text")
				|| type.equalsIgnoreCase("input")) {
			// If there is no type declared, the input is going to be text.
			// That's what this if statement means.
			String word = attributes.getProperty("value");
			if (word == null)
				return;
			// Lowercased to match the lowercased url in isSearchResultScope().
			word = word.toLowerCase();

			// Filter out the query words with length < 2 or only wit digits
			int len = word.length();
			try {
				// Length in GBK bytes: one Chinese character counts 2 and passes, while one ASCII
				// letter counts 1 and is dropped. If GBK is unsupported, the char count stays.
				len = word.getBytes("GBK").length;// length of the word
			} catch (UnsupportedEncodingException e) {
				// Do nothing
			}
			// Values made only of two or more digits, such as "10", are skipped.
			if (len < 2 || word.matches("\\d{2,}")) {
				// There are cases that the value as a invisible digital code.
				// like: <input type="text" value="0" name="redirect_reason">
				return;
			}

			// Splits on ASCII space or the ideographic space U+3000. A value of only spaces, such
			// as "  ", passes the length check but splits into an empty array.
			String[] queryWords = word.split(" |　"); // Split by the value by blank

			if (queryWords.length == 0) {
				return;
			}

			word = null;
			// Only the first non-empty word is kept, so "  foo bar" yields "foo".
			for (String queryWord : queryWords) {
				if (queryWord.length() > 0) {
					word = queryWord;
					break;
				}
			}
			if (word == null) {
				return;
			}
			// Collect the precessed query keyword.
			for (String delimiter : delimiters) {
				// Each word is stored with a delimiter prefix so it matches a parameter value in
				// the url: "foo" gives "=foo", "-foo", "_foo" and ":foo".
				words.add(delimiter + word);
			}
		} else if (type.equalsIgnoreCase("password")) {
			hasPassword = true;
		}
	}

	/**
	 * @see IHtmlDocumentHandler#endHtmlElement(String, int )
	 */
	public void endHtmlElement(String name, int code) {
	}

	/**
	 * Checks if the current url is a search result url or not.
	 * 
	 * @return True if the current page is a search result page, otherwise false.
	 */
	private boolean isSearchResultScope() {
		// The url is usually encoded. Here, as many as twice encoding checks
		// are again performed in case the query words were double encoded.
		// Besides, the unicode encoding is also checked,
		// because the initial input could be a Chinese word,
		// but the url use a unicode encoding instead.
		String urlLowerCase = url.toString().toLowerCase();

		// 先看看是否在白名单中，若命中则退出，不算作搜索结果页
		if (canUseWhiteUrlList) {
			// The searcher and counter are static and shared by all instances, so the counter is
			// cleared before every search.
			whiteHandler.ClearCounter();
			whiteSearcher.search(urlLowerCase);
			if (whiteHandler.getCounter() > 0) {
				return false;
			}
		}

		// 再看看是否在黑名单中，若命中则退出，算作搜索结果页
		if (canUseBlackUrlList) {
			blackHandler.ClearCounter();
			blackSearcher.search(urlLowerCase);
			if (blackHandler.getCounter() > 0) {
				return true;
			}
		}

		// Up to six variants: the lowercased url, the url decoded once and twice for each of GBK
		// and UTF-8, and the %u form. A decoding failure drops only the variants not yet added.
		List<String> decodedUrls = new ArrayList<String>();
		decodedUrls.add(urlLowerCase);

		// URI decoding
		for (String encoding : encodings) {
			try {
				String decodedOnce = URLDecoder.decode(urlLowerCase, encoding);
				decodedUrls.add(decodedOnce);
				String decodedTwice = URLDecoder.decode(decodedOnce, encoding);
				decodedUrls.add(decodedTwice);
			} catch (Exception e) {
			}
		}
		// Unicode decoding
		try {
			String decodedUnicode = unicodeDecoding(urlLowerCase);
			if (decodedUnicode != null && decodedUnicode.length() > 0) {
				decodedUrls.add(decodedUnicode);
			}
		} catch (Exception e) {
		}

		// Check the keywords with each version of the decoded urls
		for (String decodedUrl : decodedUrls) {
			for (String word : words) {
				if (decodedUrl.contains(word)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unicode decoding
	 * 
	 * @param url
	 * @return url after unicode decoding
	 * @throws UnsupportedEncodingException
	 */
	private String unicodeDecoding(String url) throws UnsupportedEncodingException {
		// Requires two consecutive %uXXXX escapes; otherwise the method returns null and no
		// variant is added.
		Pattern unicodePattern = Pattern.compile("%u[0-9a-fA-F]{4}%u",
				Pattern.CASE_INSENSITIVE);
		// Find the position of unicode code;
		Matcher matcher = unicodePattern.matcher(url);
		if (!matcher.find()) {
			return null;
		}

		StringBuilder encodedUrl = new StringBuilder();
		int i = 0;
		int startPos = url.indexOf("%u", i);
		while (startPos >= 0) {
			if (i < startPos) {
				// Copy the part before unicode code in url
				encodedUrl.append(url.substring(i, startPos));
			}
			// Convert %u4E2D to %4E%2D
			i = startPos + 2; // skip "%u"
			// Needs four characters after "%u". A shorter tail makes the final decode throw, which
			// the caller ignores.
			if (i < url.length() && i + 3 < url.length()) {
				// Each unicode consists of 4 hex digits
				encodedUrl.append("%"); // The first %
				// "%u4e2d" becomes "%4e%2d", so each escape yields two bytes in the order written.
				encodedUrl.append(url.substring(i, i + 2));
				i += 2;
				encodedUrl.append("%"); // The second %
				encodedUrl.append(url.substring(i, i + 2));
				i += 2;
			} else {
				// Invalid format
				encodedUrl.append("%u");
				break;
			}
			startPos = url.indexOf("%u", i);
		}
		if (i < url.length()) {
			// Copy the remaining part in url
			encodedUrl.append(url.substring(i));
		}
		return URLDecoder.decode(encodedUrl.toString(), "UNICODE");
	}
}
