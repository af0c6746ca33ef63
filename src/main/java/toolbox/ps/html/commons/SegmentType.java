package toolbox.ps.html.commons;

import toolbox.ps.summary.ParsedTextTag;

public enum SegmentType
{
	/** Document subject */
	SUBJECT,
	/** Document sub title */
	SUBTITLE,
	/** 一般正文内容 */
	MAIN_TEXT,
	/** 一般网页内容文本，不往某个类别方向靠近 */
	NORMAL_TEXT,
	/** 链接周围文本(包括链接文本) */
	LINK_TEXT,
	/** 评论文本 */
	COMMENT_TEXT,

	/** 页面导航文本 */
	NAVIGATION_TEXT,
	/** 版权信息文本 */
	COPYRIGHT_TEXT,
	/** 广告文本 */
	ADVERTISE_TEXT,
	/** 摘要文本 */
	SUMMARY_TEXT,
	/** 垃圾链接 */
	SPAMLINK_TEXT;

	/**
	 * Translate this segment type to corresponding LinkType
	 */
	public static int getCorrespondingLinkType(SegmentType type)
	{
		switch (type)
		{
		case SUBJECT:
		case SUBTITLE:
		case NORMAL_TEXT:
		case LINK_TEXT:
			return LinkType.NORMAL_LINK; // including title
		case MAIN_TEXT:
			return LinkType.TEXT_LINK;
		case COMMENT_TEXT:
			return LinkType.COMMENT_LINK;

		case NAVIGATION_TEXT:
			return LinkType.NAVIGATION_LINK;
		case COPYRIGHT_TEXT:
			return LinkType.COPYRIGHT_LINK;
		case ADVERTISE_TEXT:
			return LinkType.ADVERTISE_LINK;
		case SPAMLINK_TEXT:
			return LinkType.SPAM_LINK;
		// SUMMARY_TEXT, and any constant added later, falls back to NORMAL_LINK.
		default:
			return LinkType.NORMAL_LINK;
		}
	}

	/**
	 * Picks out the same two types that getCorrespondingParsedTextTag maps to TRIVIAL_TEXT.
	 */
	public static boolean isTrivial(SegmentType type)
	{
		return type == NAVIGATION_TEXT || type == COPYRIGHT_TEXT;
	}

	public static ParsedTextTag getCorrespondingParsedTextTag(SegmentType type)
	{
		switch (type)
		{
		case SUBJECT:
			return ParsedTextTag.SUBJECT;
		case SUBTITLE:
			return ParsedTextTag.SUBTITLE;
		case NORMAL_TEXT:
			return ParsedTextTag.NORMAL_TEXT;
		case LINK_TEXT:
		// Advertising and spam-link text are tagged as plain link text here, even though each gets
		// its own link type in getCorrespondingLinkType.
		case ADVERTISE_TEXT:
		case SPAMLINK_TEXT:
			return ParsedTextTag.LINK_TEXT;
		case MAIN_TEXT:
			return ParsedTextTag.MAIN_TEXT;
		case COMMENT_TEXT:
			return ParsedTextTag.COMMENT_TEXT;
		case NAVIGATION_TEXT:
		case COPYRIGHT_TEXT:
			return ParsedTextTag.TRIVIAL_TEXT;
		// Of the current constants, only SUMMARY_TEXT reaches this default.
		default:
			return ParsedTextTag.NORMAL_TEXT;
		}
	}
}
