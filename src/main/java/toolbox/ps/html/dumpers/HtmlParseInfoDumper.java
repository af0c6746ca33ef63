/*
 * Turns the raw references recorded in an HtmlParseInfo into absolute, normalized URL lists with
 * duplicates removed. Resource references such as scripts, iframes, style sheets and embeds go
 * through createLinks, which resolves each one against the page base and keeps first occurrences
 * in order. Outlinks are resolved and then normalized by the instance normalizer, whose
 * MyParamHandler records the bookmark of each href. They then pass an optional ILinkFilter and a
 * self-link check and are collected as ParsedLink objects. hrefIndexMap, linkSet and the handler
 * are unlocked scratch state shared by all calls, and each public method clears what it uses
 * first.
 */
package toolbox.ps.html.dumpers;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import toolbox.misc.LogFormatter;
import toolbox.normalizer.url.DefaultParamHandler;
import toolbox.normalizer.url.UrlNormalizer;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class HtmlParseInfoDumper {

	public static final Logger LOG = LogFormatter.getLogger(HtmlParseInfoDumper.class);
	/**
	 * Initial capacity of hrefIndexMap.
	 */
	public static final int    DEFAULT_OUTLINK_SIZE = 128;


	/**
	 * Maps each ParsedLink already emitted to its position in the caller's outlinks list. Whether
	 * two links are duplicates depends on ParsedLink equality over the whole new link, not only on
	 * its href.
	 */
	private Map<ParsedLink, Integer> hrefIndexMap;
	/**
	 * Normalized URLs already returned by the current createLinks call.
	 */
	private HashSet<String> linkSet;
	/**
	 * Collects the bookmark the normalizer reports while normalizing one href, and must be cleared
	 * before each normalize.
	 */
	private MyParamHandler paramHandler;
	private UrlNormalizer normalizer;


	public HtmlParseInfoDumper () {
		hrefIndexMap  = new HashMap<ParsedLink, Integer>(DEFAULT_OUTLINK_SIZE);
		linkSet       = new HashSet<String>();
		paramHandler  = new MyParamHandler();
		normalizer    = new UrlNormalizer();
		// Only the instance normalizer reports bookmarks to paramHandler; createLinks uses the
		// static UrlNormalizer.normalizeUrl instead.
		normalizer.setParamHandler(paramHandler);
	}


	private List<String> createLinks (URL base, List<String> paths) {
		linkSet.clear();
		List<String> result = new LinkedList<String>();
		String url;
		for (String s : paths) {
			try {
				url = new URL(base, s).toString();
				url = UrlNormalizer.normalizeUrl(url);
			}
			catch (Exception e) {
				continue;
			}
			if (! linkSet.contains(url)) {
				linkSet.add(url);
				result.add(url);
			}
		}
		return result;
	}

	
	/**
	 * These four accessors differ only in which HtmlParseInfo list they pass to createLinks, and
	 * each returns a new list.
	 */
	public List<String> getReferencedScripts (HtmlParseInfo parseInfo) {
		return createLinks(parseInfo.getBase(), parseInfo.getIncludedScripts());
	}


	public List<String> getReferencedIFrames (HtmlParseInfo parseInfo) {
		return createLinks(parseInfo.getBase(), parseInfo.getIncludedIFrame());
	}


	public List<String> getReferencedStyleSheets (HtmlParseInfo parseInfo) {
		return createLinks(parseInfo.getBase(), parseInfo.getIncludedStyleSheets());
	}


	public List<String> getEmbedUrls (HtmlParseInfo parseInfo) {
		return createLinks(parseInfo.getBase(), parseInfo.getEmbedUrls());
	}

	
	/**
	 * Fills outlinks by walking text segments in order, and the caller's list is cleared first. A
	 * link's type is the larger of its own type and the type derived from its segment. For
	 * example, a segment mapping to 2 and a link of type 1 give 2.
	 */
	public void getOutlinks (HtmlParseInfo parseInfo, ILinkFilter filter, List<ParsedLink> outlinks) {
		hrefIndexMap.clear();
		outlinks.clear();
		
		for (TextSegment segment : parseInfo.getTextSegments()) {
			List<ParsedLink> links = segment.getLinks();
			int linkTypeFromSegment = SegmentType.getCorrespondingLinkType(segment.getSegmentType());
			
			for (ParsedLink link : links) {
				String href = null;
				try {
					href = new URL(parseInfo.getBase(), link.getHref()).toString();
					// Clearing before normalize keeps a link without a bookmark from inheriting
					// the previous link's bookmark.
					paramHandler.clear();
					href = normalizer.normalize(href);
				}
				catch (Exception e) {
					continue;
				}
				// A null filter accepts every link.
				if (filter != null && ! filter.acceptLink(href, link.getAnchor())) {
					continue;
				}
				// Self-links are dropped by exact string comparison with the page URL as
				// HtmlParseInfo returns it.
				if (href.equals(parseInfo.getUrl().toString())) {
					continue;
				}
				
				int linkType = Math.max(linkTypeFromSegment, link.getLinkType());
				ParsedLink newLink = new ParsedLink(href, paramHandler.getBookmark(), link.getAnchor(), linkType, link.getLinkSourceType());
				Integer index = hrefIndexMap.get(newLink);
				// Only the first equal link is kept, and later equal ones are dropped.
				if (index == null) {
					outlinks.add(newLink);
					hrefIndexMap.put(newLink, outlinks.size() - 1);
				}
			}
		}
	}

	
	/**
	 * Same pipeline over the flat parseInfo.getlinks() list. Here the link type comes from the
	 * link alone, with no segment type.
	 */
	public void getOutlinks2 (HtmlParseInfo parseInfo, ILinkFilter filter, List<ParsedLink> outlinks) {
		hrefIndexMap.clear();
		outlinks.clear();		
		for (ParsedLink link : parseInfo.getlinks()) {
			String href = null;
			try {
				href = new URL(parseInfo.getBase(), link.getHref()).toString();
				paramHandler.clear();
				href = normalizer.normalize(href);
			}
			catch (Exception e) {
				continue;
			}
			if (filter != null && ! filter.acceptLink(href, link.getAnchor())) {
				continue;
			}
			if (href.equals(parseInfo.getUrl().toString())) {
				continue;
			}
				
			ParsedLink newLink = new ParsedLink(href, paramHandler.getBookmark(), link.getAnchor(), link.getLinkType(), link.getLinkSourceType());
			Integer index = hrefIndexMap.get(newLink);
			if (index == null) {
				outlinks.add(newLink);
				hrefIndexMap.put(newLink, outlinks.size() - 1);
			}
		}
	}
	
	
	/**
	 * Like getOutlinks, but it also records structure. linkIndexes gets one outlinks index for
	 * each accepted occurrence, duplicates included. segStartPositions gets, for each segment with
	 * an accepted link, where its entries start in linkIndexes. For example, segment A with x and
	 * y, segment B filtered to nothing, and segment C with y and z give outlinks [x,y,z],
	 * linkIndexes [0,1,1,2] and segStartPositions [0,2].
	 */
	public void getStructureOutlinks (HtmlParseInfo parseInfo, ILinkFilter filter,
									  List<ParsedLink> outlinks, List<Integer> linkIndexes, List<Integer> segStartPositions)
	{
		hrefIndexMap.clear();
		outlinks.clear();
		linkIndexes.clear();
		segStartPositions.clear();

		for (TextSegment segment : parseInfo.getTextSegments()) {
			List<ParsedLink> links = segment.getLinks();
			int linkTypeFromSegment = SegmentType.getCorrespondingLinkType(segment.getSegmentType());
			boolean segHasLink = false;
			// Taken before the loop, so it is the offset of this segment's first entry.
			int segStartPosition = linkIndexes.size();
			
			for (ParsedLink link : links) {
				String href = null;
				try {
					href = new URL(parseInfo.getBase(), link.getHref()).toString();
					paramHandler.clear();
					href = normalizer.normalize(href);
				}
				catch (Exception e) {
					continue;
				}
				if (filter != null && ! filter.acceptLink(href, link.getAnchor())) {
					continue;
				}
				if (href.equals(parseInfo.getUrl().toString())) {
					continue;
				}
				
				// Set as soon as the link passes the filters, even if building it below throws.
				segHasLink = true;
				try {
					int linkType = Math.max(linkTypeFromSegment, link.getLinkType());
					ParsedLink newLink = new ParsedLink(href, paramHandler.getBookmark(), link.getAnchor(),
														linkType, link.getLinkSourceType());
					Integer index = hrefIndexMap.get(newLink);
					if (index == null) {
						outlinks.add(newLink);
						index = new Integer(outlinks.size() - 1);
						hrefIndexMap.put(newLink, index);
						linkIndexes.add(index);
					}
					else {
						linkIndexes.add(index);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (segHasLink) {
				segStartPositions.add(segStartPosition);
			}
		}
		
	}


	/**
	 * Stores each bookmark it is offered and returns false for every one. getBookmark gives ""
	 * when nothing has been offered since the last clear.
	 */
	private static class MyParamHandler extends DefaultParamHandler {

		private String bookmark;

		public MyParamHandler () {
			bookmark = "";
		}

		public boolean acceptBookmark (String bookmark) {
			this.bookmark = bookmark;
			return false;
		}

		public void clear () {
			this.bookmark = "";
		}

		public String getBookmark () {
			return bookmark;
		}
	}
}
