/*
 * Checks a link against three filter lists from the manager: the full URL, the host taken from it,
 * and the domain DomainUtils derives from that host. All three must pass, and they are checked in
 * that order with short-circuiting. The anchor text is ignored.
 */
package toolbox.ps.html.dumpers;

import toolbox.filter.AbstractFilterManager;
import toolbox.filter.FilterList;
import toolbox.misc.net.DomainUtils;
import toolbox.misc.net.UrlUtils;

public class TemplateLinkFilter implements ILinkFilter {
    
    private FilterList<String> urlFilterList;
    private FilterList<String> hostFilterList;
    private FilterList<String> domainFilterList;
    
    public TemplateLinkFilter(AbstractFilterManager filterManager) {
        urlFilterList = filterManager.getFilterList("filter.url.list");
        hostFilterList = filterManager.getFilterList("filter.host.list");
        domainFilterList = filterManager.getFilterList("filter.domain.list");
    }

    public boolean acceptLink(String href, String anchor) {
        // Host and domain are computed before any list is checked, even when the URL list alone
        // would reject the link.
        String host = UrlUtils.getHostFromUrl(href);
        String domain = DomainUtils.getDomain(host);
        
        return urlFilterList.filter(href) && hostFilterList.filter(host) && domainFilterList.filter(domain);
    }

}
