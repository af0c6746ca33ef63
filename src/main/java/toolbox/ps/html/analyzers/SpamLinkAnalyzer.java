/*
 * Marks link-heavy segments as SPAMLINK_TEXT when they look like traffic-boosting link blocks or
 * link-exchange lists. For each LINK_SEGMENT with at least 30 links, analyze measures the average
 * anchor length and the share of links to other domains, then applies two domain-count tests.
 * Per-segment results are gathered in two domain sets that are cleared before each segment.
 */
package toolbox.ps.html.analyzers;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import toolbox.misc.net.UrlUtils;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class SpamLinkAnalyzer implements IAnalyzer
{
	private Set<String> boosterDomains = new HashSet<String>(); 
	private Set<String> friendLinkDomains = new HashSet<String>(); 
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references)
	{
		String url = parseInfo.getUrl().toString();
		String srcDomain = UrlUtils.getDomainFromUrl(url);
		
		String title = parseInfo.getTitle();
		// Friend-link pages are recognised by their title or by a URL file name that contains
		// "link".
		boolean isFriendLinkTitle = title.contains("友情链接") || title.contains("友情连接");
		boolean isFriendLinkUrl = isFriendLinkUrl(url);
		
		for(TextSegment segment : parseInfo.getTextSegments())
		{
			if(segment.getGuessType() != TextSegment.LINK_SEGMENT || segment.getLinks().size() < 30)
				continue;
			
			//检查平均锚文本12字节以内时百分80的链接是否都是外链
			double avgAnchorLen = 0;
			double outDomainLinkNum = 0;
			boosterDomains.clear();
			friendLinkDomains.clear();
			
			for(ParsedLink link : segment.getLinks()){
				if(link.getAnchor() != null){
					try {
						// Lengths are GBK bytes, in which a Chinese character takes 2 bytes, so
						// the 12-byte limit below is about six Chinese characters.
						avgAnchorLen += link.getAnchor().getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						continue;
					}
				}
				
				String href = link.getHref();
				String destDomain = UrlUtils.getDomainFromUrl(href);
				// Links to other domains are counted and their distinct domains collected;
				// home-page targets are also collected separately for the link-exchange test.
				if(!srcDomain.equalsIgnoreCase(destDomain)){
					outDomainLinkNum++;
					boosterDomains.add(destDomain);
					if(isHomePage(href))
						friendLinkDomains.add(destDomain);
				}
			}
			
			int totalLinkNum = segment.getLinks().size();
			// Links without an anchor still count in the divisor, which lowers the average.
			avgAnchorLen /= totalLinkNum;
			// Mostly in-site links or long anchors point to cross-links inside body text, which
			// are left alone.
			if(outDomainLinkNum / totalLinkNum < 0.8 || avgAnchorLen > 12) //过滤正文交叉链接
				continue;
			
			// Many links spread over few domains. For example, 54 external links to 10 domains
			// gives 5.4 links per domain, which is marked.
			if(boosterDomains.size() >= 3 && outDomainLinkNum / boosterDomains.size() >= 2){  //导流
				segment.setSegmentType(SegmentType.SPAMLINK_TEXT);
			}else if( (isFriendLinkUrl || isFriendLinkTitle) && friendLinkDomains.size() >= 40 && 
					(outDomainLinkNum / friendLinkDomains.size() <= 1.2 ) )    //外链网站
			{ 
				segment.setSegmentType(SegmentType.SPAMLINK_TEXT);
			}
		}
	}
	
	private boolean isHomePage(String href){
		String end = UrlUtils.getUrlFile(href);
		end = end.toLowerCase();
		// A URL counts as a home page when its file part is empty, starts with "index." or
		// "default.", or has no dot.
		if(end.equals("") || end.startsWith("index.") || end.startsWith("default.") || end.indexOf(".") < 0){
			return true;
		}
		return false;
	}
	
	private boolean isFriendLinkUrl(String href){
		String filename = UrlUtils.getUrlFile(href);
		if(filename.contains("link")){
			return true;
		}
		return false;
	}
}
