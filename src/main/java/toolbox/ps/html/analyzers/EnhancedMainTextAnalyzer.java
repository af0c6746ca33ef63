/*
 * Adds a fallback for pages where the base main-text analysis found nothing. It collects every
 * element with code 50 on the page and filters it by size, using an area threshold of 70000 with
 * .gif and .png URLs left out. If any image survives, the page becomes a PHOTO layout. The
 * surviving images are stored on the parse info, and each of their segments is marked MAIN_TEXT.
 */
package toolbox.ps.html.analyzers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.LayoutType;
import toolbox.ps.html.commons.PageImageInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class EnhancedMainTextAnalyzer extends MainTextAnalyzer{
	
	@Override
	public void analyze(HtmlParseInfo parseInfo,
			Map<String, Object> references) {
		
		super.analyze(parseInfo, references);
		// The flag is set by the superclass. When main text was found, nothing here runs.
		if (findMainText) {
			return;
		}
		
		List<TextSegment> segments = parseInfo.getTextSegments();
        
        List<PageImageInfo> pageImageInfos = new LinkedList<PageImageInfo>();
                
        // find image
        for (int i = 0; i < segments.size(); i++) 
        {
            TextSegment segment = segments.get(i);
            if (segment.getNumOfImages() != 0) {
                for (TextSegment.ElementInfo ei : segment.getElementInfos()) {
                    if (ei.getCode() == 50) {
                        pageImageInfos.add(new PageImageInfo(ei, i));
                    }
                }
            }
        }
        // Passing false for checkAll skips .gif and .png URLs. With the 70000 threshold, an image
        // of 350x200 passes by area even if it is below one of the width or height minimums.
        EnhancedPageImageAnalyzer.checkImages(parseInfo, pageImageInfos, MIN_IMAGE_WIDTH, MIN_IMAGE_HEIGHT, 70000, false);
        // checkImages removes the images that fail from the same list, so an empty list here means
        // no image on the page qualified.
        if(pageImageInfos == null || pageImageInfos.size()<1)
        {
            return ;
        }
            
        parseInfo.setLayoutType(LayoutType.PHOTO);
        parseInfo.setPageImageInfos(pageImageInfos);
        for (PageImageInfo pageImageInfo : pageImageInfos) {
        	segments.get(pageImageInfo.getSegmentIndex()).setSegmentType(SegmentType.MAIN_TEXT);
        }
	}
}
