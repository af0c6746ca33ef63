/*
 * Keeps one filter per AbstractFilterManager in a static map guarded by a class-level lock, so
 * every getInstance call with an equal manager gets the same instance. A link is accepted only if
 * both the parser filter and the template filter accept it. The template filter is not consulted
 * once the parser filter rejects.
 */
package toolbox.ps.html.dumpers;

import java.util.HashMap;
import java.util.Map;

import toolbox.filter.AbstractFilterManager;

public class OutfoxLinkFilter implements ILinkFilter {
    /**
     * Entries are keyed by the manager's equals and hashCode, and no code here removes them.
     */
    private static Map<AbstractFilterManager, OutfoxLinkFilter> filters = new HashMap<AbstractFilterManager, OutfoxLinkFilter>();
    private static Object lock = OutfoxLinkFilter.class;

    private ParserLinkFilter parserLinkFilter;
    private TemplateLinkFilter templateLinkFilter;
    

    public static OutfoxLinkFilter getInstance(AbstractFilterManager filterManager) {
        synchronized (lock) {
            OutfoxLinkFilter filter = filters.get(filterManager);
            if (filter == null) {
                filter = new OutfoxLinkFilter(filterManager);
                filters.put(filterManager, filter);
            }
            return filter;
        }
    }


    private OutfoxLinkFilter(AbstractFilterManager filterManager) {
        parserLinkFilter = new ParserLinkFilter(filterManager);
        templateLinkFilter = new TemplateLinkFilter(filterManager);
    }
    
	
	public boolean acceptLink(String href, String anchor) {
		return parserLinkFilter.acceptLink(href, anchor) && templateLinkFilter.acceptLink(href, anchor);
	}
}
