/*
 * Gathers outbound links and a count of visible non-whitespace characters for one HTML document,
 * driven by element and character events. startHtmlDocument reads options from the shared
 * references; startHtmlElement, onCharacters and endHtmlElement then fill currentText and an
 * in-progress anchor, and flush the text count at every tag boundary. Anchor text is collected
 * between an accepted <a> and its </a>, when onEndA turns it into a ParsedLink. endHtmlDocument
 * flushes the remaining text and stores the count and the link list in parseInfo.
 */
package toolbox.ps.html.parser;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.lang.ChnConstant;
import toolbox.lang.TraditionToSimple;
import toolbox.ps.html.commons.LinkSourceType;
import toolbox.ps.html.commons.LinkType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.utils.StringUtils;

public class RedirectTextHtmlTextHandler extends AbstractHtmlDocumentHandler {

	/**
	 * When true, onCharacters converts the caller's buffer in place before anything else reads it.
	 */
	private boolean convertTraditional;

	private boolean extractLinks;
	/**
	 * Bit mask: each onStartX handler returns early unless its own LinkSourceType flag is set
	 * here.
	 */
	private int linkSourceType;
	private List<ParsedLink> links = new LinkedList<ParsedLink>();

	/**
	 * Text seen since the last tag boundary; its non-whitespace count is added to
	 * curNumOfNonWhitespaceChars and it is reset at each start tag, end tag and at document end.
	 */
	private String currentText = "";
	private int curNumOfNonWhitespaceChars;
	/**
	 * Non-null only between an accepted <a> and its </a>; while set, characters also go to
	 * currentAnchor and an <img> sets isImageLink.
	 */
	private String currentHref;
	private StringBuffer currentAnchor = new StringBuffer();
	private boolean isImageLink;

	public int getCurrentNumOfNonWhitespaceChars() {
		return curNumOfNonWhitespaceChars;
	}

	@Override
	public void startHtmlDocument() {
		// Exact, case-sensitive comparison: any value other than "true", such as "TRUE", turns the
		// option off.
		convertTraditional = getProperty("convert-traditional", "true").equals(
				"true");

		extractLinks = getProperty("extract-outlinks", "false").equals("true");
		// bit mask of link sources to extract
		linkSourceType = (Integer) getProperty("link-source-type", LinkSourceType.ALL);

		curNumOfNonWhitespaceChars = 0;

		currentHref = null;
		currentAnchor.setLength(0);
	}

	@Override
	public void endHtmlDocument() {
		curNumOfNonWhitespaceChars += getNonWhitespaceCharCount(currentText
				.toCharArray(), 0, currentText.length());
		currentText = "";

		parseInfo.setNumOfNonWhitespaceChars(curNumOfNonWhitespaceChars);

		// store the end result
		parseInfo.setLinks(links);
	}

	@Override
	public void startHtmlElement(String name, int code, Properties attributes) {
		// Flush before handling the tag so text ahead of it is counted, e.g. "ab c" adds 3.
		if (currentText.length() > 0) {
			curNumOfNonWhitespaceChars += getNonWhitespaceCharCount(currentText
					.toCharArray(), 0, currentText.length());
			currentText = "";
		}

		// The enclosing parser handler sets the frame-set flag on <frameset> before delegating
		// here, so from then on only <frame> links are recorded, whatever extractLinks says.
		if (parseInfo.isFrameSet()) {
			// inside a frameset only <frame> links are collected
			if (code == 36) { // <frame>
				onStartFrame(attributes);
			}
		} else if (extractLinks) {
			if (code == 0) { // <a>
				onStartA(attributes);
			} else if (code == 5) { // <area>
				onStartArea(attributes);
			} else if (code == 36) { // <frame>
				onStartFrame(attributes);
			} else if (code == 48) { // <iframe>
				onStartIFrame(attributes);
			} else if (code == 50) { // <img>
				onStartImg(attributes);
			} else if (code == 60) { // <link>
				onStartLink(attributes);
			}
		}
	}

	/**
	 * this pattern aims to detect leading window.open invocation in the onclick
	 * event of javascript code
	 */
	private static final Pattern windowOpenPattern = Pattern
			.compile(
					"\\A\\s*(javascript\\s*:\\s*)?window.open\\(\\s*['\"]([^'\"]{2,128})['\"]\\s*[^+\\s]",
					Pattern.CASE_INSENSITIVE);

	/**
	 * Group 2 is a quoted URL of 2 to 128 characters. The final [^+\s] rejects a literal that is
	 * followed by concatenation, such as window.open('a'+x) or window.open('a' + x).
	 */
	private String detectLinkInScript(String script) {
		Matcher matcher = windowOpenPattern.matcher(script);
		// The \A anchor means only a call at the start of onclick matches, e.g.
		// "window.open('page.html', 'w')" yields page.html.
		if (matcher.find() == true) {
			return matcher.group(2);
		} else {
			return null;
		}
	}

	private void onStartA(Properties attributes) {
		if (attributes == null || (linkSourceType & LinkSourceType.A_HREF) == 0) {
			return;
		}

		String href = null;

		// first, see if there is javascript:window.open(xxxxx) in onclick,
		// which will be considered a link
		String script = attributes.getProperty("onclick");
		// A URL found in onclick takes precedence over href.
		if (script != null) {
			href = detectLinkInScript(script);
		}

		// next, treat the href field as a normal one
		if (href == null) {
			href = attributes.getProperty("href");
			if (href == null) {
				return;
			}
		}

		String rel = attributes.getProperty("rel");
		// Matches anywhere in rel, e.g. "external nofollow"; currentHref is not set, so no link is
		// added for this anchor at </a>.
		if (rel != null && rel.toUpperCase().contains("NOFOLLOW")) {
			; // NOFOLLOW, ignore this link
		} else {
			currentHref = href;
			currentAnchor.setLength(0);
		}
	}

	private void onStartArea(Properties attributes) {
		if (attributes == null
				|| (linkSourceType & LinkSourceType.AREA_HREF) == 0) {
			return;
		}

		String href = attributes.getProperty("href");
		if (href == null) {
			return;
		}

		// Area tags have no content, so the link is added at once with empty anchor text.
		links.add(new ParsedLink(href, "", null, LinkType.NORMAL_LINK, LinkSourceType.AREA_HREF));
	}

	private void onStartFrame(Properties attributes) {
		if (attributes == null
				|| (linkSourceType & LinkSourceType.FRAME_SRC) == 0) {
			return;
		}

		String src = attributes.getProperty("src");
		if (src != null) {
			links
					.add(new ParsedLink(src, "", null, LinkType.FRAME_LINK,
							LinkSourceType.FRAME_SRC));
		}
	}

	private void onStartIFrame(Properties attributes) {
		if (attributes == null
				|| (linkSourceType & LinkSourceType.IFRAME_SRC) == 0) {
			return;
		}

		String src = attributes.getProperty("src");
		if (src != null) {
			links.add(new ParsedLink(src, "", null, LinkType.FRAME_LINK,
					LinkSourceType.IFRAME_SRC));
		}
	}

	private void onStartImg(Properties attributes) {
		// Marked even when IMG_SRC is off or attributes are null, since it depends only on being
		// inside an anchor.
		if (currentHref != null) {
			isImageLink = true;
		}

		if (attributes == null) {
			return;
		}

		if ((linkSourceType & LinkSourceType.IMG_SRC) != 0) {
			String src = attributes.getProperty("src");
			if (src != null) {
				links
						.add(new ParsedLink(src, "", null, LinkType.NORMAL_LINK,
								LinkSourceType.IMG_SRC));
			}
		}
	}

	private void onStartLink(Properties attributes) {
		if (attributes == null
				|| (linkSourceType & LinkSourceType.LINK_HREF) == 0) {
			return;
		}

		String rel = attributes.getProperty("rel");
		// Only a rel of exactly "stylesheet" (any case) passes; "alternate stylesheet" is
		// rejected, while a missing type is accepted.
		if (rel == null || rel.equalsIgnoreCase("STYLESHEET") == false) {
			return;
		}

		String type = attributes.getProperty("type");
		if (type != null && type.equalsIgnoreCase("TEXT/CSS") == false) {
			return;
		}

		// we are not interested in style for print media
		String media = attributes.getProperty("media");
		if (media != null && !media.equalsIgnoreCase("ALL")
				&& !media.equalsIgnoreCase("SCREEN")) {
			return;
		}

		String href = attributes.getProperty("href");
		if (href == null) {
			return;
		}

		links.add(new ParsedLink(href, "", null, LinkType.NORMAL_LINK,
				LinkSourceType.LINK_HREF));
	}

	public void onCharacters(char[] buf, int begin, int count) {
		if (convertTraditional) {
			TraditionToSimple.convert(buf, begin, count);
		}
		// Both steps rewrite the buffer before it is copied, so anchor text and the character
		// count see the converted characters.
		StringUtils.controlToSpace(buf, begin, count);

		if (currentHref != null) {
			currentAnchor.append(buf, begin, count);
		}

		currentText += new String(buf, begin, count);
	}

	@Override
	public void endHtmlElement(String name, int code) {
		if (currentText.length() > 0) {
			curNumOfNonWhitespaceChars += getNonWhitespaceCharCount(currentText
					.toCharArray(), 0, currentText.length());
			currentText = "";
		}

		// In frame-set mode onStartA never runs, so currentHref stays null and onEndA only resets
		// isImageLink.
		if (extractLinks && code == 0) { // </a>
			onEndA();
		}
	}

	/** when current href is null, this method is harmless */
	private void onEndA() {
		if (currentHref == null) {
			isImageLink = false;
			return;
		}

		int len = currentAnchor.length();
		StringBuilder sb = new StringBuilder(len);

		// Starting as true drops leading whitespace, and each run of whitespace becomes one space;
		// "  foo \n bar " gives "foo bar".
		boolean prevIsSpace = true;

		for (int i = 0; i < len; i++) {
			char c = currentAnchor.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
				prevIsSpace = false;
			} else {
				if (!prevIsSpace && i != len - 1) {
					sb.append(' ');
				}
				prevIsSpace = true;
			}
		}

		// An anchor wrapping an image is a normal link even with no text; a text anchor whose
		// collapsed text is empty becomes HIDDEN_LINK.
		if (isImageLink) {
			links.add(new ParsedLink(currentHref, "", sb.toString(), LinkType.NORMAL_LINK,
					LinkSourceType.A_HREF));
		} else {
			links.add(new ParsedLink(currentHref, "", sb.toString(),
					sb.length() == 0 ? LinkType.HIDDEN_LINK : LinkType.NORMAL_LINK,
					LinkSourceType.A_HREF));
		}

		currentHref = null;
		currentAnchor.setLength(0);
		isImageLink = false;
	}

	private int getNonWhitespaceCharCount(char[] buf, int begin, int count) {
		int end = begin + count;
		int numOfCharsCur = 0;

		// count non-whitespace characters

		for (int i = begin; i < end; i++) {
			char c = buf[i];
			// Counts every character isWhitespaceQuick rejects, e.g. "a b\t" counts 2.
			if (!StringUtils.isWhitespaceQuick(c)) {
				numOfCharsCur++;

				if (ChnConstant.isChineseChar(c)) {
					// Chinese character
				} else if (c >= 'A' && c <= 'Z') {
					// uppercase letter
				} else if (c >= 'a' && c <= 'z') {
					// lowercase letter
				}
			}
		}

		return numOfCharsCur;
	}

	/** return debugging information */
	@Override
	public String toString() {
		// Reports only the in-progress anchor, not the collected links.
		StringBuilder sb = new StringBuilder();
		sb.append("CURRENT_HREF: " + currentHref + "\n");
		sb.append("CURRENT_ANCHOR: " + currentAnchor + "\n");
		return sb.toString();
	}

}
