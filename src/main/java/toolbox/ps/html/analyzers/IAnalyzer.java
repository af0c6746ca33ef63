package toolbox.ps.html.analyzers;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;

/**
 * Classes to implement parsedInfo analysis service must implement this interface.
 */
public interface IAnalyzer {
    // The threshold value for an image to be detected as a big image
    int MIN_IMAGE_WIDTH = 300;
    /**
     * An image counts as big only when both sides reach 300; the area threshold 90000 below equals
     * 300 x 300.
     */
    int MIN_IMAGE_HEIGHT = 300;
    // The default threshold value of an area of high pixels to be considered
    // as an big icon or figure
    int HIGH_PIXS_THRESHOLD = 90000;

    /**
     * Classes to implement parsedInfo analysis service must implement this method.
     *
     * @param parseInfo: HtmlParseInfo, The parsedInfo to be analyzed.
     * @param attributes:   Map<String, Object>,
     *                      Additional information to be passed within the HtmlParser
     *                      for carrying out the analysis procedures.
     */
    void analyze(HtmlParseInfo parseInfo, Map<String, Object> attributes);
}
