package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

/**
 * This Analyzer will find a <b>MAIN_TEXT</b> form <b>TextSegment</b>
 * The <b>segmentType</b> of parseInfo will be set in this <b>analyze</b>
 * Be careful about reloading this method
 */
public class MainTextAnalyzer implements IAnalyzer{
    /**
     * Set to true when any segment of the page being analyzed becomes MAIN_TEXT.
     */
    protected boolean findMainText;

    public MainTextAnalyzer()
    {
        findMainText = false;
    }
    
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String,Object> references) {
        List<TextSegment> segments = parseInfo.getTextSegments();
        findMainText = false;
        for (TextSegment segment : segments)
        {
            // Needs 150 characters, or 85 if every link is an image link; non-image links are
            // allowed only from 200 characters.
            if (segment.getSegmentType() == SegmentType.NORMAL_TEXT
                    && segment.getGuessType()==TextSegment.TEXT_SEGMENT	//of course, text type must be plain text (guess type 0) first 
                    &&
                    (segment.getNumOfNonWhitespaceChars() >= 150
                            || segment.getNumOfNonWhitespaceChars() >= 85 && segment.getLinks().size() == segment.getNumOfImages())
                    && !segment.isCopyright()
                    &&
                    ((segment.getLinks().size() - segment.getNumOfImages() == 0) || segment.getNumOfNonWhitespaceChars() >= 200))
            {
                segment.setSegmentType(SegmentType.MAIN_TEXT);
                findMainText = true;
                // Each image adds characters to the count; e.g. 6 images add 6*40 = 240, and 20 or
                // more add nothing.
                int PictureWeight = 100;
                if (segment.getNumOfImages() >= 5)
                {
                    PictureWeight = 40;
                }
                if (segment.getNumOfImages() >= 8)
                {
                    PictureWeight = 20;
                }
                if (segment.getNumOfImages() >= 14)
                {
                    PictureWeight = 10;
                }
                if (segment.getNumOfImages() >= 20)
                {
                    PictureWeight = 0;
                }
                segment.addNumOfNonWhitespaceChars(segment.getNumOfImages() * PictureWeight);
            }
        }
    }
}
