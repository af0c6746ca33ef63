package toolbox.ps.html.commons;

import toolbox.misc.net.UrlUtils;

/**
 * Parsed Link 中间结果，包含的四个成员变量依次是：<br>
 * 
 * 1. href: 链接地址(绝对地址且不包含 bookmark #以后的部分) 2. bookmark:
 * 链接#以后的字符串(允许为空串) 3. anchor: 链接锚文本(允许为空串，不包括 img 的 alt 属性值) 4. type:
 * 链接类型(来自 LinkType 定义)
 * 
 * @see LinkType
 */
public class ParsedLink
{

	private String href;
	private String bookmark;
	private String anchor;
	private int type;
	private int linkSourceType;
	private String domain;
	private int subType;
	private int anchorOffset;
	private int anchorLength;

	/**
	 * 给定参数创建 ParsedLink 对象，href 中 ? 之前部分的 '\' 会被替换为 '/'
	 * 
	 * @param href
	 *            指定 {@link #getHref()} 返回值
	 * @param bookmark
	 *            指定 {@link #getBookmark()} 返回值
	 * @param anchor
	 *            指定 {@link #getAnchor()} 返回值
	 * @param type
	 *            指定 {@link #getLinkType()} 返回值
	 */
	public ParsedLink(String href, String bookmark, String anchor, int type,
			int linkSourceType)
	{
		// href must be non-null. Backslashes are turned into '/' only before the first '?', so the
		// query keeps them: "a\b?x=c\d" becomes "a/b?x=c\d".
		int index = href.indexOf('?');
		if (index < 0)
		{
			this.href = href.replace('\\', '/');
		}
		else
		{
			String before = href.substring(0, index);
			before = before.replace('\\', '/');
			this.href = before + href.substring(index);
		}
		// bookmark is stored as given. equals, hashCode and toString dereference it, so it must be
		// non-null.
		this.bookmark = bookmark;
		// A null anchor is stored as "", so equals and hashCode can dereference it.
		this.anchor = anchor == null ? "" : anchor;
		this.type = type;
		this.linkSourceType = linkSourceType;
		// The domain is taken from href as passed, before the backslash replacement above.
		this.domain = UrlUtils.getDomainFromUrl(href);
		// -1 marks anchor offset and length as unknown until the longer constructors or the
		// setters set them.
		this.anchorOffset = -1;
		this.anchorLength = -1;
		this.subType = 0;
	}

	public ParsedLink(String href, String bookmark, String anchor,
			int anchorOffset, int anchorLength, int type, int linkSourceType)
	{
		this(href, bookmark, anchor, type, linkSourceType);
		this.anchorOffset = anchorOffset;
		this.anchorLength = anchorLength;
		this.subType = 0;
	}

	/**
	 * for nofollow links
	 */
	public ParsedLink(String href, String bookmark, String anchor,
			int anchorOffset, int anchorLength, int type, int subType,
			int linkSourceType)
	{
		this(href, bookmark, anchor, anchorOffset, anchorLength, type,
				linkSourceType);
		// bit 7 (128) marks the nofollow link; the bits of the passed subType are kept.
		this.subType = (1 << 7) | subType;
	}

	/**
	 * 返回链接地址<b>(绝对地址且不包含 bookmark #以后的部分)</b>
	 */
	public String getHref()
	{
		return href;
	}

	/**
	 * 返回链接#以后的字符串<b>(允许为空串)</b>
	 */
	public String getBookmark()
	{
		return bookmark;
	}

	/**
	 * 返回链接锚文本<b>(允许为空串，不包括 img 的 alt 属性值)</b>
	 */
	public String getAnchor()
	{
		return anchor;
	}

	/**
	 * 返回链接类型，具体见 {@link LinkType}
	 */
	public int getLinkType()
	{
		return type;
	}

	public void setLinkType(int type)
	{
		this.type = type;
	}

	/**
	 * return link source type
	 * 
	 * @see LinkSourceType
	 */
	public int getLinkSourceType()
	{
		return linkSourceType;
	}

	public String getDomain()
	{
		return domain;
	}

	// bit 7 (128) is set for nofollow links
	public int getSubType()
	{
		return subType;
	}

	public void setSubType(int type)
	{
		this.subType = type;
	}

	public int getAnchorOffset()
	{
		return anchorOffset;
	}

	public void setAnchorOffset(int anchorOffset)
	{
		this.anchorOffset = anchorOffset;
	}

	public int getAnchorLength()
	{
		return anchorLength;
	}

	public void setAnchorLength(int anchorLength)
	{
		this.anchorLength = anchorLength;
	}

	/**
	 * Only href, bookmark, anchor and type decide equality. linkSourceType, domain, subType and
	 * the anchor position are ignored.
	 */
	public boolean equals(Object lhs)
	{
		if (lhs == null || this.getClass() != lhs.getClass())
			return false;
		if (this == lhs)
			return true;

		ParsedLink rhs = (ParsedLink) lhs;
		return rhs.href.equals(href) && rhs.bookmark.equals(bookmark)
				&& rhs.anchor.equals(anchor) && rhs.type == type;
	}
	public int hashCode()
	{
		// Uses the same four fields as equals, so equal links hash alike.
		return href.hashCode() ^ bookmark.hashCode() ^ anchor.hashCode() ^ type;
	}
	public String toString()
	{
		// The "#bookmark" part is printed only when bookmark is non-empty.
		if (bookmark.length() > 0)
			return String.format("[%s]%s#%s<%s:%s>", anchor, href, bookmark,
					LinkType.getLinkTypeName(type), LinkSourceType
							.getLinkSourceTypeName(linkSourceType));
		return String.format("[%s]%s<%s:%s>", anchor, href, LinkType
				.getLinkTypeName(type), LinkSourceType
				.getLinkSourceTypeName(linkSourceType));
	}

}
