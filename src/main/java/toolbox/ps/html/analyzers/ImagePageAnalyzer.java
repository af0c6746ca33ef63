package toolbox.ps.html.analyzers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.TextSegment;

/**
 * This Analyzer detect whether the page is an image page. 
 * 
 *
 */

public class ImagePageAnalyzer implements IAnalyzer {
	
	/* Image size pattern */
	private static final Pattern RE_IMAGE_SIZE;
	/* decorative image pattern, matched against src and alt */
	private static final Pattern RE_IMAGE_FEATURE;
	/* PIC title pattern */
	private static final Pattern RE_TITLE_FEATURE;

	
	/* PIX threhold */
	// images with a smaller pixel product are not counted
	private static final int LOW_PIXS_THRESHOLD = 5000;
	// the minimum pixel product of larger image
	private static final int HIGH_PIXS_THRESHOLD = 100000;
	
	/* Pic # threhold */
	// to gather evidence of judeging a page is image page or not
	private static final int BASE_PIC_NUM_THRESHOLD = 2;
	private static final int PRO_PIC_NUM_THRESHOLD = 6;

	
	static {
	    // Finds a size such as "300x400" in src; the first number is taken as height and the
	    // second as width, giving 120000 pixels here.
	    RE_IMAGE_SIZE = Pattern.compile("\\d+x\\d+");
	    // Matched case-insensitively against src followed by alt, so a keyword in either one drops
	    // the image.
	    RE_IMAGE_FEATURE = Pattern.compile("logo|icon|size=small|gif|theme|background|rss|author|uid|消息", Pattern.CASE_INSENSITIVE);
	    // Any one title keyword lowers the kept-image count needed from PRO to BASE.
	    RE_TITLE_FEATURE = Pattern.compile("配图|照片|摄影|贴图|组图|\\(图\\)|（图）|多图|大图");
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String,Object> references)
	{
		String title = parseInfo.getTitle();
		//get the image map
		HashSet<HashMap<String,String>> images = new HashSet<HashMap<String,String>>();
        for (TextSegment ts : parseInfo.getTextSegments())
        {
            for (TextSegment.ElementInfo ei : ts.getElementInfos())
            {
                // 50 is the code of the img element
                if (ei.getCode() == 50)
                {
                    Properties p = ei.getAttributes();
                    HashMap<String,String> map = new HashMap<String,String>(4);
                    // Keys are lower-cased so the "src", "alt", "height" and "width" lookups below
                    // work whatever case the markup uses.
                    for (Map.Entry<Object,Object> entry : p.entrySet()) {
                        map.put(((String)entry.getKey()).toLowerCase(), (String)entry.getValue());
                    }
                    images.add(map);
                }
            }
        }

		int numOfImages = images.size();
		Matcher matcher;

		matcher = RE_TITLE_FEATURE.matcher(title);
		boolean textFeature = false;
		if (matcher.find()) {
	        textFeature = true;
	    }

		// One flag per distinct image, indexed by count in set iteration order; the flags are only
		// totalled, so that order does not matter.
		boolean keep[] = new boolean[numOfImages];
        for (int i = 0; i < numOfImages; i++) {
             keep[i] = true;
        }
		int count = 0;
		// after this period, we can get ensure how many piture in a page
		for (HashMap<String,String> image : images){
		    @SuppressWarnings("unused")
            int height;
		    @SuppressWarnings("unused")
            int width;
			int imageSize = 0;
			String imageStr = "";
			//judge by the src attribute
			if (image.containsKey("src")){
				String src = image.get("src");
				imageStr += src;
				matcher = RE_IMAGE_SIZE.matcher(src);
		        if (matcher.find()) {
                    String[] sizes = matcher.group().split("x");
                    // Digit runs too long for an int throw here; the size then becomes 0 and the
                    // image is not judged by size.
                    try{
                        height = Integer.parseInt(sizes[0]);
                        width = Integer.parseInt(sizes[1]);
                    } catch (NumberFormatException e){
                        height = 0;
                        width = 0;
                    }
                    // Only the first size match in src is used.
                    imageSize = height*width;
		        }
		    }
            // judge by the two attributes
			if (image.containsKey("height") && image.containsKey("width")){
		        // keep only the digits of the attribute values
			    height = this.getNumFromString(image.get("height"));
			    width = this.getNumFromString(image.get("width"));
	            imageSize = height * width;
			}
			// judge by the image size
			if (imageSize !=0){
				if (imageSize < LOW_PIXS_THRESHOLD) {
				    keep[count] = false;
				}
				// a single large image makes this page an image page
				if (imageSize > HIGH_PIXS_THRESHOLD)
				{
					// refine scope
					parseInfo.setImagePage();
					// Returns at once; the remaining images are not examined.
					return;
				}
			}
			//judge by the src and alt attribute
			if (image.containsKey("alt")){
				imageStr += image.get("alt");
			}
			matcher = RE_IMAGE_FEATURE.matcher(imageStr);
			if (matcher.find()) {
                keep[count] = false;
            }
			// get the src attribute
			if (image.containsKey("src")){
				String imageSrc = image.get("src");
				// A relative src (not starting with "http") or a .gif image is not counted.
				if (!imageSrc.startsWith("http") || imageSrc.endsWith(".gif")) {
	                keep[count] = false;
                }
			}
			count++;
		}

		int numOfTrueImages = 0;
		for (int i = 0; i < numOfImages; i++) {
		    if (keep[i] == true) {
		        numOfTrueImages += 1;
		    }
		}

		// if # of image > BASE and it is a image page, or
		// if # of image > PRO, refine scope
		if ((numOfTrueImages >= BASE_PIC_NUM_THRESHOLD && textFeature)
				|| numOfTrueImages >= PRO_PIC_NUM_THRESHOLD)
		{
			parseInfo.setImagePage();
			return;
		}
        
		return;	
	}

	// get number from the dirty image parameter string, not Non-digit
	private int getNumFromString(String raw_content)
	{
		// Joins the digits before any decimal point into one number, so "100px" gives 100 and
		// "1.5" gives 1; an empty or digit-free string gives 0.
		int result = 0;
		int length = raw_content.length();
		for (int i = 0; i < length; i++)
		{
			char ch = raw_content.charAt(i);
			if (Character.isDigit(ch))
			{
				result = result * 10 + (ch-'0');
			}
			else if (ch == '.')
			{
				break;
			}
		}
		return result;
	}

}
