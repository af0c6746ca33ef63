/*
 * Classifies a page as a normal, navigation or theme page from character, link and image counts
 * over its text segments, and stores the result on the parse info. guessPageType sums
 * non-whitespace, anchor, main-text, link and image counts and tracks the two largest eligible
 * text segments. It then runs a fixed sequence of threshold tests that loosen in stages; the first
 * test that holds decides the type, and NORMAL_PAGE is the fallback.
 */
package toolbox.ps.html.analyzers;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class PageTypeAnalyzer implements IAnalyzer
{

    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references)
    {
        parseInfo.setPageType(guessPageType(parseInfo));   
    }

    /**
     * Base length in characters; the tests use fractions and multiples of it (50, 75, 150, 300).
     */
    private int TextLengthLimit = 150;

    private PageType guessPageType(HtmlParseInfo parseInfo)
    {        
        int totalNumOfNonWhitespaceChars = 0;
        int totalNumOfMainTextChars = 0;
        int totalNumOfAnchorChars = 0;
        int totalNumOfLinks = 0;
        int firstNumOfTextChars = 0;
        int secondNumOfTextChars = 0;
        // The image count starts from the images found in CSS and adds the images of each counted
        // segment.
        int totalImages = parseInfo.getNumOfImagesInCSS();

        SegmentType firstType = SegmentType.NORMAL_TEXT;
        SegmentType secondType = SegmentType.NORMAL_TEXT;

        for (TextSegment segment : parseInfo.getTextSegments())
        {
            if (segment.SegmentTypeUseful())
            {
                // Link segments with at least 5 links averaging under 3 anchor characters each are
                // left out of the totals; for example, 10 links with 25 anchor characters are
                // skipped.
                if (segment.getSegmentType() == SegmentType.LINK_TEXT
                        && (segment.getNumOfAnchorChars() * 2 < 6 * segment.getLinks().size() && segment.getLinks().size() >= 5)) {
                    continue;
                }
                // Text segments with more links than images and at least 75 letters have 70% of
                // their characters added as anchor text, on top of their own anchor characters.
                if (segment.getSegmentType() == SegmentType.NORMAL_TEXT && segment.getLinks().size() - segment.getNumOfImages() > 0 && segment.getNumOfLetterChars() >= TextLengthLimit / 2)
                {
                    totalNumOfAnchorChars += segment.getNumOfNonWhitespaceChars() * 70 / 100;
                }
                totalNumOfNonWhitespaceChars += segment.getNumOfNonWhitespaceChars();
                // Anchor characters are capped at the segment's non-whitespace count; the excess
                // is added back for segments that have images or no text and fewer than 100 anchor
                // characters.
                totalNumOfAnchorChars += Math.min(segment.getNumOfNonWhitespaceChars(), segment.getNumOfAnchorChars());
                if ((segment.getNumOfImages() > 0 || segment.getNumOfNonWhitespaceChars() == 0) && segment.getNumOfAnchorChars() < 100)
                {
                    totalNumOfAnchorChars += segment.getNumOfAnchorChars()
                            - Math.min(segment.getNumOfNonWhitespaceChars(), segment.getNumOfAnchorChars());
                }
                totalNumOfLinks += segment.getLinks().size();
                totalImages += segment.getNumOfImages();
            }

            // Main-text characters are counted for every MAIN_TEXT segment, whether or not
            // SegmentTypeUseful holds.
            if (segment.getSegmentType() == SegmentType.MAIN_TEXT)
            {
                totalNumOfMainTextChars += segment.getNumOfNonWhitespaceChars();
            }

            // A segment without non-whitespace characters is sized by its anchor characters
            // instead.
            int numChars = segment.getNumOfNonWhitespaceChars();
            if (segment.getNumOfNonWhitespaceChars() == 0)
            {
                numChars = segment.getNumOfAnchorChars();
            }
            // Only link, main and normal text segments compete for the top two, leaving out the
            // two kinds singled out above; usefulness is not checked here.
            if ((segment.getSegmentType() == SegmentType.LINK_TEXT || segment.getSegmentType() == SegmentType.MAIN_TEXT || segment.getSegmentType() == SegmentType.NORMAL_TEXT)
                    && !((segment.getSegmentType() == SegmentType.LINK_TEXT && segment.getNumOfAnchorChars() * 2 < 6 * segment.getLinks().size() && segment.getLinks().size() >= 5) || (segment
                            .getSegmentType() == SegmentType.NORMAL_TEXT
                            && segment.getLinks().size() - segment.getNumOfImages() > 0 && segment.getNumOfLetterChars() >= TextLengthLimit / 2)))
            {
                // keep the two largest segments and their types
                if (numChars > firstNumOfTextChars)
                {
                    secondNumOfTextChars = firstNumOfTextChars;
                    firstNumOfTextChars = numChars;
                    secondType = firstType;
                    firstType = segment.getSegmentType();
                }
                else
                {
                    // A segment equal in size to the current largest does not displace it, but it
                    // may become the second.
                    if (numChars > secondNumOfTextChars)
                    {
                        secondNumOfTextChars = numChars;
                        secondType = segment.getSegmentType();
                    }
                }

            }
        }

        // 0 return
        if (totalImages <= 150 && totalImages * 5 >= totalNumOfNonWhitespaceChars)
        {
            // A page with at most 150 images and no more than 5 characters per image is normal;
            // for example, 10 images and 50 characters.
            return PageType.NORMAL_PAGE;
        }
        // Links dominate when anchor text plus two characters per link reaches 90% of all text.
        if (totalNumOfAnchorChars + totalNumOfLinks * 2 >= totalNumOfNonWhitespaceChars * 0.9)
        {
            return PageType.NAVIGATE_PAGE;
        }
        if (totalNumOfNonWhitespaceChars <= TextLengthLimit / 3)
        {
            return PageType.NORMAL_PAGE;
        }
        // One segment dominates when the second is at most 30% of it (integer division) and it has
        // at least 300 characters: 400 and 120 qualify, 400 and 121 do not. Its type then decides
        // between navigation and theme.
        if (firstNumOfTextChars * 3 / 10 >= secondNumOfTextChars && firstNumOfTextChars >= TextLengthLimit * 2)
        {
            if (firstType == SegmentType.LINK_TEXT)
            {
                return PageType.NAVIGATE_PAGE;
            }
            else
            {
                return PageType.THEME_PAGE;
            }
        }
        // 1 return
        if (totalNumOfAnchorChars * 1.2 + totalNumOfLinks * 2 >= totalNumOfNonWhitespaceChars * 0.9)
        {
            // From here the tests repeat in looser forms: anchor text weighted by 1.2 (later,
            // links weighted by 5 against 80%), 12 and then 20 characters per image, and at most
            // 150 and then 300 total characters.
            return PageType.NAVIGATE_PAGE;
        }
        if (totalImages * 12 >= totalNumOfNonWhitespaceChars)
        {
            return PageType.NORMAL_PAGE;
        }
        if (totalNumOfNonWhitespaceChars <= TextLengthLimit)
        {
            return PageType.NORMAL_PAGE;
        }
        // A theme page here needs main text at 60% of all text, with main plus anchor text
        // covering the whole count; the later stage lowers these to 30% and 80%.
        if (totalNumOfMainTextChars >= totalNumOfNonWhitespaceChars * 0.6 && totalNumOfAnchorChars + totalNumOfMainTextChars >= totalNumOfNonWhitespaceChars)
        {
            return PageType.THEME_PAGE;
        }

        // 2 return
        if (firstNumOfTextChars / 2 >= secondNumOfTextChars)
        {
            // Second dominance test: the largest segment is at least twice the second.
            if (firstType == SegmentType.LINK_TEXT)
            {
                return PageType.NAVIGATE_PAGE;
            }
            else
            {
                return PageType.THEME_PAGE;
            }
        }
        if (totalNumOfAnchorChars + totalNumOfLinks * 5 >= totalNumOfNonWhitespaceChars * 0.8)
        {
            return PageType.NAVIGATE_PAGE;
        }

        if (totalImages * 20 >= totalNumOfNonWhitespaceChars)
        {
            return PageType.NORMAL_PAGE;
        }
        if (totalNumOfNonWhitespaceChars <= TextLengthLimit * 2)
        {
            return PageType.NORMAL_PAGE;
        }
        if (totalNumOfMainTextChars >= totalNumOfNonWhitespaceChars * 0.3 && totalNumOfAnchorChars + totalNumOfMainTextChars >= totalNumOfNonWhitespaceChars * 0.8)
        {
            return PageType.THEME_PAGE;
        }

        // 3 return
        if ((firstType == secondType && firstNumOfTextChars >= TextLengthLimit) || firstNumOfTextChars * 7 / 10 >= secondNumOfTextChars)
        {
            // Last test: the top two segments share a type and the largest has at least 150
            // characters, or the second is at most 70% of the largest.
            if (firstType == SegmentType.LINK_TEXT)
            {
                return PageType.NAVIGATE_PAGE;
            }
            else
            {
                return PageType.THEME_PAGE;
            }
        }

        // A page that passes none of the tests above is treated as normal.
        return PageType.NORMAL_PAGE;
    }
}
