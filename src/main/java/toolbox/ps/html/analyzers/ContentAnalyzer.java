package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.lang.ChnConstant;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.StringUtils;

public class ContentAnalyzer implements IAnalyzer {

	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		List<TextSegment> segments = parseInfo.getTextSegments();
		if (segments != null) {
			int start = -1;
			int end = -1;
			// Counts non-main segments since the last MAIN_TEXT; each MAIN_TEXT resets it.
			int noMainTextCount = 0;
			List<Integer> mainTextIndexes = new ArrayList<Integer>(10);
			for (int i = 0; i < segments.size(); i++) {
				TextSegment segment = segments.get(i);
				if (segment.getSegmentType() == SegmentType.MAIN_TEXT) {
					if (start == -1) {
						start = i;
					}
					end = i;
					mainTextIndexes.add(i);
					noMainTextCount = 0;
				} else if (segment.getSegmentType() != SegmentType.COMMENT_TEXT && segment.getSegmentType() != SegmentType.COPYRIGHT_TEXT) {
					if (start != -1) {
						noMainTextCount++;
					}
				} else {
					if (start != -1) {
						break;
					}
				}

				// 超过30个段落非MAIN_TEXT的，执行停机
				if (noMainTextCount >= 30) {
					break;
				}
			}

			// start and end stay -1 when no MAIN_TEXT was seen, and mergeMainContent then returns
			// without setting content.
			mergeMainContent(parseInfo, start, end);
		}
	}

	protected void mergeMainContent(HtmlParseInfo parseInfo, int start, int end) {
		List<TextSegment> segments = parseInfo.getTextSegments();
		StringBuilder builder = new StringBuilder(2048);
		
		if (start < 0 ||  start > end) {
			return;
		}
		
		// Segments after end are dropped; the span itself is taken whole.
		for (int i = 0; i < segments.size(); i++) {
			TextSegment segment = segments.get(i);
			if (i >= start && i <= end) {
				if(i == end) { // 论坛最后一个主贴，有可能会跟用户的第一个回帖互相合并一起，这里将其作为一个特殊case进行处理
					builder.append(relatedLastMainText(segment, parseInfo.getUrl().toExternalForm()));
				} else {
					builder.append(segment.getHtmlSegment());
				}
			} else if (i >= start - 2 && i < start && isMainText(segment)) {
				builder.append(segment.getHtmlSegment());
			}
		}
		parseInfo.setMainContent(builder.toString());
	}

	
	/**
	 * Group 1 is the quoted href, and group 2 is the inner HTML up to the first closing tag;
	 * DOTALL lets a link span lines.
	 */
	private final static Pattern LINK_PATTERN=Pattern.compile("<\\s*a[^>]*href\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>(.*?)</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	
	public String relatedLastMainText(TextSegment segment, String thisUrl) {
		String html = null;
		// Only segments with three or more parsed links are checked for a trailing link list;
		// otherwise the HTML is returned whole.
		if(segment.getLinks().size() >= 3) {
			Map<Integer, LinkedItem> map = new TreeMap<Integer, LinkedItem>();
			html = segment.getHtmlSegment();
			Matcher m = LINK_PATTERN.matcher(html);
			while(m.find()) {
				// Keyed by match offset in a TreeMap, so keys come out in document order.
				map.put(m.start(), new LinkedItem(m.start(), m.end(), m.group(1).trim(), m.group(2).trim()));
			}
			
			List<List<Integer>> list = new ArrayList<List<Integer>>(6);
			List<Integer> l = null;
		
			Integer[] keys = map.keySet().toArray(new Integer[0]);
			
			// Builds runs of adjacent links whose gap text weighs at most 6; a heavier gap closes
			// the run and the next link starts a new one.
			for(int i = 0; i < keys.length - 1; i++) {
				int st = map.get(keys[i]).getEnd();
				int et = keys[i + 1];
				
				double count = calacChars(html, st, et);
				
				if(l == null) {
					l = new ArrayList<Integer>(keys.length);
					l.add(i);
					list.add(l);
				}
				
				if(count <= 6) {
					l.add(i + 1);
				} else {
					l = null;
				}
			}
			
			// The longest run wins, and with >= a later run wins a tie.
			int maxCount = 0;
			int index = -1;
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).size() >= maxCount) {
					maxCount = list.get(i).size();
					index = i;
				}
			}
			
			// A run must hold at least 3 links, each with an anchor weighing over 6 and an href
			// that StringUtils.similarityUrl matches to the page URL.
			if(maxCount >= 3) {
				l = list.get(index);
				
				boolean result = true;
				for(int num : l) {
					LinkedItem item = map.get(keys[num]);
					if(item.getAnchor() == null ||
					   item.getHref() == null ||
					   calacChars(item.getAnchor(), 0, item.getAnchor().length()) <= 6) {
						result = false;
						break;
					} else {
						if(! StringUtils.similarityUrl(item.href, thisUrl)) {
							result = false;
							break;
						}
					}
				}
				
				if(result) {
					// Cuts the HTML at the start of the run's first link, dropping the run and
					// everything after it.
					return html.substring(0, keys[list.get(index).get(0)]);
				}
			}
		}
		
		return segment.getHtmlSegment();
	}
	
	/**
	 * Offsets of one matched link in the segment HTML; end is just past its closing tag.
	 */
	private static class LinkedItem {
		private int start;
		private int end;
		private String href;
		private String anchor;
		
		public LinkedItem(int start, int end, String href, String anchor) {
			this.start = start;
			this.end = end;
			this.href = href;
			this.anchor = anchor;
		}
		
		public int getEnd() {
			return end;
		}
		public String getHref() {
			return href;
		}
		public String getAnchor() {
			return anchor;
		}
	}
	
	/**
	 * Weighs the text from start + 1 to end with tags removed: each Chinese character counts 1,
	 * any other non-whitespace 0.4; e.g. a 20-letter Latin anchor measured from 0 counts 19
	 * letters, giving 7.6.
	 */
	private static double calacChars(String html, int start, int end) {
		if(start >= end) {
			return 0;
		}
		
		double count = 0;
		String s = html.substring(start + 1, end);
		s = s.replaceAll("<\\s*/?[^>]*/?>", "");
		
		for(int i = 0; i < s.length(); i++) {
			if(! StringUtils.isWhitespaceQuick(s.charAt(i))) {
				if(ChnConstant.isChineseChar(s.charAt(i))) {
					count += 1;
				} else {
					count += 0.4;
				}
			}
		}
		
		return count;
	}
	

	protected boolean MainTextCheck(TextSegment segment){
		if((segment.getSegmentType() == SegmentType.NORMAL_TEXT ||
				segment.getSegmentType() == SegmentType.LINK_TEXT) &&
				!segment.isCopyright() && !segment.isNavigation() &&
				!segment.isSourceSegment()) {
			return  true;
		}
		return false;
	}
	
	public boolean isMainText(TextSegment segment){
			if(!MainTextCheck(segment))
				return false;

			// Passes when an image-bearing segment has no more links than 1.2 times its images,
			// truncated; e.g. 5 images allow 6 links.
			boolean check=
				segment.getHasRealImage()==1&&segment.getLinks().size()<=(int)(1.2*segment.getNumOfImages());
			if (!check){
				if (segment.getHasRealImage()==2&&segment.getNumOfNonWhitespaceChars()==0){
					check=true;
				}else if (segment.getHasRealImage()!=-1){
					// Short segments with images count img tags whose src has neither .png nor
					// .gif; one such image with one link passes, as do such images numbering at
					// least 0.75 of the links.
					if (segment.getNumOfNonWhitespaceChars()<50&&segment.getNumOfImages()>0){
						int imageNum=0;
						for(TextSegment.ElementInfo ei:segment.getElementInfos()){
							// element code 50 is the image tag
							if (ei.getCode()==50){
								String src=ei.getAttributes().getProperty("src");
								if (src!=null){
									src=src.toLowerCase();
									if (src.indexOf(".png")==-1&&src.indexOf(".gif")==-1)
									imageNum++;
								}
							}
						}
						
						if (imageNum>0){
							if (imageNum==1&&segment.getLinks().size()==1)
								check=true;
							else if (imageNum>=0.75*segment.getLinks().size()){
								check=true;
							}
						}
					}
				}
			}
			
			// Fallback: a NORMAL_TEXT plain-text segment of 40 or more visible characters passes
			// only if its link count differs from its image count, is at most 2 above it, and its
			// anchors total at most 10 characters.
			if (!check){
				check = segment.getSegmentType()==SegmentType.NORMAL_TEXT&&segment.getGuessType()==TextSegment.TEXT_SEGMENT&&
				segment.getNumOfNonWhitespaceChars()>=40&&!segment.isCopyright();
				if(check){
					check=false;
					if (segment.getLinks().size()!=segment.getNumOfImages()&&segment.getLinks().size()<=segment.getNumOfImages()+2){
						int len=0;
						for(ParsedLink pl:segment.getLinks())
							len+=pl.getAnchorLength();
						if (len<=10) check=true;
					}
				}
			}
		return check;
	}

	
	/**
	 * Prints the first LINK_PATTERN match in a sample string; the lazy anchor group stops at the
	 * first closing tag, so only the first link is printed.
	 */
	public static void main(String[] args) {
		String html = "<a href='http'><img src='http://a'/></a>hello<a href='http'><img src='http://a'/></a>hello";
		Matcher m = LINK_PATTERN.matcher(html);
		if(m.find()) {
			System.out.println(m.group());
		}
	}

}
