/*
 * Marks a page as stock-related when its title holds six consecutive ASCII digits and at least one
 * of the listed finance keywords. Such a page gets the STOCK_SCOPE scope type. If it was classed
 * as a navigation page, it is moved back to a normal page.
 */
package toolbox.ps.html.analyzers;

import java.util.Map;
import java.util.regex.Pattern;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ScopeType;

public class FinanceAnalyzer implements IAnalyzer {
	private static final Pattern[] financePatterns = {
        Pattern.compile("股票", Pattern.CASE_INSENSITIVE),
        Pattern.compile("行情", Pattern.CASE_INSENSITIVE),
        Pattern.compile("沪深", Pattern.CASE_INSENSITIVE),
        Pattern.compile("走势", Pattern.CASE_INSENSITIVE),
        Pattern.compile("基金", Pattern.CASE_INSENSITIVE),
        Pattern.compile("净值", Pattern.CASE_INSENSITIVE),
    };
	
	/**
	 * Only the ASCII digits '0' to '9' count. Full-width or other Unicode digits do not.
	 */
	private boolean isdigit(char c) {
		if (c <= '9' && c >= '0') {
			return true;
		}
		return false;
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo,
                        Map<java.lang.String,java.lang.Object> references)
	{	
		String title = parseInfo.getTitle();
		int i;
		// 标题中须含有连续6位数字
		for (i=5; i < title.length(); i++) {
			int j;
			for (j=0; j<6 && isdigit(title.charAt(i-j)) ; j++);
			if (j == 6) {
				break;
			}
		}
		// If the loop ran to the end without a break, no run of six digits exists, so the page is
		// not changed.
		if (i >= title.length()) {
			return;
		}
		// The first keyword that matches decides the result. Further patterns are not tested.
		for (Pattern p : financePatterns) {
			if (p.matcher(title).find()) {
				parseInfo.setScopeType(ScopeType.STOCK_SCOPE);
				if (parseInfo.getPageType() == PageType.NAVIGATE_PAGE) {
					parseInfo.setPageType(PageType.NORMAL_PAGE);
				}				
				break;
			}
		}
	}
}
