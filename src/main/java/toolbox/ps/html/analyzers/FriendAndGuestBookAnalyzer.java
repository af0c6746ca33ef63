package toolbox.ps.html.analyzers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import toolbox.misc.net.UrlUtils;
import toolbox.ps.html.analyzers.FriendAndGuestBookDetector.FriendAndGuestBookPageType;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.html.commons.TextSegment;

/**
 * Detects and tags friend-link pages and guest book pages.
 */
public class FriendAndGuestBookAnalyzer implements IAnalyzer {
    // Detects whether a page is a friend-link page or a guest book page
    // and identifies its page type according to that
    private FriendAndGuestBookDetector detector = new FriendAndGuestBookDetector();
    // The distinct hosts of out links of the current page
    private Set<String> outHosts = new HashSet<String>();

    /**
     * Detects the page type of parsedInfo and analyzes the links of parsedInfo
     * according to the resulting type.
     *
     * @param parseInfo: HtmlParseInfo, The parsed info to be analyzed
     * @param attributes:   Map<String, Object>, Unused currently
     */
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> attributes) {
        // Only pages still in normal scope are examined; scopes set earlier are kept.
        if (parseInfo.getScopeType() != ScopeType.NORMAL_SCOPE) {
            return;
        }

        // The url is lowercased to meet the lowercase url terms; the title is passed unchanged.
        String url = parseInfo.getUrl().toString().toLowerCase();
        String title = parseInfo.getTitle();
        FriendAndGuestBookPageType type = detector.getPageType(url, title);
        // Normal pages need no further treatments
        if (type == FriendAndGuestBookPageType.NORMAL_PAGE) {
            return;
        }
        // Tags parsedInfo as guest book page or friend-link page
        if (type == FriendAndGuestBookPageType.GUESTBOOK_PAGE) {
            parseInfo.setScopeType(ScopeType.GUEST_BOOK_SCOPE);
        } else if (type == FriendAndGuestBookPageType.FRIENDLINK_PAGE) {
            parseInfo.setScopeType(ScopeType.FRIEND_LINK_SCOPE);
        } else {
            // Suspect this page is a guest book page or a friend-link page
            // and further analyse links of this page
            analyzeLinks(parseInfo, type);
        }
    }

    /**
     * Analyzes the links of the given page to decide whether it is a
     * guest book page or a friend-link page.
     *
     * @param parseInfo: HtmlParseInfo, The parsedInfo whose links are to be analyzed
     * @param type:    FriendAndGuestBookPageType, The page type of the given parsedInfo.
     */
    private void analyzeLinks(HtmlParseInfo parseInfo, FriendAndGuestBookPageType type) {
        // Gets the host of the given page
        String url = parseInfo.getUrl().toString();
        String srcHost = UrlUtils.getHostFromUrl(url);
        // Clears the counting of out links and
        // reset it to count for the current page
        int outHostLinkNum = 0;
        // outHosts is a field cleared for each page, so calls must not overlap.
        outHosts.clear();
        int inHostLinkNum = 0;
        for (TextSegment segment : parseInfo.getTextSegments()) {
            for (ParsedLink link : segment.getLinks()) {
                String href = link.getHref();
                // Also true for https; any other href, such as a relative path, is counted as an
                // in link.
                if (href.startsWith("http")) {
                    // Gets the destination host
                    String destHost = UrlUtils.getHostFromUrl(href);

                    if (!srcHost.equals(destHost)) {
                        outHostLinkNum++;
                        outHosts.add(destHost);
                    } else {
                        inHostLinkNum++;
                    }
                } else {
                    // Treats it as an in link, which may not be true actually
                    inHostLinkNum++;
                }
            }
        }

        // Requires links to many distinct out hosts and
        // no more in links than out links
        if (outHosts.size() >= 5 && inHostLinkNum <= outHostLinkNum) {
            // Example: 6 links to 5 distinct hosts plus 6 relative links pass (6 <= 6); 4 distinct
            // hosts never do. Only suspect types get here, and a page failing the test stays in
            // normal scope.
            if (type == FriendAndGuestBookPageType.SUSPECT_GUESTBOOK_PAGE) {
                parseInfo.setScopeType(ScopeType.GUEST_BOOK_SCOPE);
            } else if (type == FriendAndGuestBookPageType.SUSPECT_FRIENDLINK_PAGE) {
                parseInfo.setScopeType(ScopeType.FRIEND_LINK_SCOPE);
            }
        }
    }
}
