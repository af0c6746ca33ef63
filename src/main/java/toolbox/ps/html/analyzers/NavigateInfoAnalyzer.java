package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

/**
 * This Analyzer will find <b>NAVIGATION_TEXT</b> form <b>TextSegment</b>
 * The <b>segmentType</b> of parseInfo will be set in this <b>analyze</b>
 * Be careful about reloading this method
 * NAVIGATION_TEXT is like navigation info on taobao index page.
 */
public class NavigateInfoAnalyzer implements IAnalyzer
{
    /** maximum number of necessary navigation text chars */
    private static final int MAX_NAVIGATION_TEXT_LEN = 200;
	
    /**
     * Only check the leading short segments, and after that only those before SUBJECT.
     * Mark the first segment as NAVIGATION_TEXT if it's judged normal text segment and is
     * likely to be navigation text. Do the same to the whole consecutive segments before it.
     * Examine the segment right after the marked one, if it and all the following is judged
     * navigation text, mark them all as NAVIGATION_TEXT.
     */
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String,Object> references)
    {
        List<TextSegment> segments = parseInfo.getTextSegments();
        // find out the subject segment if any
        int subjectIndex = -1;
        for (int i = 0; i < segments.size(); i++)
        {
            TextSegment segment = segments.get(i);
            if (segment.getSegmentType() == SegmentType.SUBJECT)
            {
                subjectIndex = i;
                break;
            }
        }
        // This one running total covers both scans, so the 200-character cap applies to the whole
        // leading run.
        int numOfNonWhitespaceChars = 0;
        int firstNavigationSegment = -1;
        for (int i = 0; i < segments.size(); i++)
        {
            TextSegment segment = segments.get(i);
            numOfNonWhitespaceChars += segment.getNumOfNonWhitespaceChars();
            // Stops at a segment of 80 or more characters, or once the total passes 200; e.g. 50,
            // 60 and 100 stop at the third segment.
            if (numOfNonWhitespaceChars > MAX_NAVIGATION_TEXT_LEN
                    || segment.getNumOfNonWhitespaceChars() >= 80)
                break;
            if (segment.getSegmentType() == SegmentType.NORMAL_TEXT
                    && segment.isNavigation())
            {
                segment.setSegmentType(SegmentType.NAVIGATION_TEXT);
                firstNavigationSegment = i;
                break;
            }
        }
        if (firstNavigationSegment >= 0)
        {
            // The segments before it all passed the length checks above; only NORMAL_TEXT ones are
            // marked.
            for (int i = 0; i < firstNavigationSegment; i++)
            {
                final TextSegment segment = segments.get(i);
                if (segment.getSegmentType() == SegmentType.NORMAL_TEXT)
                {
                    segment.setSegmentType(SegmentType.NAVIGATION_TEXT);
                }
            }
            // The extension never reaches the SUBJECT segment or anything after it.
            int end = subjectIndex < 0 ? segments.size() : subjectIndex;
            for (int i = firstNavigationSegment + 1; i < end; i++)
            {
                TextSegment segment = segments.get(i);
                numOfNonWhitespaceChars += segment.getNumOfNonWhitespaceChars();
                if (numOfNonWhitespaceChars > MAX_NAVIGATION_TEXT_LEN)
                    break;
                // && binds tighter than ||: the segment has at most 2 characters, or it is guessed
                // link text with at most 60 letters.
                if (segment.getNumOfNonWhitespaceChars() <= 2 // not navigate text but not pollution
                        || segment.getGuessType() == TextSegment.LINK_SEGMENT // guessed as link text
                                // not navigation text but not so much to be takes as pollution
                                && segment.getNumOfLetterChars() <= 60)
                {
                    if (segment.getSegmentType() == SegmentType.NORMAL_TEXT)
                    {
                        segment.setSegmentType(SegmentType.NAVIGATION_TEXT);
                    }
                }
                else
                {
                    // The first segment that fails ends the extension.
                    break;
                }
            }
        }
    }
}
