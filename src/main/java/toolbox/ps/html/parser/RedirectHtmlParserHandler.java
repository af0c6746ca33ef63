package toolbox.ps.html.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.utils.FastStack;
import toolbox.tousy.html.HTMLHandler;

/**
 * Fans every parser event out to the head, script and text handlers. It also tracks which handler
 * gets character data, and walks the frameset layout to choose one frame URL to follow.
 */
public class RedirectHtmlParserHandler implements HTMLHandler {

	private HtmlParseInfo parseInfo;

	// includes elements that need to be delegated to one or more handlers
	private HeadHtmlDocumentHandler metaHandler;
	private ScriptHtmlDocumentHandler scriptHandler;
	private RedirectTextHtmlTextHandler textHandler;

	private enum TextType {
		NEGLECTABLE, SCRIPT, STYLE, TEXT, TITLE
	}

	/**
	 * Decides where character data goes. Start tags set it, and the matching end tags put it back
	 * to TEXT with no nesting, so closing any of these tags returns to TEXT.
	 */
	private TextType type;

	// whether this page is a trusted one
	private boolean trustedPage = false;

	// to handle <frameset> and <frame> tags
	private FastStack<FrameSetInfo> framesetStack;
	private int maxFrameSizeSoFar = -1;
	private String mainFrameName;
	private String mainFrameSrc;
	private String maxFrameSrc;
	/**
	 * Once set, every later frameset and frame tag is ignored for the rest of the document, and no
	 * frame follow URL is recorded.
	 */
	private boolean invalidFrameSetRowCol = false;

	public RedirectHtmlParserHandler() {
		metaHandler = new HeadHtmlDocumentHandler();
		scriptHandler = new ScriptHtmlDocumentHandler();
		textHandler = new RedirectTextHtmlTextHandler();
		framesetStack = new FastStack<FrameSetInfo>(4);
	}

	public void setParseInfo(HtmlParseInfo parseInfo) {
		this.parseInfo = parseInfo;
		metaHandler.setParseInfo(parseInfo);
		scriptHandler.setParseInfo(parseInfo);
		textHandler.setParseInfo(parseInfo);
	}

	public void setReferences(final Map<String, Object> references) {
		// Reset on each call because the handler is reused. A missing key or any value other than
		// "true" means the page is not trusted.
		trustedPage = false;
		if (references != null) {
			String value = (String) references.get("trusted-page");
			trustedPage = value != null && value.equalsIgnoreCase("true");
		}
		metaHandler.setReferences(references);
		scriptHandler.setReferences(references);
		textHandler.setReferences(references);
	}

	public void startDocument() {
		// All frame state is per document and must be cleared here. The stack is reused between
		// documents.
		type = TextType.TEXT;
		framesetStack.clear();
		maxFrameSizeSoFar = -1;
		mainFrameName = null;
		mainFrameSrc = null;
		maxFrameSrc = null;
		invalidFrameSetRowCol = false;
		metaHandler.startHtmlDocument();
		scriptHandler.startHtmlDocument();
		textHandler.startHtmlDocument();
	}

	public void endDocument() {

		// finally, look for the bigger frame, and extract its URL

		if (!invalidFrameSetRowCol && mainFrameSrc != null
				&& mainFrameSrc.length() > 0) {
			// precedence given to a main frame whose name contains main
			parseInfo.setFrameFollowUrl(mainFrameSrc);
		} else if (!invalidFrameSetRowCol && maxFrameSrc != null
				&& maxFrameSrc.length() > 0) {
			parseInfo.setFrameFollowUrl(maxFrameSrc);
		}

		metaHandler.endHtmlDocument();
		scriptHandler.endHtmlDocument();
		textHandler.endHtmlDocument();
	}

	public void startElement(String name, int code, Properties attributes,
			char[] attrBuffer, int offset, int count) {

		// update type
		if (code == 37 && invalidFrameSetRowCol == false) { // <frameset>

			// get rows and cols attributes
			String rows = attributes.getProperty("rows");
			String cols = attributes.getProperty("cols");
			if (framesetStack.isEmpty()) {
				// Set before the rows and cols are parsed, so even a frameset with bad sizes marks
				// the page as a frameset. The text handler then collects only frame links.
				parseInfo.setFrameSet(true);
				FrameSetInfo newFsi = new FrameSetInfo();
				if (newFsi.parseRowColumn(rows, cols)) {
					framesetStack.push(newFsi);
				} else {
					invalidFrameSetRowCol = true;
				}
			} else {
				FrameSetInfo fsi = framesetStack.peek();
				if (fsi.isValidFrame()) {
					FrameSetInfo newFsi = new FrameSetInfo(
							fsi.getCurrFrameWidth(), fsi.getCurrFrameHeight());
					if (newFsi.parseRowColumn(rows, cols)) {
						framesetStack.push(newFsi);
					} else {
						invalidFrameSetRowCol = true;
					}
				} else {
					// No cell is left for it: a frameset with no cells is pushed, so its end tag
					// pops it and not the parent, and its frames are skipped.
					framesetStack.push(new FrameSetInfo(0, 0));
				}
			}
		} else if (code == 36 && invalidFrameSetRowCol == false) { // <frame>

			// get current frame's src attribute
			String src = attributes.getProperty("src");
			String frameName = attributes.getProperty("name");
			// A null here means no frameset is open, and the frame is skipped.
			FrameSetInfo fsi = framesetStack.peek();
			if (src != null && src.length() > 0 && fsi != null
					&& fsi.isValidFrame()) {
				parseInfo.addFrameUrl(src);

				// consider first whether the frame name contains main
				if (frameName != null
						&& frameName.toLowerCase().indexOf("main") >= 0
						&& fsi.getCurrFrameSize() > FrameSetInfo.MIN_MAINFRAME_SIZE) {
					if (mainFrameName != null && mainFrameName.length() > 0) {
						// between two main frames, prefer the one with the
						// shorter frame name
						if (mainFrameName.length() > frameName.length()) {
							mainFrameName = frameName;
							mainFrameSrc = src;
						}
					} else {
						mainFrameName = frameName;
						mainFrameSrc = src;
					}
				}

				// also remember the src page of the largest frame
				if (fsi.getCurrFrameSize() > maxFrameSizeSoFar) {
					maxFrameSizeSoFar = fsi.getCurrFrameSize();
					maxFrameSrc = src;
				}

				// Moves the parent grid's cursor to the next cell, in row-major order.
				fsi.nextFrame();
			}
		} else if (code == 48) { // <iframe>
			type = TextType.NEGLECTABLE;
			String src = attributes.getProperty("src");
			if (src != null) {
				parseInfo.recordIncludedIFrame(src.trim());
			}
		} else if (code == 70 || code == 75) { // <noframes>, <noscript>
			type = TextType.NEGLECTABLE;
		} else if (code == 72) { // <head>
			if (this.trustedPage) {
				type = TextType.TEXT;
			} else {
				type = TextType.NEGLECTABLE;
			}
		} else if (code == 90) { // <script>
			type = TextType.SCRIPT;
		} else if (code == 98) { // <style>
			String media = attributes == null ? null : attributes
					.getProperty("media");
			// Any media value other than all or screen, compared case-insensitively, hides the
			// style text. A list such as "screen,print" is hidden too.
			if (media != null && !media.equalsIgnoreCase("ALL")
					&& !media.equalsIgnoreCase("SCREEN")) {
				type = TextType.NEGLECTABLE;
			} else {
				type = TextType.STYLE;
			}
		} else if (code == 108) { // <title>
			type = TextType.TITLE;
		}

		// The delegates are told after the text type has changed, and for every element.
		metaHandler.startHtmlElement(name, code, attributes);
		scriptHandler.startHtmlElement(name, code, attributes);
		textHandler.startHtmlElement(name, code, attributes);
	}

	public void characters(char[] buf, int begin, int count) {
		// Text inside style and title goes to no handler.
		switch (type) {
		case SCRIPT:
			scriptHandler.onCharacters(buf, begin, count);
			break;
		case TEXT:
			textHandler.onCharacters(buf, begin, count);
			break;
		case NEGLECTABLE:
		case STYLE:
		case TITLE:
			break;
		}
	}

	public void endElement(String name, int code) {
		// <title>, <script>, <style>, <head>, <noframes>, <noscript>, <iframe>
		if (code == 108 || code == 90 || code == 98
				|| code == 72
				|| code == 70 || code == 75
				|| code == 48) {
			type = TextType.TEXT;
		} else if (code == 37 && invalidFrameSetRowCol == false) { // </frameset>
			// A closed nested frameset filled one cell of its parent, so the parent moves on to
			// its next cell.
			framesetStack.pop();
			if (framesetStack.peek() != null) {
				framesetStack.peek().nextFrame();
			}
		}

		metaHandler.endHtmlElement(name, code);
		scriptHandler.endHtmlElement(name, code);
		textHandler.endHtmlElement(name, code);
	}

	public void declDoctype(String root, String pubid, String sysid) {
	}

	public void emptyElement(String name, int code, Properties attributes,
			char[] attrBuffer, int offset, int count) {
		// A self-closed tag such as <iframe/> runs the end logic straight away, so the text type
		// does not stay NEGLECTABLE.
		startElement(name, code, attributes, attrBuffer, offset, count);
		endElement(name, code);
	}

	public void comment(char[] buf, int offset, int count) {
	}

	/** return some useful debug information */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("META_HANDLER:\n");
		sb.append(metaHandler.toString());
		sb.append("\nTEXT_HANDLER:\n");
		sb.append(textHandler.toString());
		return sb.toString();
	}

	/**
	 * Cell widths (cols) and heights (rows) of one frameset, with a cursor over the cells that
	 * moves row by row.
	 */
	public class FrameSetInfo {

		// assumed screen resolution; a main frame must cover more than a
		// quarter of the screen area
		public static final int SCREEN_WIDTH = 1024;
		public static final int SCREEN_HEIGHT = 768;
		/**
		 * 1024 * 768 / 4 = 196608 square pixels.
		 */
		public static final int MIN_MAINFRAME_SIZE = (SCREEN_WIDTH * SCREEN_HEIGHT) / 4;

		private int width;
		private int height;
		private int currFrameX;
		private int currFrameY;
		private List<Integer> frameWidthList = new ArrayList<Integer>();
		private List<Integer> frameHeightList = new ArrayList<Integer>();

		public FrameSetInfo(int w, int h) {
			width = w;
			height = h;
		}

		public FrameSetInfo() {
			this(SCREEN_WIDTH, SCREEN_HEIGHT);
		}

		/**
		 * Any failure returns false, with the lists possibly half filled. This covers a bad
		 * number, and a division by zero from "0*" or from plain sizes that add up to 0.
		 */
		public boolean parseRowColumn(String rowsStr, String colsStr) {
			try {
				parseSubField(height, rowsStr, frameHeightList);
				parseSubField(width, colsStr, frameWidthList);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		/** calculate the final sub-frame size */
		private void parseSubField(int baseSize, String sizeStr,
				List<Integer> sizeList) throws Exception {

			// if input is null, assume final frame size is the base size
			if (sizeStr == null || sizeStr.length() <= 0) {
				sizeList.clear();
				sizeList.add(baseSize);
				return;
			}

			String[] sizes = sizeStr.split(",");
			if (sizes == null || sizes.length <= 0) {
				return;
			} else if (sizes.length == 1) {
				sizeList.clear();
				sizeList.add(baseSize);
				return;
			}

			boolean hasPercent = false;
			boolean hasRemainStar = false;
			boolean hasPercentStar = false;

			// collect information so that we can finalize the sizes later
			int determinedSize = 0; // columns with a star are excluded
			int determinedPxSize = 0;
			int undeterminedFraction = 0; // sum of the n* shares

			// a field is given in absolute pixels (without unit or with px),
			// as a percentage value (with % behind it), as remaining space
			// (a single star), or as a share of the remaining space (e.g.,
			// 2* occupies twice as much space as a 1* field)

			for (int i = 0; i < sizes.length; i++) {
				String s = sizes[i].trim().toLowerCase();
				if (s.endsWith("%")) {
					hasPercent = true;
					float percent = Float.parseFloat(s.substring(0,
							s.length() - 1));
					determinedSize += (int) (percent * 0.01 * baseSize);
				} else if (s.endsWith("*")) {
					// a single star takes the remaining space, n* takes
					// a share of it
					if (s.equals("*")) {
						hasRemainStar = true;
					} else {
						hasPercentStar = true;
						undeterminedFraction += Integer.parseInt(s.substring(0,
								s.length() - 1));
					}
				} else if (s.endsWith("px")) {
					int sz = Integer.parseInt(s.substring(0, s.length() - 2));
					determinedSize += sz;
					determinedPxSize += sz;
				} else { // absolute pixel
					int sz = Integer.parseInt(s);
					determinedSize += sz;
					determinedPxSize += sz;
				}
			}

			// For example, "*,2*" gives a total share of 3.
			if (hasPercentStar && hasRemainStar) {
				// if both exists, assume the single * is equivalent
				// to 1*
				undeterminedFraction++;
			}

			// Example: rows="20%,*,2*" with base 768. The percentage takes (int)(0.2*768) = 153,
			// leaving 615 across 3 shares, so * gives 205 and 2* gives 410.
			if (hasPercent || hasRemainStar || hasPercentStar) {
				for (int i = 0; i < sizes.length; i++) {
					String s = sizes[i].trim().toLowerCase();
					if (s.endsWith("%")) {
						float percent = Float.parseFloat(s.substring(0,
								s.length() - 1));
						sizeList.add((int) (percent * 0.01 * baseSize));
					} else if (s.endsWith("*")) {
						if (s.equals("*")) {
							// a single star takes all of the remaining space,
							// or one share of it when n* fields exist
							if (!hasPercentStar) {
								// This goes negative when the fixed sizes exceed the base size.
								sizeList.add(baseSize - determinedSize);
							} else {
								sizeList
										.add((baseSize - determinedSize)
												/ undeterminedFraction);
							}
						} else {
							sizeList.add(Integer.parseInt(s.substring(0, s
									.length() - 1))
									* (baseSize - determinedSize)
									/ undeterminedFraction);
						}
					} else if (s.endsWith("px")) {
						sizeList
								.add(Integer.parseInt(s.substring(0, s.length() - 2)));
					} else {
						sizeList.add(Integer.parseInt(s));
					}
				}
			} else {
				// The total may be less than the defined size
				// (e.g., 0,424,440,0). Assume the specified size
				// is proportional, and adjust the each fields
				// accordingly.
				sizeList.clear();
				// Example: cols="0,424,440,0" with base 1024 has a total of 864. The entries scale
				// to 0, 502, 521 and 0, because integer division rounds down.
				for (int i = 0; i < sizes.length; i++) {
					String s = sizes[i].trim().toLowerCase();
					if (s.endsWith("px")) {
						s = s.substring(0, s.length() - 2);
					}
					sizeList
							.add(Integer.parseInt(s) * baseSize / determinedSize);
				}
			}
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * Callers must check isValidFrame first. Past the last cell, the list lookups throw.
		 */
		public int getCurrFrameSize() {
			return frameWidthList.get(currFrameX).intValue()
					* frameHeightList.get(currFrameY).intValue();
		}

		public int getCurrFrameWidth() {
			return frameWidthList.get(currFrameX).intValue();
		}

		public int getCurrFrameHeight() {
			return frameHeightList.get(currFrameY).intValue();
		}

		/** whether current frame is valid */
		public boolean isValidFrame() {
			return currFrameX < frameWidthList.size()
					&& currFrameY < frameHeightList.size();
		}

		/**
		 * Moves across the columns, then wraps to the next row. After the last cell currFrameY
		 * equals the row count, so isValidFrame becomes false.
		 */
		public void nextFrame() {
			if (currFrameX < frameWidthList.size() - 1) {
				currFrameX++;
			} else {
				currFrameX = 0;
				currFrameY++;
			}
		}
	}

}
