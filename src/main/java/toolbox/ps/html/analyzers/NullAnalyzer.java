package toolbox.ps.html.analyzers;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;

/**
 * Do nothing in the analyzer.
 */
public class NullAnalyzer implements IAnalyzer {
    /** The only instance. */
    private static final NullAnalyzer THIS = new NullAnalyzer();

    /**
     * Get the instance of the null analyzer.
     */
    public static NullAnalyzer get() {
        return THIS;
    }

    /**
     * Leaves the page info and references untouched, so it can fill any place that needs an
     * analyzer.
     */
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
    }

}
