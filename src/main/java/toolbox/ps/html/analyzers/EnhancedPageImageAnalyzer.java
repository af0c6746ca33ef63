/*
 * Decides which candidate images on a page are real content images, and records the URL that
 * actually holds each one. Declared width and height attributes are checked first. Undecided
 * images then have their src and other src-like attributes gathered into a map from URL to the
 * images using it. The size of each URL is fetched in one batch through WebImageMetaExtractor, and
 * images that pass are marked real. Images still not real are removed from the caller's list. A
 * real image whose URL was found outside src gets that URL written into src, and its img tag in
 * the segment HTML is rebuilt.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageImageInfo;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.ParseUtil;
import toolbox.ps.utils.imageExtractor.ImageInfo;
import toolbox.ps.utils.imageExtractor.ImageMetadata;
import toolbox.ps.utils.imageExtractor.WebImageMetaExtractor;

public class EnhancedPageImageAnalyzer extends PageImageAnalyzer{

    @Override
	public void analyze(HtmlParseInfo parseInfo,
			Map<String, Object> references) {
    	super.analyze(parseInfo, references);
    	
    	// Page images already found by the superclass are kept. Only when there are none are the
    	// "may" candidates filtered and stored in their place.
    	if (parseInfo.getPageImageInfos() != null && parseInfo.getPageImageInfos().size() != 0) { 
    		return ;
    	}
    	
    	List<PageImageInfo> pageImageInfos = parseInfo.getMayPageImageInfos();
    	checkImages(parseInfo, pageImageInfos);
        parseInfo.setPageImageInfos(pageImageInfos);
	}
    
    /**
     * Uses the inherited default size limits, and checks every URL including .gif and .png.
     */
    public static void checkImages(HtmlParseInfo parseInfo, List<PageImageInfo> pageImageInfos) {
    	checkImages(parseInfo, pageImageInfos, MIN_IMAGE_WIDTH, MIN_IMAGE_HEIGHT, HIGH_PIXS_THRESHOLD, true);
    }
       
   
    /**
     * Changes its arguments in place: it removes items from pageImageInfos, sets flags and
     * attributes on their elements, and can rewrite segment HTML. An image passes if it meets both
     * minimums, or if its width times its height reaches the threshold.
     */
    public static void checkImages(HtmlParseInfo parseInfo, List<PageImageInfo> pageImageInfos,
    		int minWidth, int minHeight, int threshold, boolean checkAll) {
        if (pageImageInfos == null || pageImageInfos.size() == 0) {
            return;
        }
        
        String thisUrl = StringUtils.trimToEmpty(parseInfo.getUrl().toExternalForm());
        Map<String, List<PageImageItem>> map = new HashMap<String, List<PageImageItem>>();
        for (PageImageInfo pageImageInfo : pageImageInfos) {
        	TextSegment.ElementInfo ei = pageImageInfo.getImage();
            // An element already marked real, for example by an earlier call, is left as it is. It
            // is not fetched again.
            if (ei.isRealImage()) {
            	// 已经判定过的跳过
            	continue;
            }
            
            Properties p = ei.getAttributes();
            // The declared size decides this when both attributes are present. Example with
            // threshold 70000: a declared 400x150 (60000) is rejected if 150 is under minHeight,
            // while 400x200 (80000) passes whatever the minimums are.
            if (p.containsKey("height") && p.containsKey("width")) {
        		int height = getNumFromString(p.getProperty("height"));
            	int width = getNumFromString(p.getProperty("width"));
        		if ((width < minWidth || height < minHeight) &&      			
        			width*height < threshold) {
        			ei.setRealImage(false);
        			continue;
        		} 
        		ei.setRealImage(true);
        	}
            
           
            
            for (Iterator<Entry<Object, Object>> it = p.entrySet().iterator(); it.hasNext();) {
                Entry<Object, Object> entry = it.next();
            	String attribute = ((String) entry.getKey()).toLowerCase();
                String value = (String) entry.getValue();

                // When the declared size has already made the image real, src is not fetched. Only
                // src-like attributes are still looked at below.
                if (attribute.equals("src")) {
                	if (ei.isRealImage()) {
                		continue;
                	}
                	// 获取到图片列表                    
                    try {
                        // 填写绝对地址
                        if (!value.startsWith("http")) {
                            // The absolute URL is written back into the attributes, so later steps
                            // and the rebuilt tag use it. If it cannot be made absolute, the value
                            // is left as it was.
                            value = ParseUtil.makeAbsolute(thisUrl, value);
                            p.setProperty(attribute, value);
                        }
                    } catch (Exception e) {
                    }                    
                    
                    if (StringUtils.isBlank(value)) {
                        continue;
                    }

                    // With checkAll off, .gif/.png (in any case) are skipped. The URL as written
                    // is the map key.
                    if (!checkAll) {
	                    String lowerValue = value.toLowerCase();
	
	                    if (lowerValue.endsWith(".gif") || lowerValue.endsWith(".png")) {
	                    	continue;
	                    }
                    }
                    
                    List<PageImageItem> list = map.get(value);
                    if (list == null) {
                    	list = new LinkedList<PageImageItem>();
                    	map.put(value, list);
                    }

                    list.add(new PageImageItem(pageImageInfo, attribute));
                } else {                    
                    if (attribute.indexOf("src") != -1 &&
                            value != null && value.toLowerCase().startsWith("http://")) 
                    {
                    	// For an image that is already real, such an attribute replaces the src
                    	// URL only when src is blank or ends in gif or png. Its URL is then taken
                    	// without a size check.
                    	if (ei.isRealImage()) {
                    		String srcUrl = StringUtils.trimToEmpty(p.getProperty("src")).toLowerCase();
                    		if (!StringUtils.isBlank(srcUrl) &&
                    			!srcUrl.endsWith("gif") && !srcUrl.endsWith("png")) {
                    			continue;
                    		}                    		
                    		pageImageInfo.setRealUrl(value);
                    		pageImageInfo.setSrcName(attribute);
                    		continue;
                    	}
                    	
                    	if (!checkAll) {
	                    	String lowerValue = value.toLowerCase();
	                    	if (lowerValue.endsWith(".gif") || lowerValue.endsWith(".png")) {
		                    	continue;
		                    }
                    	}
                    	
                    	List<PageImageItem> list = map.get(value);
                        if (list == null) {
                        	list = new LinkedList<PageImageItem>();
                        	map.put(value, list);
                        }
                        
                        list.add(new PageImageItem(pageImageInfo, attribute));           	
                    } 
                }
            }
        }
        // 检测图片大小
        if (!map.isEmpty()) {        
	        WebImageMetaExtractor extractor = new WebImageMetaExtractor();
	        List<String> imgUrls = new ArrayList<String>(map.size());
	        imgUrls.addAll(map.keySet());
	        
	        List<ImageInfo> imageInfos = extractor.extract(imgUrls);	
	        for (int i = 0; i < imageInfos.size(); i++) {
	        	ImageInfo imageInfo = imageInfos.get(i);
	        	ImageMetadata imageMetadata = imageInfo.getImageMetadata(); 
	        	if (imageMetadata != null) {
	        		System.out.println("url = " + imageInfo.getImgUrl() +
	        							" &w= " + imageMetadata.getWidth() + 
	        							" &h= " + imageMetadata.getHeight() + 
	        							" &s= " + imageMetadata.getWidth()*imageMetadata.getHeight());
	        		// Every image that uses a passing URL becomes real. A URL found in src always
	        		// sets the real URL. A URL from another attribute sets it only if nothing has
	        		// been set yet.
	        		if ((imageMetadata.getWidth() >= minWidth && imageMetadata.getHeight() >= minHeight) ||
	        			imageMetadata.getWidth()*imageMetadata.getHeight() >= threshold) {
	        			List<PageImageItem> list = map.get(imageInfo.getImgUrl()); 
	        			for (Iterator<PageImageItem> it = list.iterator(); it.hasNext();) {
	        				PageImageItem item = it.next();
	        				PageImageInfo pageImageInfo = item.pageImageInfo;
	        				pageImageInfo.getImage().setRealImage(true);
	        				if ("src".equals(item.attribute)) {
	        					pageImageInfo.setSrcName(item.attribute);
	                    		pageImageInfo.setRealUrl(imageInfo.getImgUrl());
	        				} else {
	        					if (StringUtils.isBlank(pageImageInfo.getSrcName())) {	        					
	                    			// 若还未设置真实图片地址，以当前地址设置
	                    			pageImageInfo.setSrcName(item.attribute);
	                    			pageImageInfo.setRealUrl(imageInfo.getImgUrl());
	        					}
	        				}
	        			}
	        		}
	        	} else {
	        		System.out.println("url = " + imageInfo.getImgUrl());
	        	}
	        }
        }
        // 设置真实图片
        List<TextSegment> segments = parseInfo.getTextSegments();
        // Stepping i back after a removal keeps the next element from being skipped.
        for (int i = 0; i < pageImageInfos.size(); i++) {
        	PageImageInfo pageImageInfo = pageImageInfos.get(i);
            if (!pageImageInfo.getImage().isRealImage()) {
            	// 非真实图片直接删除
            	pageImageInfos.remove(i);
            	i--;
            } else {
            	// Images whose real URL came from src, or that have no recorded source, keep their
            	// HTML unchanged.
            	if (StringUtils.isNotBlank(pageImageInfo.getSrcName()) && 
            			!"src".equals(pageImageInfo.getSrcName())) {
            		// 若已有真实图片但不在src属性中，替换之
            		TextSegment.ElementInfo image = pageImageInfo.getImage(); 
            		image.getAttributes().put("src", pageImageInfo.getRealUrl());
            		TextSegment segment = segments.get(pageImageInfo.getSegmentIndex());
            		// The image's place among the segment's images is its place among the
            		// segment's img tags; only that tag is rebuilt from this image's attributes.
            		int nth = 0;
            		for (TextSegment.ElementInfo other : segment.getElementInfos()) {
            			if (other == image) {
            				break;
            			}
            			if (other.getCode() == 50) {
            				nth++;
            			}
            		}
            		Pattern imgPattern = Pattern.compile("<img[^>]*/?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL); 
            		Matcher m = imgPattern.matcher(segment.getHtmlSegment());
            		boolean found = m.find();
            		// The tag is rebuilt only if the segment's HTML has at least nth+1 img tags.
            		// Otherwise the HTML stays as it is.
            		for (int k = 0; found && k < nth; k++) {
            			found = m.find();
            		}
            		if (found) {
            			String html = segment.getHtmlSegment();
            			segment.setHtmlSegment(html.substring(0, m.start()) + makeImgTag(image.getAttributes()) + html.substring(m.end()));
                    }
            	}	
            }
        }
    }
    
    /**
     * Writes only the attributes listed in TextSegment.keepAttribute, in that list's order, and
     * skips keys that have no value. A null Properties gives a bare "<img/>".
     */
    private static String makeImgTag(Properties attributes) {
        StringBuilder builder = new StringBuilder(256);
        builder.append("<img");

        if(attributes != null) {
			for (String key : TextSegment.keepAttribute) {
				String val = attributes.getProperty(key);
				if (val != null) {
					builder.append(" ").append(key).append("=\"").append(val).append("\"");
				}
			}
		}

        builder.append("/>");

        return builder.toString();
    }
    
    /**
     * Pairs an image with the attribute its URL came from. The choice between "src" and other
     * attributes can then be made after the sizes are known.
     */
    public static class PageImageItem {
    	private PageImageInfo pageImageInfo;
    	private String attribute;
    	
    	public PageImageItem(PageImageInfo pageImageInfo, String attribute) {
    		this.pageImageInfo = pageImageInfo;
    		this.attribute = attribute;
    	}
    }

}
