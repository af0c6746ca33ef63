/*
 * Builds a fixed chain of page analyzers inside one CompositeAnalyzer and runs each parsed page
 * through it. Before the chain runs, every text segment has each occurrence of a two-character
 * marker removed in place. The forum, individual-information and news-special analyzers join the
 * chain only when their initialize() returns true; the others are always added.
 */
package toolbox.ps.html.analyzers;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.TextSegment;

/**
 * The class scheduling all the analysis steps.
 */
public class GeneralAnalyzer implements IAnalyzer {
    // Steps of the analysis process.
    protected CompositeAnalyzer analyzer;

    public GeneralAnalyzer() {
        analyzer = new CompositeAnalyzer();

        analyzer.clear();
        analyzer.addAnalyzer(new LanguageAnalyzer());

        ForumAnalyzer forumAnalyzer = new ForumAnalyzer();
        // ForumAnalyzer.initialize() returns false if its pattern file cannot be parsed or a
        // searcher fails to compile; the analyzer is then left out, so no page is tagged as blog
        // or bbs, while later analyzers are still added.
        if (forumAnalyzer.initialize()) {
            analyzer.addAnalyzer(forumAnalyzer);
        }

        IndividualInformationAnalyzer individualInformationAnalyzer =
                new IndividualInformationAnalyzer();
        if (individualInformationAnalyzer.initialize()) {
            analyzer.addAnalyzer(individualInformationAnalyzer);
        }

        NewsSpecialAnalyzer newsSpecialAnalyzer =
                new NewsSpecialAnalyzer();
        if (newsSpecialAnalyzer.initialize()) {
            analyzer.addAnalyzer(newsSpecialAnalyzer);
        }

        analyzer.addAnalyzer(new AdvAnalyzer());
        analyzer.addAnalyzer(new SpamLinkAnalyzer());
        analyzer.addAnalyzer(new MainTextAnalyzer());
        analyzer.addAnalyzer(new CopyrightInfoAnalyzer());
        analyzer.addAnalyzer(new SubjectAnalyzer());
        analyzer.addAnalyzer(new NavigateInfoAnalyzer());
        analyzer.addAnalyzer(new LinkTextAnalyzer());
        analyzer.addAnalyzer(new BreadLineAnalyzer());
        analyzer.addAnalyzer(new BbsAnalyzer());
        analyzer.addAnalyzer(new PageNumberIndexAnalyzer());
        analyzer.addAnalyzer(new CommentSegmentAnalyzer());
        analyzer.addAnalyzer(new VideoPageAnalyzer());
        analyzer.addAnalyzer(new PageImageAnalyzer());
        analyzer.addAnalyzer(new SourceAnalyzer());
        analyzer.addAnalyzer(new SummaryAnalyzer());
        analyzer.addAnalyzer(new ContentAnalyzer());
    }

    /**
     * Calls the analyze method of the CompositeAnalyzer to provide
     * parsedInfo analysis service.
     *
     * @param parseInfo:  HtmlParseInfo, The parsedInfo to be analyzed.
     * @param attributes: Map<String, Object>,
     *                    Additional information to be passed within the HtmlParser
     *                    for carrying out the analysis procedures.
     */
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> attributes) {
        // Any exception from marker removal or from an analyzer is printed and swallowed, so this
        // method never throws; the page is then left with whatever changes were made before the
        // failure.
        try {
            for (TextSegment segment : parseInfo.getTextSegments()) {
                escapeSpecialTag(segment);
            }
            analyzer.analyze(parseInfo, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void escapeSpecialTag(TextSegment segment) {
        StringBuilder textBuffer = segment.getTextBuffer();

        // The search restarts from index 0 after each removal, which also catches a marker formed
        // by removal: first char, marker, second char becomes a new marker and is removed on the
        // next pass.
        while (true) {
            int index = textBuffer.indexOf("\u9a6b\u7228");
            if (index < 0) {
                return;
            }

            // The marker is exactly two chars, so this deletes just it and shortens the buffer by
            // 2.
            textBuffer.replace(index, index + 2, "");
        }
    }
}
