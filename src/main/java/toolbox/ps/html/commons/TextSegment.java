/*
 * Builds up one block of page text while a document is walked. pushText appends characters and
 * updates the non-whitespace count, the letter count and a style-weighted score; pushHtml keeps
 * the raw markup; addLink records links and counts their anchor characters; add stores element
 * info. merge and copy combine or duplicate segments counter by counter, and getGuessType,
 * isCopyright and isNavigation classify the result from those counters and the text. Until clear
 * runs, a new instance has a null segmentType and a numOfCombinedSegments of 0. The static lists
 * of element codes are shared by every instance.
 */
package toolbox.ps.html.commons;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import toolbox.lang.ChnConstant;
import toolbox.ps.html.parser.StyleHtmlDocumentHandler;
import toolbox.ps.utils.AbstractNodeInPool;
import toolbox.ps.utils.StringUtils;
import toolbox.tousy.html.HTMLElements;

/**
 * 文本片段，是根据 DoM Tree 分析时用于表示文本的数据结构<br>
 * 一个文本片段包括文本内容、链接、HTML 元素、HTML 文本片段等信息<br>
 */
public class TextSegment extends AbstractNodeInPool
{
	/**
	 * These are the two values that getGuessType can return.
	 */
	public static final int TEXT_SEGMENT = 0;
	public static final int LINK_SEGMENT = 1;

	public static final String IMG_TARGET_HREF = "youdao_img_target_href";

	/**
	 * HTML 元素信息，包括元素代码(见 {@link HTMLElements})和元素属性
	 */
	public static class ElementInfo
	{
		private int code;
		private Properties attributes;
		private boolean realImage = false; // whether the image is a html image

		/** 对指定的代码和属性值创建 ElementInfo 对象 */
		public ElementInfo(int code, Properties attributes)
		{
			this.code = code;
			// Keeps its own shallow copy, so later changes to the caller's Properties object don't
			// show here; a null attributes argument throws NullPointerException.
			this.attributes = (Properties) attributes.clone();
		}

		/** 返回元素 code, 见 {@link HTMLElements} */
		public int getCode()
		{
			return code;
		}

		/** 返回元素属性对象 */
		public Properties getAttributes()
		{
			return attributes;
		}

		/**
		 * whether the image is a html image or maybe used as some kind of icon or
		 * something like this.
		 */
		public boolean isRealImage()
		{
			return realImage;
		}

		/**
		 * set image realImage attribute to this
		 */
		public void setRealImage(boolean realImage)
		{
			this.realImage = realImage;
		}

		public String toString()
		{
			return "CODE: " + HTMLElements.findElement(code) + "\n"
					+ "ATTRIBUTES: " + attributes + "\n";
		}
	}

	/**
	 * Five attribute names, added once when the class loads.
	 */
	public static final List<String> keepAttribute;
	static
	{
		keepAttribute = new ArrayList<String>(10);
		keepAttribute.add("href");
		keepAttribute.add("src");
		keepAttribute.add("class");
		keepAttribute.add("id");
		keepAttribute.add("name");
	}

	/**
	 * Both lists are static, so addKeepElement and addInterestedElement change them for every
	 * segment in the process; duplicates are not rejected, and each lookup scans the whole list.
	 */
	private static List<Integer> keepElements = new LinkedList<Integer>();
	private static List<Integer> interestedElements = new ArrayList<Integer>();
	static
	{
		// 50 is the only code seeded into both lists.
		interestedElements.add(50);
		keepElements.add(50);
		keepElements.add(0);
		keepElements.add(6);
		keepElements.add(15);
		keepElements.add(31);
		keepElements.add(38);
		keepElements.add(39);
		keepElements.add(40);
		keepElements.add(41);
		keepElements.add(42);
		keepElements.add(43);
		keepElements.add(47);
		keepElements.add(112);
		keepElements.add(74);
		keepElements.add(77);
		keepElements.add(97);
		keepElements.add(95);
	}
	/**
	 * Returns the live list, not a copy, so a caller's changes affect isKeepElement at once.
	 */
	public static List<Integer> getKeepElements()
	{
		return keepElements;
	}
	public static List<Integer> getInterestedElements()
	{
		return interestedElements;
	}
	public static boolean isKeepElement(int val)
	{
		return keepElements.contains(val);
	}
	public static boolean isInterestedElement(int val)
	{
		return interestedElements.contains(val);
	}
	public static void addKeepElement(int val)
	{
		keepElements.add(val);
	}
	public static void addInterestedElement(int val)
	{
		interestedElements.add(val);
	}

	/**
	 * textBuffer holds the pushed text, whitespace included, while htmlBuffer holds whatever
	 * markup pushHtml is given.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	private StringBuilder htmlBuffer = new StringBuilder();
	private ArrayList<ParsedLink> links = new ArrayList<ParsedLink>();
	private List<ElementInfo> elementInfos = new ArrayList<ElementInfo>();

	/** 非空白字符数目 */
	private int numOfNonWhitespaceChars;
	/** 有效(能够表达词的)字符数目 */
	private int numOfLetterChars;
	/** 锚文本中有效字符数 */
	private int numOfAnchorChars;

	/**
	 * Running sum of the style-weighted character counts from pushText and merge.
	 */
	private double score = 0.0;

	// Add style info start
	/** 存入 segment 的样式统计结果，这里并不是参与累积的 */
	private StyleHtmlDocumentHandler.StyleInfo styleInfo = new StyleHtmlDocumentHandler.StyleInfo();

	/** 段落的细分类型 */
	private SegmentType segmentType;
	// Add style info end

	/**
	 * 包含 num of merged segment(count itself)
	 */
	private int numOfCombinedSegments;

	/** 记录是否包含了真实的图片 */
	private int hasRealImage = 0;

	private boolean sourceSegment = false;

	/**
	 * Returns the live builder; text appended through it bypasses every counter.
	 */
	public StringBuilder getTextBuffer() { return textBuffer; }

	public String getText() { return textBuffer.toString(); }

	public String getHtmlSegment() { return htmlBuffer.toString(); }

	/**
	 * Replaces only the markup; the text, links and counters are left as they are.
	 */
	public void setHtmlSegment(String htmlSeg)
	{
		htmlBuffer.setLength(0);
		htmlBuffer.append(htmlSeg);
	}

	public int getHasRealImage()
	{
		return hasRealImage; 
	}

	public void setHasRealImage(int hasRealImage)
	{
		this.hasRealImage = hasRealImage;
	}

	/**
	 * Counts whitespace too, unlike numOfNonWhitespaceChars.
	 */
	public int getNumOfChars() { return textBuffer.length(); }

	public List<ParsedLink> getLinks() { return links; }

	public List<ElementInfo> getElementInfos() { return elementInfos; }

	public void add(int code, Properties prop)
	{
		elementInfos.add(new ElementInfo(code, prop));
	}

	public int getNumOfNonWhitespaceChars() { return numOfNonWhitespaceChars; }

	public int getNumOfLetterChars() { return numOfLetterChars; }

	public int getNumOfAnchorChars() { return numOfAnchorChars; }

	public double getScore() { return score; }

	/**
	 * For example, a score of 72 over 5 non-whitespace characters gives 14.4; with no such
	 * characters it returns 0.0 instead of dividing by zero.
	 */
	public double getAverageScore()
	{
		return numOfNonWhitespaceChars > 0 ? score / numOfNonWhitespaceChars :
				0.0;
	}

	public StyleHtmlDocumentHandler.StyleInfo getStyleInfo() { return styleInfo; }

	public void setStyleInfo(StyleHtmlDocumentHandler.StyleInfo styleInfo)
	{
		this.styleInfo = styleInfo;
	}

	public SegmentType getSegmentType() { return segmentType; }

	public void setSegmentType(SegmentType segmentType)
	{
		this.segmentType = segmentType;
	}

	public int getNumOfCombinedSegments() { return numOfCombinedSegments; }

	/**
	 * Markup and element infos are ignored here, so a segment that holds only HTML or elements
	 * still counts as empty.
	 */
	public boolean isEmpty()
	{
		return textBuffer.length() == 0 && links.isEmpty();
	}

	public void copy(TextSegment rhs)
	{
		// Links and element infos are then shared with rhs as the same objects. styleInfo is
		// copied into this segment's own object. hasRealImage and sourceSegment are reset by clear.
		clear();
		textBuffer.append(rhs.textBuffer);
		htmlBuffer.append(rhs.htmlBuffer);
		links.addAll(rhs.links);
		elementInfos.addAll(rhs.elementInfos);
		this.numOfNonWhitespaceChars = rhs.numOfNonWhitespaceChars;
		this.numOfLetterChars = rhs.numOfLetterChars;
		this.numOfAnchorChars = rhs.numOfAnchorChars;
		this.score = rhs.score;
		this.styleInfo.copy(rhs.styleInfo);
		this.segmentType = rhs.segmentType;
		this.numOfCombinedSegments = rhs.numOfCombinedSegments;
	}

	/**
	 * buf must hold begin through begin + count - 1. The score grows by non-whitespace count times
	 * fontSize times 1.2 when fontWeight is above 0 (1.0 otherwise) times colorDiff; for example,
	 * 5 characters at fontSize 12, weight 700 and colorDiff 1.0 add 72. Only Chinese characters
	 * and ASCII letters raise numOfLetterChars, so digits and punctuation don't.
	 */
	public void pushText(char[] buf, int begin, int count, StyleHtmlDocumentHandler.StyleInfo styleInfo)
	{
		int end = begin + count;
		int numOfCharsFormer = numOfNonWhitespaceChars;
		int numOfCharsCur = 0;
		for (int i = begin; i < end; i++)
		{
			char c = buf[i];
			if (!StringUtils.isWhitespaceQuick(c))
			{
				numOfNonWhitespaceChars++;
				numOfCharsCur++;

				// 简单的字符串统计
				if (ChnConstant.isChineseChar(c)
						|| (c >= 'A' && c <= 'Z')
						|| (c >= 'a' && c <= 'z'))
					numOfLetterChars++;
			}
		}
		// Every character is appended, whitespace included, so getNumOfChars can exceed the
		// non-whitespace count.
		textBuffer.append(buf, begin, count);

		// 计算样式信息
		score += numOfCharsCur * styleInfo.fontSize *
				(styleInfo.fontWeight <= 0 ? 1.0 : 1.2) * styleInfo.colorDiff;
		// Whitespace-only text leaves the segment's style unchanged.
		if (numOfCharsCur > 0)
			mergeStyle(numOfCharsFormer, numOfCharsCur, styleInfo);
	}

	public void pushHtml(String t)
	{
		htmlBuffer.append(t);
	}

	public void pushHtml(char[] buf, int begin, int count)
	{
		htmlBuffer.append(buf, begin, count);
	}

	/**
	 * The segment takes the incoming style only when the incoming part has more non-whitespace
	 * characters; for example, 10 existing against 30 new copies the new style, while a tie keeps
	 * the old one.
	 */
	private void mergeStyle(int numOfCharsFormer, int numOfCharCur,
			StyleHtmlDocumentHandler.StyleInfo curStyleInfo)
	{
		// 目前只是简单的以累积非空白字符较多的为主
		if (numOfCharsFormer < numOfCharCur)
			styleInfo.copy(curStyleInfo);
	}
	/**
	 * Anchor characters are counted from anchorText even for nofollow links, so those links still
	 * weigh in getGuessType.
	 */
	public void addLink(String href, String anchorText, int anchorOffset,
			int anchorLength, int linkType, int linkSourceType, boolean isNofollow)
	{
		if (isNofollow)
		{
			// For nofollow links, href and anchor are stored as empty strings, and only the
			// offset, length and both types are kept.
			links.add(new ParsedLink("", "", "", anchorOffset, anchorLength,
					linkType, linkSourceType));
		}
		else
		{
			links.add(new ParsedLink(href, "", anchorText, anchorOffset,
					anchorLength, linkType, linkSourceType));
		}
		// 只提取锚文本部分的有效字符数
		if (anchorText != null)
			for (int i = 0; i < anchorText.length(); i++)
				if (!StringUtils.isWhitespaceQuick(anchorText.charAt(i)))
					numOfAnchorChars++;
	}
	/**
	 * Links added this way keep an offset and length of -1.
	 */
	public void addLink(String href, String anchorText, int linkType, int linkSourceType)
	{
		links.add(new ParsedLink(href, "", anchorText, linkType, linkSourceType));
		// 只提取锚文本部分的有效字符数
		if (anchorText != null)
			for (int i = 0; i < anchorText.length(); i++)
				if (!StringUtils.isWhitespaceQuick(anchorText.charAt(i)))
					numOfAnchorChars++;
	}

	/**
	 * 猜测段落可能的类型，以 {@link #TEXT_SEGMENT} 或者 {@link #LINK_SEGMENT} 形式返回
	 */
	public int getGuessType()
	{
		// No links means text; links with no text at all means a link block.
		if (links.size() == 0)
			return TEXT_SEGMENT;
		if (numOfNonWhitespaceChars == 0) // 没有文本内容
			return LINK_SEGMENT;
		// 平均锚文本过长的块不视为链接块
		if (numOfAnchorChars / links.size() >= 100)
			return TEXT_SEGMENT;

		// 可以对链接和文本数目进行估算，若两者比较接近(或者链接数目相对较多)，
		// 那么本段文本极可能是链接块
		if (numOfAnchorChars + links.size() * 3 < numOfLetterChars * 0.8)
			return TEXT_SEGMENT; // 文本块
		return LINK_SEGMENT;
	}

	/**
	 * The ParsedLink objects of rhs are moved in by reference, and their offsets are changed in
	 * place, so rhs sees the shifted offsets too.
	 */
	public void merge(TextSegment rhs)
	{
		// A space is added only between two non-whitespace characters, so "abc" and "def" join as
		// "abc def".
		if (textBuffer.length() > 0 && rhs.textBuffer.length() > 0
				&& !StringUtils.isWhitespaceQuick(
						textBuffer.charAt(textBuffer.length() - 1))
				&& !StringUtils.isWhitespaceQuick(rhs.textBuffer.charAt(0)))
			textBuffer.append(' ');

		// 防止合并段落时出错
		for (ParsedLink pl : rhs.links)
			pl.setAnchorOffset(pl.getAnchorOffset() + textBuffer.length());

		// The offsets were shifted by the length after any added space; in the example above, an
		// rhs offset of 0 becomes 4.
		textBuffer.append(rhs.textBuffer);
		htmlBuffer.append(rhs.htmlBuffer);
		links.addAll(rhs.links);
		elementInfos.addAll(rhs.elementInfos);
		this.numOfNonWhitespaceChars += rhs.numOfNonWhitespaceChars;
		this.numOfLetterChars += rhs.numOfLetterChars;
		this.numOfAnchorChars += rhs.numOfAnchorChars;
		this.score += rhs.score;
		// After the sums, subtracting the rhs count gives back this segment's count from before
		// the merge.
		mergeStyle(numOfNonWhitespaceChars - rhs.numOfNonWhitespaceChars,
				rhs.numOfNonWhitespaceChars, rhs.styleInfo);
		// The sum has just been updated, so this holds whenever rhs brings any non-whitespace
		// characters.
		if (numOfNonWhitespaceChars > 0 && rhs.numOfNonWhitespaceChars > 0)
			numOfCombinedSegments++;
	}

	/**
	 * 是否文本所表示的是版权信息 根据汉字，英文字符和特殊符号判断<br>
	 * 判断规则：<br>
	 * 1.包含特殊字符"©、®、版权、文网文、ICP 、powered、opyright、法律和网、免责"，且非空白字符数小于500；<br>
	 * 2.或者包含"招商热线"。<br>
	 */
	public boolean isCopyright()
	{
		boolean bCopyright = false;
		if (numOfNonWhitespaceChars < 500)
		{
			// Matching "owered" and "opyright" without their first letter catches both capitalised
			// and lowercase forms, such as "Powered" and "powered".
			if (textBuffer.indexOf("\u00a9") >= 0
					|| textBuffer.indexOf("\u00ae") >= 0
					|| textBuffer.indexOf("\u7248\u6743") >= 0
					|| textBuffer.indexOf("\u6587\u7f51\u6587") >= 0
					|| textBuffer.indexOf("ICP") >= 0
					|| textBuffer.indexOf("owered") >= 0
					|| textBuffer.indexOf("opyRight") >= 0
					|| textBuffer.indexOf("opyright") >= 0
					|| ((textBuffer.indexOf("\u6cd5\u5f8b") >= 0) && textBuffer
							.indexOf("\u7f51") >= 0)
					|| textBuffer.indexOf("\u514d\u8d23") >= 0)
				bCopyright = true;
		}

		// Unlike the checks above, this phrase marks the segment whatever its length.
		if (textBuffer.indexOf("\u62db\u5546\u70ed\u7ebf") >= 0)
			bCopyright = true;

		return bCopyright;
	}

	/**
	 * 是否文本所表示的是导航信息<br>
	 * 判断规则：<br>
	 * 1.包含字符串"首页、首 页、主页"；<br>
	 * 2.猜测类型是LINK_SEGMENT。<br>
	 */
	public boolean isNavigation()
	{
		if (textBuffer.indexOf("\u9996\u9875") >= 0
				|| textBuffer.indexOf("\u9996 \u9875") >= 0
				|| textBuffer.indexOf("\u4e3b\u9875") >= 0)
		{
			// The keyword alone is not enough; the segment must also look like a link block.
			if (getGuessType() == LINK_SEGMENT)
				return true;
		}
		return false;
	}

	public boolean isSourceSegment()
	{
		return sourceSegment;
	}

	public void setSourceSegment(boolean sourceSegment)
	{
		this.sourceSegment = sourceSegment;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("TEXT_BUFFER:\n" + textBuffer + "\n");
		sb.append("HTML_BUFFER:\n" + htmlBuffer + "\n");
		sb.append("LINKS:\n");
		for (ParsedLink link : links)
		{
			sb
					.append("["
							+ link.getAnchor()
							+ "]"
							+ link.getHref()
							+ "<"
							+ LinkType
									.getLinkTypeName(link.getLinkType())
							+ ">" + "\n");
		}
		sb.append("ELEMENT_INFOS:\n");
		for(ElementInfo elementInfo: elementInfos)
		 {
			 sb.append(elementInfo);
		 }
		sb.append("NON_WHITESPACE_CHARS: " + numOfNonWhitespaceChars + "\n");
		sb.append("LETTER_CHARS: " + numOfLetterChars + "\n");
		sb.append("ANCHOR_CHARS: " + numOfAnchorChars + "\n");
		sb.append("SCORE: " + score + "\n");
		sb.append("AVERAGE_SCORE: " + getAverageScore() + "\n");
		sb.append("SEGMENT_TYPE: " + segmentType + "\n");
		// This runs the full getGuessType check each time the segment is printed.
		sb.append("GUESS_TYPE: "
				+ (getGuessType() == TEXT_SEGMENT ? "TEXT_SEGMENT" :
						"LINK_SEGMENT") + "\n");
		sb.append("COMBINED_SEGMENTS: " + numOfCombinedSegments + "\n");
		return sb.toString();
	}

	/**
	 * 统计这个textSegment中包含的img元素数目
	 */
	public int getNumOfImages()
	{
		int ret = 0;
		for(TextSegment.ElementInfo elementInfo: elementInfos)
		{
			// Looks up each stored code in HTMLElements and compares the element's string form
			// with "img".
			if(HTMLElements.findElement(elementInfo.getCode()).toString().equals("img"))
			{
				ret++;

			}

		}
		return ret;
	}

	public void addNumOfNonWhitespaceChars(int nums)
	{
		// Changes only this counter, which shifts getAverageScore and getGuessType without
		// touching the text.
		this.numOfNonWhitespaceChars += nums;
	}

	// 根据段落类型，返回是否需要该段落。
	public boolean SegmentTypeUseful()
	{
		// 这种类型不需要
		if (getSegmentType() == SegmentType.ADVERTISE_TEXT)
			return false;
		else if (getSegmentType() == SegmentType.SPAMLINK_TEXT)
			return false;
		else if (getSegmentType() == SegmentType.COPYRIGHT_TEXT)
			return false;
		else if (getSegmentType() == SegmentType.NAVIGATION_TEXT)
			return false;
		else if (getSegmentType() == SegmentType.COMMENT_TEXT)
			return false;
		else
			return true;
	}

	/**
	 * Resets every field to its starting state, so an instance can be filled again from scratch.
	 */
	public void clear()
	{
		textBuffer.setLength(0);
		// Buffers that grew past 1000 characters are shrunk after emptying, so their memory is
		// released rather than kept for reuse.
		if (textBuffer.capacity() > 1000)
			textBuffer.trimToSize();
		htmlBuffer.setLength(0);
		if (htmlBuffer.capacity() > 1000)
			htmlBuffer.trimToSize();
		// The list's backing array is trimmed only after it has held more than 100 links.
		if (links.size() > 100)
		{
			links.clear();
			links.trimToSize();
		}
		else
		{
			links.clear();
		}
		elementInfos.clear();

		numOfNonWhitespaceChars = 0;
		numOfLetterChars = 0;
		numOfAnchorChars = 0;
		score = 0;
		styleInfo.clear();
		segmentType = toolbox.ps.html.commons.SegmentType.NORMAL_TEXT;
		// 1 because the count includes the segment itself.
		numOfCombinedSegments = 1;
		hasRealImage = 0;
		sourceSegment = false;
	}

	@Deprecated
	public int guessType()
	{
		// Kept as an alias of getGuessType, with the same result.
		return getGuessType();
	}
}
