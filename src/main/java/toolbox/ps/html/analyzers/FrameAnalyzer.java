package toolbox.ps.html.analyzers;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;

/**
 * Clears the frame follow url of a frame set page that already
 * contains a considerable amount of text.
 */
public class FrameAnalyzer implements IAnalyzer {

    @Override
    public void analyze(HtmlParseInfo parsedInfo, Map<String, Object> attributes) {
        // Only framesets with more than 500 non-whitespace characters drop the frame url; exactly
        // 500 keeps it.
        if (parsedInfo.isFrameSet()) {
            if (parsedInfo.getNumOfNonWhitespaceChars() > 500) {
                parsedInfo.setFrameFollowUrl(null);
            }
        }
    }
}
