/*
 * Decides whether a page is a download page: its title contains 下载, or its segments together
 * contain more than 20 occurrences of it. For such pages, the site-info keywords, mp3 or 音乐 in the
 * title, the game keywords, and the software download blocks are tried in turn. The first match
 * sets DOWNLOAD_SCOPE and NORMAL_PAGE; otherwise the page is left unchanged.
 */
package toolbox.ps.html.analyzers;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.misc.net.UrlUtils;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LinkType;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

/**
 * 判断下载页面，是则设为下载范围的普通页面
 */
public class DownloadAnalyzer implements IAnalyzer {
	private static final Pattern titlePatterns = Pattern.compile("下载", Pattern.CASE_INSENSITIVE);
	
	/*
	 * 检查下载站点的软件信息，统计出现的属性关键字（只统计前7个）
	 */
	private static String[] downloadsitePatterns = {"软件大小", "更新时间", "更新日期", "发布日期", "下载次数", "语言", "软件厂商", "授权", "软件类型", "平台", "环境", "操作系统", "应用平台"};
	/**
	 * Sets one bit per keyword found in any segment, so repeats count once. Only bits 0-6, the
	 * first seven keywords, are counted, and at least 4 are required; e.g. 软件大小, 更新时间, 语言 and 授权
	 * suffice.
	 */
	private static boolean isSiteDownload(HtmlParseInfo parseInfo)
	{
		int mask = 0;
		List<TextSegment> segments = parseInfo.getTextSegments();
		for (TextSegment segment : segments)
		{
			for (int i=0; i<downloadsitePatterns.length; i++)
			{
				if (segment.toString().indexOf(downloadsitePatterns[i]) >= 0)
					mask |= 1 << i;
			}
		}
		
		int cnt = 0;
		for (int i=0; i<7; i++)
			if ((mask&(1<<i)) != 0)
				cnt += 1;
		if (cnt >= 4)
			return true;
		return false;
	}
	
	/*
	 * 检查游戏类型下载
	 */
	private static String[] gameDownloadPatterns = {"下载站", "下载点", "客户端", "更新包", "分流下载"};
	/**
	 * Same mask scheme; the loop reads seven bits but only five keywords exist, so bits 5 and 6
	 * stay zero, and two distinct keywords suffice.
	 */
	private static boolean isGameDownload(HtmlParseInfo parseInfo)
	{
		int mask = 0;
		List<TextSegment> segments = parseInfo.getTextSegments();
		for (TextSegment segment : segments)
		{
			for (int i=0; i<gameDownloadPatterns.length; i++)
			{
				if (segment.toString().indexOf(gameDownloadPatterns[i]) >= 0)
					mask |= 1 << i;
			}
		}
		
		int cnt = 0;
		for (int i=0; i<7; i++)
			if ((mask&(1<<i)) != 0)
				cnt += 1;
		if (cnt >= 2)
			return true;
		return false;
	}
	
	/**
	 * Requires at least five occurrences of 下载 in the segment's text and links to at least five
	 * distinct non-empty domains.
	 */
	private static boolean isSoftwareDownloadBlock(TextSegment segment)
	{
		// (1) 下载出现次数至少5次以上
		int cnt = 0;
		Set<String> domainSet = new HashSet<String>();
		// 暂时仅检查"下载"
		Matcher m = Pattern.compile("下载", Pattern.CASE_INSENSITIVE).matcher(segment.getText());
		while (m.find())
			cnt += 1;
		if (cnt < 5)
			return false;
		
		List<ParsedLink> links = segment.getLinks();
		int outDomainLinkNum = 0;
		int otherDomainNumber = 0;
		int outDomainIndexLinkNum = 0;
		int hiddenLinkNum = 0;
		for (ParsedLink link : links)
		{
			domainSet.add(link.getDomain());
			if (!link.getDomain().equals(""))
			{
				outDomainLinkNum += 1;
				if (UrlUtils.isHomePageForHost(link.getHref(), false))
					outDomainIndexLinkNum += 1;
			}
			// 链接类型 64: 隐藏链接
			if (link.getLinkType() == LinkType.HIDDEN_LINK)
				hiddenLinkNum += 1;
		}
		
		// (2) 下载链接的主机域名数目至少5个以上(不包括本地)
		otherDomainNumber = domainSet.size();
		// An empty domain is treated as a same-site link and is not counted.
		if (domainSet.contains(""))
			otherDomainNumber -= 1;
		if (otherDomainNumber < 5)
			return false;
		
		return true;
	}
	
	/*
	 * 非广告段落中只要有一个是软件下载块，即为软件下载页
	 */
	private static boolean isSoftwareDownloadPage(HtmlParseInfo parseInfo)
	{
		List<TextSegment> segments = parseInfo.getTextSegments();
		for (TextSegment segment : segments)
		{
			// Advertisement segments are skipped, so ad blocks full of download links do not
			// qualify the page.
			if (segment.getSegmentType() == SegmentType.ADVERTISE_TEXT)
				continue;
			if (isSoftwareDownloadBlock(segment))
				return true;
		}
		return false;
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		boolean isDownloadPage = false;
		if (titlePatterns.matcher(parseInfo.getTitle()).find())
			isDownloadPage = true;
		
		int cnt = 0;
		List<TextSegment> segments = parseInfo.getTextSegments();
		for (TextSegment segment : segments)
		{
			Matcher m = Pattern.compile("下载", Pattern.CASE_INSENSITIVE).matcher(segment.getText());
			while (m.find())
				cnt += 1;
		}
		// Occurrences are totalled over all segments, not per segment.
		if (cnt > 20)
			isDownloadPage = true;
		
		if (!isDownloadPage)
			return;
		
		if (isSiteDownload(parseInfo))
		{
			parseInfo.setScopeType(ScopeType.DOWNLOAD_SCOPE);
			parseInfo.setPageType(PageType.NORMAL_PAGE);
			return;
		}
		
		// 标题含有mp3或音乐的下载页面
		if (parseInfo.getTitle().indexOf("mp3") >= 0 
				|| parseInfo.getTitle().indexOf("音乐") >= 0 )
		{
			// The title test is case-sensitive, so "MP3" does not match.
			parseInfo.setScopeType(ScopeType.DOWNLOAD_SCOPE);
			parseInfo.setPageType(PageType.NORMAL_PAGE);
			return;
		}
		
		if (isGameDownload(parseInfo))
		{
			parseInfo.setScopeType(ScopeType.DOWNLOAD_SCOPE);
			parseInfo.setPageType(PageType.NORMAL_PAGE);
			return;
		}
		
		if (isSoftwareDownloadPage(parseInfo))
		{
			parseInfo.setScopeType(ScopeType.DOWNLOAD_SCOPE);
			parseInfo.setPageType(PageType.NORMAL_PAGE);
			return;
		}
	}
}
