/*
 * Tracks the resolved text style of each open HTML element so callers can tell whether the text
 * being read is visible and how prominent it is. Character runs go to a CSS parser, whose rules
 * build up in cssHandler. When an element starts, stylesheet and inline declarations are resolved
 * first. Tag-specific attribute rules then fill any field still unset, and pushStyleInfo pushes a
 * new StyleInfo only if something changed. getCurrentStyle exposes the top of the stack, and
 * endHtmlElement pops it when the closing element matches its code and depth. startHtmlDocument
 * must run before any element event, because it seeds the stack and resets the parser state.
 */
package toolbox.ps.html.parser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import toolbox.ps.utils.AbstractNodeInPool;
import toolbox.ps.utils.ColorUtils;
import toolbox.ps.utils.FastStack;
import toolbox.ps.utils.ObjectAllocator;
import toolbox.ps.utils.StringUtils;
import toolbox.tousy.css.CssDocumentHandler;
import toolbox.tousy.css.CssParseInfo;
import toolbox.tousy.css.CssParser;
import toolbox.tousy.css.Declarations;
import toolbox.tousy.html.HTMLColor;
import toolbox.tousy.html.HTMLElements;
import toolbox.tousy.html.HTMLFont;

public class StyleHtmlDocumentHandler extends AbstractHtmlTextHandler
{
	/**
	 * Resolved style of one pushed element. depth and code identify the end tag that pops it. The
	 * other fields are inherited from the parent through copy and then overridden. colorDiff and
	 * textVisible are derived values and must be recomputed after any field changes.
	 */
	public static class StyleInfo extends AbstractNodeInPool
	{
		public static final double SIMILAR_COLOR_THRESHOLD = 8.0;
		
		private int depth;
		private int code;
		
		public int fontColor = 0;
		public int fontSize = 16;
		public int fontWeight = 0;
		public int bgColor = 0xffffff;
		public int hn = -1;
		private boolean display = true;
		private boolean visible = true;
		
		public double colorDiff = ColorUtils.DEFAULT_FONT_BG_DIFF;
		public boolean textVisible = true;
			
		/**
		 * Copies every style field except depth and code, which pushStyleInfo sets afterwards for
		 * the new element.
		 */
		public void copy(StyleInfo rhs)
		{
			fontColor = rhs.fontColor;
			fontSize = rhs.fontSize;
			fontWeight = rhs.fontWeight;
			bgColor = rhs.bgColor;
			hn = rhs.hn;
			display = rhs.display;
			visible = rhs.visible;
			
			colorDiff = rhs.colorDiff;
			textVisible = rhs.textVisible;
		}
		
		public void diffColor()
		{
			colorDiff = ColorUtils.getNormalizedDistance(fontColor, bgColor);
		}
		
		public void checkTextVisible()
		{
			// Text is hidden when display or visibility is off, when the size is below 6, or when
			// the two colors are closer than SIMILAR_COLOR_THRESHOLD. The color test is skipped
			// when either color is 0 or negative, so black text and the UN_RECOGNIZED_COLOR value
			// of -2 never trigger it.
			textVisible = display && visible;
			if (textVisible)
			{
				if (fontSize < 6)
					textVisible = false;
				else if (fontColor > 0 && bgColor > 0)					
					if (ColorUtils.getDistance(fontColor, bgColor) < SIMILAR_COLOR_THRESHOLD)
						textVisible = false;
			}
		}
		
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("DEPTH: " + depth + "\n");
			sb.append("CODE: " + code + "\n");
			sb.append("FONT_COLOR: " + Integer.toHexString(fontColor) + "\n");
			sb.append("FONT_SIZE: " + fontSize + "\n");
			sb.append("FONT_WEIGHT: " + fontWeight + "\n");
			sb.append("BACKGROUND_COLOR: " + Integer.toHexString(bgColor) + "\n");
			if (hn >= 0)
				sb.append("HEADING_NUMBER: h" + hn + "\n");
			sb.append("TEXT_VISIBLE: " + textVisible + "\n");
			return sb.toString();
		}
		
		public void clear()
		{
			// Restores the same defaults as the field initializers, so a pooled instance can start
			// over.
			fontColor = 0;
			fontSize = 16;
			fontWeight = 0;
			bgColor = 0xffffff;
			hn = -1;
			display = true;
			visible = true;
			
			colorDiff = ColorUtils.DEFAULT_FONT_BG_DIFF;
			textVisible = true;
		}
	}	
	
	/**
	 * Shared bottom of the stack for every document; it never comes from the pool. Its depth of 0
	 * never equals currentDepth while an element is open, so endHtmlElement leaves it in place as
	 * long as start and end events are balanced.
	 */
	private static StyleInfo DEFAULT_STYLE = new StyleInfo();	// html4 default color set
	private static Set<String> EMPTY_CLAZZES = new HashSet<String>(0);
	
	/**
	 * Marks a current* field as not set by the element being started, so pushStyleInfo keeps the
	 * inherited value. UN_RECOGNIZED_COLOR is stored as a real color whenever a background comes
	 * from an image.
	 */
	private static final int NULL_VALUE = -1;
	private static final int UN_RECOGNIZED_COLOR = -2;
	
	private FastStack<StyleInfo> styleStack = new FastStack<StyleInfo>(64);
	
	// css parser
	private CssParser cssParser = new CssParser();
	private CssDocumentHandler cssHandler = new CssDocumentHandler();
	
	// html parser
	private StyleInfo currentStyle = null;
	/**
	 * Scratch values for one element. They are reset to NULL_VALUE at every element start and read
	 * by pushStyleInfo; display and visible use 0 for off.
	 */
	private int currentDepth;
	private int currentFontColor;
	private int currentFontSize;
	private int currentFontWeight;
	private int currentBgColor;
	private int currentHn;
	private int currentDisplay;
	private int currentVisible;
	
	/**
	 * During an element start, this records whether any field was overridden, which decides
	 * whether a style is pushed. After endHtmlElement it reports whether a style was popped, so
	 * getChanged tells callers whether getCurrentStyle moved.
	 */
	private boolean changed;
	
	private ObjectAllocator<StyleInfo> styleAllocator = new ObjectAllocator<StyleInfo>(1000)
	{
		protected StyleInfo newInstance() { return new StyleInfo(); }
	};
	
	public StyleHtmlDocumentHandler() { }
	
	public StyleInfo getCurrentStyle() { return currentStyle; }
	
	public boolean getChanged() { return changed; }
	
	public void startHtmlDocument()
	{
		// The pool is released before the stack is rebuilt, so StyleInfo objects from the previous
		// document may be handed out again.
		styleAllocator.freeAll();
		styleStack.clear();
		styleStack.push(DEFAULT_STYLE);
		
		cssHandler.clear();
		
		currentStyle = DEFAULT_STYLE;
		currentDepth = 0;
	}
	
	public void endHtmlDocument()
	{	
	}
	
	public void startHtmlElement(String name, int code, Properties attributes)
	{
		// Depth rises before resolving, so the pushed style records the element's own depth, which
		// endHtmlElement compares later.
		currentDepth++;
		
		HTMLElements.ElementEntry element = HTMLElements.findElement(code);
		
		// CSS is resolved first, so the tag handlers below only fill fields still at NULL_VALUE
		// and never override stylesheet or inline values.
		extractStyleInfoFromCss(element, attributes);
		
		if (code == 0)						// A
			onStartA(attributes);
		else if (code == 6 || code == 97)	// B, STRONG
			onStartBOrStrong(attributes);
		else if (code == 14 || code == 101)	// BODY, TABLE
			onStartBodyOrTable(attributes);
		else if (code == 34)				// FONT
			onStartFont(attributes);
		else if (code == 38)				// H1
			onStartH(attributes, 1);
		else if (code == 39)				// H2
			onStartH(attributes, 2);
		else if (code == 40)				// H3
			onStartH(attributes, 3);
		else if (code == 41)				// H4
			onStartH(attributes, 4);
		else if (code == 42)				// H5
			onStartH(attributes, 5);
		else if (code == 43)				// H6
			onStartH(attributes, 6);
		else if (code == 103 || code == 106 || code == 109)	// TD, TH, TR
			onStartTdOrThOrTr(attributes);
		else if (code == 63)				// MARQUEE
			onStartMarquee(attributes);
		else if (code == 104)				// TEXTAREA
			onStartTextArea(attributes);
		
		pushStyleInfo(element);	
	}
	
	private void onStartA(Properties attributes)
	{
		if (currentFontColor == NULL_VALUE)
		{
			// Links get font color 0xff unless CSS supplied one. changed ends up true in both
			// cases, so every link pushes its own style.
			currentFontColor = 0xff;				
			changed = true;
		}
	}
	
	private void onStartBOrStrong(Properties attributes)
	{
	}
	
	private void onStartBodyOrTable(Properties attributes)
	{
		// Inherited color and size are reset to the defaults only when the parent differs, which
		// avoids a needless push.
		if (currentFontColor == NULL_VALUE && currentStyle.fontColor != 0)
		{
			currentFontColor = 0;
			changed = true;
		}
			
		if (currentFontSize == NULL_VALUE && currentStyle.fontSize != 16)
		{
			currentFontSize = 16;
			changed = true;
		}
					
		// The background attribute takes priority over bgcolor. It yields UN_RECOGNIZED_COLOR,
		// which checkTextVisible does not compare.
		if (attributes != null && currentBgColor == NULL_VALUE)
		{
			String background = attributes.getProperty("background");
			if (background != null)
			{
				currentBgColor = getBgColorFromImage(background);
				changed = true;
			}
			else
			{
				String bgColor = attributes.getProperty("bgcolor");
				if (bgColor != null)
				{
					currentBgColor = HTMLColor.parseColor(bgColor);
					changed = true;
				}
			}
		}			
	}
		
	private void onStartFont(Properties attributes)
	{
		if (attributes != null)
		{
			// Font attributes apply only where CSS left the field unset.
			if (currentFontColor == NULL_VALUE)
			{
				String color = attributes.getProperty("color");
				if (color != null)
				{
					currentFontColor = HTMLColor.parseColor(color);
					changed = true;
				}			
			}
								
			if (currentFontSize == NULL_VALUE)
			{
				String size = attributes.getProperty("size");
				if (size != null)
				{
					currentFontSize = HTMLFont.parseFontSize(size);
					changed = true;
				}			
			}
		}
	}
	
	private void onStartH(Properties attributes, int headingLevel)
	{
		// The size comes from HTMLFont.H at index level minus one, so level 3 reads H[2]. Because
		// hn is always set, every heading pushes a style.
		if (currentFontSize == NULL_VALUE)
			currentFontSize = (int) HTMLFont.H[headingLevel - 1];			
		if (currentFontWeight == NULL_VALUE)
			currentFontWeight = 1;
			
		currentHn = headingLevel;
		changed = true;
	}
	
	private void onStartMarquee(Properties attributes)
	{
		// A marquee counts as hidden when width or height parses below 5, or scrollamount parses
		// above 100. The first match returns. Values that are not plain integers, such as "50%",
		// throw inside parseInt and are ignored.
		if (attributes != null)
		{
			String width = attributes.getProperty("width");
			if (width != null)
			{
				try
				{
					if (Integer.parseInt(width) < 5)
					{
						currentVisible = 0;
						changed = true;
						return;
					}				
				}
				catch(Exception e) { }
			}
			
			String height = attributes.getProperty("height");
			if (height != null)
			{
				try
				{
					if (Integer.parseInt(height) < 5)
					{
						currentVisible = 0;
						changed = true;
						return;
					}				
				}
				catch(Exception e) { }
			}				
			
			String scrollAmount = attributes.getProperty("scrollamount");
			if (scrollAmount != null)
			{
				try
				{
					if (Integer.parseInt(scrollAmount) > 100)
					{
						currentVisible = 0;
						changed = true;
						return;
					}				
				}
				catch(Exception e) { }
			}					
		}		
	}
	
	private void onStartTextArea(Properties attributes)
	{
		// Resets inherited color, size and background to the defaults wherever they differ from
		// the parent and CSS set nothing.
		if (currentFontColor == NULL_VALUE && currentStyle.fontColor != 0)
		{
			currentFontColor = 0;
			changed = true;
		}
			
		if (currentFontSize == NULL_VALUE && currentStyle.fontSize != 16)
		{
			currentFontSize = 16;			
			changed = true;
		}		
		
		if (currentBgColor == NULL_VALUE && currentStyle.bgColor != 0xffffff)
		{
			currentBgColor = 0xffffff;
			changed = true;
		}
	}
	
	private void onStartTdOrThOrTr(Properties attributes)
	{
		// Same background rule as for body and table.
		if (attributes != null && currentBgColor == NULL_VALUE)
		{
			String background = attributes.getProperty("background");
			if (background != null)
			{
				currentBgColor = getBgColorFromImage(background);
				changed = true;
			}
			else
			{
				String bgColor = attributes.getProperty("bgcolor");
				if (bgColor != null)
				{
					currentBgColor = HTMLColor.parseColor(bgColor);
					changed = true;
				}
			}
		}
	}
	
	public void onCharacters(char[] buf, int begin, int count)
	{
		try
		{	
			// Every character run, not only stylesheet text, is handed to the CSS parser, and the
			// rules it finds build up in cssHandler for later elements. Parse failures are
			// swallowed, so malformed text never stops HTML handling.
			cssParser.parse(buf, begin, count, cssHandler);					
		}
		catch (Exception e)
		{ }
	}
	
	public void endHtmlElement(String name, int code)
	{
		// Cleared first, so a true value afterwards means only that this end tag popped a style.
		changed = false;
		
		// Pops only if this element pushed a style. An element that changed nothing leaves the
		// stack alone; for example, a plain span inside a div pops nothing.
		if (currentStyle.code == code && currentStyle.depth == currentDepth)
		{
			styleStack.pop();
			currentStyle = styleStack.peek();			
			changed = true;
		}	
				
		currentDepth--;		
	}
		
	private int getBgColorFromImage(String url)
	{
		return UN_RECOGNIZED_COLOR;	// not implemented, yet
	}
	
	private void extractStyleInfoFromCss(HTMLElements.ElementEntry element, Properties attributes)
	{	
		// Every element starts with all fields unset, so nothing carries over from the previous
		// element.
		currentFontColor = NULL_VALUE;
		currentFontSize = NULL_VALUE;
		currentFontWeight = NULL_VALUE;
		currentBgColor = NULL_VALUE;
		currentHn = NULL_VALUE;
		currentDisplay = NULL_VALUE;
		currentVisible = NULL_VALUE;		
		
		changed = false;
		
		String id = null;
		String classSelector = null;
		// Stays the shared empty set when class is missing or blank, so the stylesheet lookup sees
		// no classes.
		Set<String> clazzes = EMPTY_CLAZZES;
		
		Declarations inlineDeclarations = null;
		
		if (attributes != null)
		{				
			id = attributes.getProperty("id");
			classSelector = attributes.getProperty("class");
			if (classSelector != null)
			{
				classSelector = classSelector.trim();
				if (classSelector.length() > 0)
				{
					clazzes = StringUtils.splitStringByWhitespace(classSelector);
				}
			}			
					
			// Inline positions far off screen indicate invisible text.
			String style = attributes.getProperty("style");
			if (style != null)
			{
				try
				{
					inlineDeclarations = cssParser.parseRule(style);						

					String top = inlineDeclarations.getStringValue((short) 111);
					if (top != null && top.endsWith("px"))
					{
						top = top.trim();
						try
						{
							// For "top: -1000px" the last two characters are removed, and -1000 is
							// below -600, so the element is marked invisible. The later checks run
							// only while no earlier one has hit.
							if (Double.parseDouble(top.substring(0, top.length() - 2)) < -600.0)
							{
								currentVisible = 0;
								changed = true;
							}
						}
						catch (Exception e) { }
					}
					if (currentVisible != 0)
					{
						String left = inlineDeclarations.getStringValue((short) 55);
						if (left != null && left.endsWith("px"))
						{
							left = left.trim();
							try
							{
								if (Double.parseDouble(left.substring(0, left.length() - 2)) < -800.0)
								{
									currentVisible = 0;
									changed = true;
								}
							}
							catch (Exception e) { }
						}
					}
					if (currentVisible != 0)
					{
						String bottom = inlineDeclarations.getStringValue((short) 29);
						if (bottom != null && bottom.endsWith("px"))
						{
							bottom = bottom.trim();
							try
							{
								if (Double.parseDouble(bottom.substring(0, bottom.length() - 2)) < -600.0)
								{
									currentVisible = 0;
									changed = true;
								}
							}
							catch (Exception e) { }
						}
					}
					if (currentVisible != 0)
					{
						String right = inlineDeclarations.getStringValue((short) 97);
						if (right != null && right.endsWith("px"))
						{
							right = right.trim();
							try
							{
								if (Double.parseDouble(right.substring(0, right.length() - 2)) < -800.0)
								{
									currentVisible = 0;
									changed = true;
								}
							}
							catch (Exception e) { }
						}
					}
				}
				catch (Exception e)
				{ }
			}
		}
		
		// Stylesheet and inline values apply after the offscreen checks. They can only set
		// visibility to 0, so a visible value never undoes an offscreen hit.
		extractStyleInfoFromCss(element.code, id, clazzes, inlineDeclarations);
		
		if (classSelector != null)
		{
			// Class names are matched as uppercase substrings, so "sidebar-hidden" counts as
			// hidden. These guesses fill only fields that are still unset.
			classSelector = classSelector.toUpperCase();
			if (classSelector.contains("HIDDEN"))
			{
				if (currentVisible == NULL_VALUE)
				{
					currentVisible = 0;
					changed = true;
				}
			}
			else if (classSelector.contains("TITLE"))
			{
				if (currentFontSize == NULL_VALUE)
				{
					// Heading codes reuse the heading size table, and any other element gets 16.
					switch (element.code)
					{
						case 38: currentFontSize = (int) HTMLFont.H[0]; break;	// H1
						case 39: currentFontSize = (int) HTMLFont.H[1]; break;	// H2
						case 40: currentFontSize = (int) HTMLFont.H[2]; break;	// H3
						default: currentFontSize = 16; break;
					}
					
					changed = true;
				}
				
				if (currentFontWeight == NULL_VALUE)
				{
					currentFontWeight = 1;
					changed = true;
				}
			}
		}
	}
	
	/**
	 * Resolves each supported property through getDeclaration and writes the result into the
	 * current* fields, setting changed on each hit.
	 */
	private void extractStyleInfoFromCss(short tagCode, String id, Set<String> clazzes, Declarations inlineDeclarations)
	{
		Declarations declarations = null;
		Declarations background = null;
		Declarations font = null;
		
		CssParseInfo parseInfo = cssHandler.getParseInfo();
		
		// look up the style sheet only when a selector may match
		boolean findCss = false;
		// The stylesheet is searched only when the element has classes, its tag appears in some
		// rule, or its id does.
		if (clazzes != null && clazzes.size() > 0)
			findCss = true;
		if (!findCss && parseInfo.hasTag(tagCode))
			findCss = true;
		if (!findCss && id != null && id.length() > 0 && parseInfo.hasId(id))
			findCss = true;
		
		// background shorthand
		background = getDeclaration(findCss, parseInfo, (short) 1,
			tagCode, id, clazzes, inlineDeclarations);

		// font shorthand
		font = getDeclaration(findCss, parseInfo, (short) 46,
			tagCode, id, clazzes, inlineDeclarations);

		// color
		declarations = getDeclaration(findCss, parseInfo, (short) 33,
			tagCode, id, clazzes, inlineDeclarations);			
		if (declarations != null)
		{
			currentFontColor = declarations.getColor();
			changed = true;
		}
		
		// font-size
		declarations = getDeclaration(findCss, parseInfo, (short) 48,
			tagCode, id, clazzes, inlineDeclarations);			
		// If font-size itself is absent, the font shorthand block is used instead. Font-weight
		// falls back the same way.
		if (declarations == null)
			declarations = font;
		if (declarations != null)
		{
			// Relative sizes resolve against the size at the top of the stack, and 16 is used when
			// the stack is empty.
			if (styleStack.getTop() > 0)
			{
				currentFontSize = declarations.getFontSize(styleStack.peek().fontSize);
			}
			else
			{
				currentFontSize = declarations.getFontSize(16);
			}					
			changed = true;
		}								

		// font-weight
		declarations = getDeclaration(findCss, parseInfo, (short) 53,
			tagCode, id, clazzes, inlineDeclarations);			
		if (declarations == null)
			declarations = font;
		if (declarations != null)
		{
			currentFontWeight = declarations.getFontWeight();
			changed = true;
		}														
		
		// background-image
		declarations = getDeclaration(findCss, parseInfo, (short) 4,
			tagCode, id, clazzes, inlineDeclarations);			
		// A background image wins over a background color. The color is looked up only if no image
		// set the background.
		if (declarations == null)
			declarations = background;
		if (declarations != null)
		{
			String backgroundImage = declarations.getBackgroundImage();
			if (backgroundImage != null)
			{
				currentBgColor = getBgColorFromImage(backgroundImage);
				changed = true;
			}
		}
		
		// background-color
		if (currentBgColor == NULL_VALUE)
		{
			declarations = getDeclaration(findCss, parseInfo, (short) 3,
				tagCode, id, clazzes, inlineDeclarations);
			if (declarations == null)
				declarations = background;
			if (declarations != null)
			{
				currentBgColor = declarations.getBackgroundColor();
				changed = true;
			}
		}

		// display
		declarations = getDeclaration(findCss, parseInfo, (short) 42,
			tagCode, id, clazzes, inlineDeclarations);			
		if (declarations != null)
		{
			String display = declarations.getStringValue((short) 42);
			// Only "none" is acted on. Any other display value leaves the inherited value in
			// place.
			if (display != null && display.equalsIgnoreCase("NONE"))
			{
				currentDisplay = 0;
				changed = true;
			}
		}
		
		// visibility
		declarations = getDeclaration(findCss, parseInfo, (short) 114,
			tagCode, id, clazzes, inlineDeclarations);			
		if (declarations != null)
		{
			String visibility = declarations.getStringValue((short) 114);
			if (visibility != null && visibility.equalsIgnoreCase("HIDDEN"))
			{
				currentVisible = 0;
				changed = true;
			}
		}
	}
	
	// inlineDeclarations override CSS everything else		
	private Declarations getDeclaration(boolean findCss, CssParseInfo parseInfo, short propertyCode,
		short tagCode, String id, Set<String> clazzes, Declarations inlineDeclarations)
	{
		// Returns the whole declaration block that holds the property, not its value. Inline style
		// wins, and the stylesheet is consulted only when findCss allows it.
		if (inlineDeclarations != null && inlineDeclarations.has(propertyCode))
			return inlineDeclarations;
		
		if (!findCss)
			return null;
		
		return parseInfo.getDeclarations4Ws(propertyCode, tagCode, id, clazzes);
	}
	
	private void pushStyleInfo(HTMLElements.ElementEntry element)
	{
		// With no change, nothing is pushed, so the matching end tag finds a different code or
		// depth on top and does not pop.
		if (!changed)
			return;
		
		StyleInfo style = styleAllocator.allocate();
		
		// The parent's fields are inherited first; the overrides below replace only fields set for
		// this element.
		if (styleStack.getTop() > 0)
			style.copy(styleStack.peek());
	
		style.depth = currentDepth;
		style.code = element.code;
		
		if (currentFontColor != NULL_VALUE)
			style.fontColor = currentFontColor;
		
		if (currentFontSize != NULL_VALUE)
			style.fontSize = currentFontSize;			
		
		if (currentFontWeight != NULL_VALUE)
			style.fontWeight = currentFontWeight;	
		
		if (currentBgColor != NULL_VALUE)
			style.bgColor = currentBgColor;
		
		if (currentHn != NULL_VALUE)
			style.hn = currentHn;					
		
		if (currentDisplay != NULL_VALUE)
			style.display = currentDisplay > 0;					
		
		if (currentVisible != NULL_VALUE)
			style.visible = currentVisible > 0;
		
		// Derived fields are recomputed after all overrides, so visibility reflects the final
		// colors, size, display and visible values.
		style.diffColor();
		style.checkTextVisible();				
	
		styleStack.push(style);
		currentStyle = style;		
	}	
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CURRENT_STYLE:\n");
		sb.append(currentStyle.toString());
		sb.append("CURRENT_DEPTH: " + currentDepth + "\n");
		// These are raw per-element values, where -1 means unset.
		sb.append("CURRENT_FONT_COLOR: " + currentFontColor + "\n");			
		sb.append("CURRENT_FONT_SIZE: " + currentFontSize + "\n");			
		sb.append("CURRENT_FONT_WEIGHT: " + currentFontWeight + "\n");			
		sb.append("CURRENT_BACKGROUND_COLOR: " + currentBgColor + "\n");			
		sb.append("CURRENT_HEADING_NUMBER: h" + currentHn + "\n");			
		return sb.toString();
	}
}
