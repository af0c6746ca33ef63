/*
 * Checks HtmlParser against a stored expectation for each zipped page. loadStandardInfos turns
 * each page element of the XML into a map of url, title, subject and main text, keyed by its file
 * attribute. compare gets one such map with the page bytes, parses them under that URL and prints
 * every field whose whitespace-collapsed value differs. assertCondition then requires the
 * inherited total to equal the number of XML entries and the inherited error to be 0.
 */
package toolbox.ps.utils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.ParseArgs;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;

/**
 * Parses every page of parser-regression.zip and compares its title, subject and main text with
 * parser-regression.xml.
 */
public class ParserRegressionTest extends BaseParserTestCase {

	/**
	 * The order must match the actual array built in compare, since the two are paired by index.
	 */
	private static final String[] FIELDS = { "title", "subject", "main" };

	public ParserRegressionTest() {
		super("parser-regression", new PageHandler());
	}

	static class PageHandler extends DefaultTestZipHandler {
		/**
		 * One parser serves every page, and its result is read through getParseInfo right after
		 * each parse.
		 */
		private HtmlParser parser = new HtmlParser();

		@Override
		protected void loadStandardInfos(Document document) {
			standardInfos = new HashMap<String, Object>();
			NodeList pages = document.getElementsByTagName("page");
			for (int i = 0; i < pages.getLength(); i++) {
				Element page = (Element) pages.item(i);
				Map<String, String> expected = new HashMap<String, String>();
				expected.put("url", page.getAttribute("url"));
				for (String field : FIELDS) {
					// Takes the first matching descendant; a page lacking one of the fields makes
					// item(0) null and the load fails with NullPointerException.
					expected.put(field, page.getElementsByTagName(field).item(0).getTextContent());
				}
				// Duplicate file attributes overwrite each other, which shrinks the map and breaks
				// the page-count check in assertCondition.
				standardInfos.put(page.getAttribute("file"), expected);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		protected boolean compare(Object standardInfo, byte[] buffer) {
			Map<String, String> expected = (Map<String, String>) standardInfo;
			try {
				// Checked parse failures are wrapped unchecked, because compare declares no
				// exceptions.
				parser.parse(new ParseArgs(expected.get("url"), buffer, 0, buffer.length));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			HtmlParseInfo info = parser.getParseInfo();
			String[] actual = { info.getTitle(), info.getSubject(),
					info.getTextOfSegmentType(SegmentType.MAIN_TEXT) };
			boolean same = true;
			for (int i = 0; i < FIELDS.length; i++) {
				// Both sides go through normalize, so null equals "" and "  a\n\tb " equals "a b".
				if (!normalize(expected.get(FIELDS[i])).equals(normalize(actual[i]))) {
					System.out.println(FIELDS[i] + ": expected '" + expected.get(FIELDS[i]) + "' but was '" + actual[i] + "'");
					same = false;
				}
			}
			return same;
		}

		@Override
		protected void assertCondition() {
			assertEquals("pages in the zip", standardInfos.size(), total);
			assertEquals("pages differing from the xml", 0, error);
		}

		private static String normalize(String s) {
			return s == null ? "" : s.trim().replaceAll("\\s+", " ");
		}
	}
}
