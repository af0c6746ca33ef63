/*
 * Accepts a link when the filter list named "filterList.parser.list" passes its href. The anchor
 * text is ignored.
 */
package toolbox.ps.html.dumpers;

import toolbox.filter.AbstractFilterManager;
import toolbox.filter.FilterList;

public class ParserLinkFilter implements ILinkFilter {
	
	private FilterList<String> parserFilterList;
	
	public ParserLinkFilter(AbstractFilterManager filterManager) {
	    parserFilterList = filterManager.getFilterList("filterList.parser.list");
	}
	
	public boolean acceptLink(String href, String anchor) {
		return parserFilterList.filter(href);
	}
}
