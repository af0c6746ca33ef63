package toolbox.ps.html.analyzers;

import java.util.HashMap;
import java.util.Map;

import toolbox.text.patternsearch.IMatchHandler;
import toolbox.text.patternsearch.IPatternSearcher;
import toolbox.text.patternsearch.PatternSearcherFactory;

/**
 * Detects whether a page is friendlink page or guest book page
 * from its url and title by searching for built-in word patterns.
 */
public class FriendAndGuestBookDetector {
    /**
     * Represents the type of a page
     */
    public enum FriendAndGuestBookPageType {
        // Ordinary web pages, neither guestbook page nor friendlink page.
        NORMAL_PAGE,
        // Indicates the page is very likely a guestbook page
        GUESTBOOK_PAGE,
        // Indicates the page is very likely a friend link page
        FRIENDLINK_PAGE,
        // Represents a page which is suspected to be a guestbook page
        SUSPECT_GUESTBOOK_PAGE,
        // Represents a page which is suspected to be a friendlink page
        SUSPECT_FRIENDLINK_PAGE
    }

    /**
     * Match handler that accumulates the pattern types of matched terms
     */
    private static class MarkingHandler implements IMatchHandler {
        // Current pattern type of the matched term(s)
        private int mark = 0;
        // The mapping from keyword to its pattern type
        private Map<String, Integer> termToType = new HashMap<String, Integer>();

        public int getMark() {
            return mark;
        }

        public void setTermToType(Map<String, Integer> termToType) {
            this.termToType = termToType;
        }

        /**
         * Adds the pattern type of a given matched term to the mark.
         *
         * @param startIndex: Unused currently.
         * @param term:       String, The matched term whose pattern type is to be added.
         */
        @Override
        public boolean foundAt(int startIndex, String term) {
            // Each term's flag is ORed in, so several matches in one string keep all their flags;
            // a term missing from termToType would fail on unboxing.
            mark |= termToType.get(term);

            return true;
        }

        /**
         * The handler is reused, so this must run before each search.
         */
        public void clear() {
            mark = 0;
        }
    }

    // Term patterns for guestbook pages
    private static final String[] STRONG_GUESTBOOK_PAGE_PREFIX = new String[]{"guestbook", "gbook"};
    private static final String[] WEAK_GUESTBOOK_PAGE_PREFIX = new String[]{"book"};
    // Term patterns for friend-link pages
    private static final String[] STRONG_FRIEND_LINK_PREFIX =
            new String[]{"friendlink", "friendlinks", "friendsite", "friendsites"};
    private static final String[] WEAK_FRIEND_LINK_PREFIX = new String[]{"link", "links"};
    // Suffixes of page files
    private static final String[] WEB_PAGE_SUFFIX = new String[]{"asp", "php", "jsp",
            "html", "htm", "shtml", "aspx"};

    // Pattern types for guest book page and friend-link page
    private static final int STRONG_GUESTBOOK_URL = 2;
    /**
     * URL flags are distinct bits (1, 2, 4, 8), so one mark can hold several kinds at once.
     */
    private static final int WEAK_GUESTBOOK_URL = 1;
    private static final int STRONG_FRIENDLINK_URL = 8;
    private static final int WEAK_FRIENDLINK_URL = 4;
    /**
     * Title flags form a separate mark and are only tested against titleMark, so sharing values
     * with url flags causes no clash.
     */
    private static final int GUESTBOOK_TITLE = 1;
    private static final int FRIENDLINK_TITLE = 2;

    // Used to search for keywords defined in urls
    private IPatternSearcher urlSearcher =
            PatternSearcherFactory.createPatternSearcher("wu-manber");
    // Used to handle matched term for keywords defined in urls
    private MarkingHandler urlHandler = new MarkingHandler();
    // Used to search for keywords defined in title
    private IPatternSearcher titleSearcher =
            PatternSearcherFactory.createPatternSearcher("wu-manber");
    //Used to handle matched term for keywords defined in title
    private MarkingHandler titleHandler = new MarkingHandler();

    public FriendAndGuestBookDetector() {
        Map<String, Integer> urlMap = new HashMap<String, Integer>();
        for (String prefix : STRONG_GUESTBOOK_PAGE_PREFIX) {
            // Strong terms need a slash on both sides or a page suffix, as in "/guestbook/" or
            // "/gbook.php".
            urlMap.put("/" + prefix + "/", STRONG_GUESTBOOK_URL);
            for (String suffix : WEB_PAGE_SUFFIX) {
                urlMap.put("/" + prefix + "." + suffix, STRONG_GUESTBOOK_URL);
            }
        }

        for (String prefix : WEAK_GUESTBOOK_PAGE_PREFIX) {
            urlMap.put("/ly/", WEAK_GUESTBOOK_URL);
            urlMap.put("/lyb/", WEAK_GUESTBOOK_URL);
            urlMap.put("/liuyan/", WEAK_GUESTBOOK_URL);
            urlMap.put("/guest/", WEAK_GUESTBOOK_URL);
            urlMap.put("/message/", WEAK_GUESTBOOK_URL);
            urlMap.put("/gb1/", WEAK_GUESTBOOK_URL);
            // The bare words give a weak mark anywhere in the url, while the slashed forms above
            // give the strong mark that decides alone.
            urlMap.put("guestbook", WEAK_GUESTBOOK_URL);
            urlMap.put("gbook", WEAK_GUESTBOOK_URL);

            urlMap.put("/" + prefix + "/", WEAK_GUESTBOOK_URL);
            for (String suffix : WEB_PAGE_SUFFIX) {
                urlMap.put("/" + prefix + "." + suffix, WEAK_GUESTBOOK_URL);
            }
        }

        for (String prefix : STRONG_FRIEND_LINK_PREFIX) {
            urlMap.put("/" + prefix + "/", STRONG_FRIENDLINK_URL);
            for (String suffix : WEB_PAGE_SUFFIX) {
                urlMap.put("/" + prefix + "." + suffix, STRONG_FRIENDLINK_URL);
            }
        }
        for (String prefix : WEAK_FRIEND_LINK_PREFIX) {
            urlMap.put("/" + prefix + "/", WEAK_FRIENDLINK_URL);
            for (String suffix : WEB_PAGE_SUFFIX) {
                urlMap.put("/" + prefix + "." + suffix, WEAK_FRIENDLINK_URL);
            }
        }
        // Compiled from the keys of urlMap, the same map the handler reads flags from.
        urlSearcher.compile(urlMap.keySet(), new Object[0]);
        urlHandler.setTermToType(urlMap);
        urlSearcher.setHandler(urlHandler);

        Map<String, Integer> titleMap = new HashMap<String, Integer>();
        titleMap.put("留言本", GUESTBOOK_TITLE);
        titleMap.put("留言板", GUESTBOOK_TITLE);
        titleMap.put("留言版", GUESTBOOK_TITLE);

        titleMap.put("友情链接", FRIENDLINK_TITLE);
        titleMap.put("友情连接", FRIENDLINK_TITLE);
        titleMap.put("友情联接", FRIENDLINK_TITLE);

        titleSearcher.compile(titleMap.keySet(), new Object[0]);
        titleHandler.setTermToType(titleMap);
        titleSearcher.setHandler(titleHandler);
    }

    /**
     * Detects which type the given parsedInfo falls in.
     *
     * @param url:   String, The url of the page whose page type is to be detected.
     * @param title: String, The title of the page.
     * @return FriendAndGuestBookPageType, The page type of the given page.
     */
    public FriendAndGuestBookPageType getPageType(String url, String title) {
        // A strong url match decides alone, with guestbook winning over friendlink; the title is
        // only searched when none is found.
        urlHandler.clear();
        urlSearcher.search(url);
        int urlMark = urlHandler.getMark();
        if ((urlMark & STRONG_GUESTBOOK_URL) != 0) {
            return FriendAndGuestBookPageType.GUESTBOOK_PAGE;
        } else if ((urlMark & STRONG_FRIENDLINK_URL) != 0) {
            return FriendAndGuestBookPageType.FRIENDLINK_PAGE;
        }

        titleHandler.clear();
        titleSearcher.search(title);
        int titleMark = titleHandler.getMark();
        // A weak url mark confirmed by a title keyword of the same kind is definite; either alone
        // gives a suspect type that the analyzer checks against the links. E.g. "/links.html" with
        // a friend-link title gives FRIENDLINK_PAGE, without it SUSPECT_FRIENDLINK_PAGE.
        if ((urlMark & WEAK_GUESTBOOK_URL) != 0 &&
                (titleMark & GUESTBOOK_TITLE) != 0) {
            return FriendAndGuestBookPageType.GUESTBOOK_PAGE;
        } else if ((urlMark & WEAK_FRIENDLINK_URL) != 0 &&
                (titleMark & FRIENDLINK_TITLE) != 0) {
            return FriendAndGuestBookPageType.FRIENDLINK_PAGE;
        } else if ((urlMark & WEAK_GUESTBOOK_URL) != 0 ||
                (titleMark & GUESTBOOK_TITLE) != 0) {
            // Guestbook hints are tested first, so a page with hints of both kinds becomes a
            // suspect guestbook.
            return FriendAndGuestBookPageType.SUSPECT_GUESTBOOK_PAGE;
        } else if ((urlMark & WEAK_FRIENDLINK_URL) != 0 ||
                (titleMark & FRIENDLINK_TITLE) != 0) {
            return FriendAndGuestBookPageType.SUSPECT_FRIENDLINK_PAGE;
        }

        return FriendAndGuestBookPageType.NORMAL_PAGE;
    }
}
