/*
 * Builds the general analyzer's chain again from scratch, in a fixed order, and swaps in the
 * enhanced main-text and content analyzers. The list from the superclass is cleared first, so only
 * the analyzers added here stay registered. The forum, individual-information and news-special
 * analyzers are added only when their initialize() returns true. EnhancedContentAnalyzer is added
 * last. The subject and summary analyzers come earlier; its backward walk stops at segments typed
 * SUBJECT or SUMMARY_TEXT.
 */
package toolbox.ps.html.analyzers;

public class EnhancedGeneralAnalyzer extends GeneralAnalyzer {

	public EnhancedGeneralAnalyzer() {
		analyzer.clear();
		analyzer.addAnalyzer(new LanguageAnalyzer());
		ForumAnalyzer forumAnalyzer = new ForumAnalyzer();
        if (forumAnalyzer.initialize()) {
        	analyzer.addAnalyzer(forumAnalyzer);
        }        
        IndividualInformationAnalyzer individualInformationAnalyzer = new IndividualInformationAnalyzer();
        if (individualInformationAnalyzer.initialize()) {
        	analyzer.addAnalyzer(individualInformationAnalyzer);
        }        	
		NewsSpecialAnalyzer newsSpecialAnalyzer = new NewsSpecialAnalyzer();
        if (newsSpecialAnalyzer.initialize()) {
			analyzer.addAnalyzer(newsSpecialAnalyzer);
		}
		
		analyzer.addAnalyzer(new AdvAnalyzer());
		analyzer.addAnalyzer(new SpamLinkAnalyzer());
		analyzer.addAnalyzer(new EnhancedMainTextAnalyzer());
		analyzer.addAnalyzer(new CopyrightInfoAnalyzer());
		analyzer.addAnalyzer(new SubjectAnalyzer());
		analyzer.addAnalyzer(new NavigateInfoAnalyzer());
		analyzer.addAnalyzer(new LinkTextAnalyzer());
		analyzer.addAnalyzer(new BreadLineAnalyzer());
		analyzer.addAnalyzer(new BbsAnalyzer());
		analyzer.addAnalyzer(new PageNumberIndexAnalyzer());
		analyzer.addAnalyzer(new CommentSegmentAnalyzer());
		analyzer.addAnalyzer(new VideoPageAnalyzer());
		analyzer.addAnalyzer(new SourceAnalyzer());
		analyzer.addAnalyzer(new SummaryAnalyzer());
		analyzer.addAnalyzer(new EnhancedContentAnalyzer()); 
	}

}
