package toolbox.ps.html.analyzers;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import odis.conf.ConfigUtils;
import odis.conf.OdisLibConfig;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.utils.ObjectMemCache;
import toolbox.ps.utils.StringUtils;
import toolbox.text.patternsearch.IMatchHandler;
import toolbox.text.patternsearch.IPatternSearcher;
import toolbox.text.patternsearch.PatternSearcherFactory;

/**
 * The class to detect blog or bbs pages.
 */
public class ForumAnalyzer implements IAnalyzer {
    // The default threshold value to judge a page is either a blog or a bbs page
    private static final int DEFAULT_FORUM_THRESHOLD = 5;
    // The default score value for a matched term in an url
    private static final int DEFAULT_URL_FACTOR = 5;
    // The default score value for a matched term in a title
    private static final int DEFAULT_TITLE_FACTOR = 5;
    // The default score value for a matched term in a weak title
    private static final int DEFAULT_WEAK_TITLE_FACTOR = 3;
    // The default score value for a matched term that appearing in a strong text
    private static final int DEFAULT_STRONG_TEXT_FACTOR = 5;
    // The default score value for a matched term that appearing in a text
    private static final int DEFAULT_TEXT_FACTOR = 1;
    // The default score value for a matched term that appearing in a negative text
    private static final int DEFAULT_NEGATIVE_TEXT_FACTOR = -1;

    // Defines what types of forums we wish to discover
    private enum ForumType {
        // Types of forums the HtmlParser discovers
        UNKNOWN, BLOG, BBS
    }

    // Defines the conditions matched terms is found
    private enum PatternType {
        // The matched term is found at an url
        URL,
        // The matched term is found at a title
        TITLE,
        // The matched term is found in the text
        TEXT
    }

    /**
     * Destributes the terms to corresponding map with
     * respect to their pattern types.
     */
    private static class ForumInfo {
        // Judgement threshold of the score of a certain kind of pages
        int threshold;
        // Categorizes the map of terms into corresponding groups by their pattern types
        EnumMap<PatternType, Map<String, Integer>> patternTypeToPatterns;

        /**
         * Every pattern type gets its own empty map at once, so getPatternsOfType never returns
         * null and the loaders can fill the maps in place.
         */
        public ForumInfo() {
            patternTypeToPatterns = new EnumMap<PatternType, Map<String, Integer>>(PatternType.class);
            for (PatternType type : PatternType.values()) {
                patternTypeToPatterns.put(type, new HashMap<String, Integer>());
            }
        }

        /**
         * Obtains the terms of a given pattern type, the keys in the map of
         * the obtained map means the terms and the values in the map mean their score values
         *
         * @param type: PatternType, The pattern type whose terms are to be obtained
         * @return Map<String, Integer>, The terms of the specified pattern type
         */
        public Map<String, Integer> getPatternsOfType(PatternType type) {
            // Returns the held map itself; the loaders write into it and the detect handlers read
            // from it.
            return patternTypeToPatterns.get(type);
        }
    }

    /**
     * This class is used to calculate the score of a certain artical
     */
    private static class ForumDetectHandler implements IMatchHandler {
        // Used to record the current score of a certain page
        private EnumMap<ForumType, Integer> scoreMap;
        // Used to retrieve the terms of a pattern type when they are found at an artical
        private EnumMap<ForumType, Map<String, Integer>> forumTypeToPatterns;

        /**
         * Constructor.
         *
         * @param forumMap:    EnumMap<ForumType, ForumInfo>,
         *                     All the terms with all the pattern types
         * @param patternType: PatternType,
         *                     Specifies the pattern type of the terms given to a searcher
         */
        public ForumDetectHandler(EnumMap<ForumType, ForumInfo> forumMap,
                                  PatternType patternType) {
            // Only forum types present in forumMap get a score entry, so getScore on a type never
            // loaded, such as UNKNOWN, fails when unboxing null.
            scoreMap = new EnumMap<ForumType, Integer>(ForumType.class);
            forumTypeToPatterns =
                    new EnumMap<ForumType, Map<String, Integer>>(ForumType.class);
            for (ForumType forumType : forumMap.keySet()) {
                ForumInfo forumInfo = forumMap.get(forumType);
                scoreMap.put(forumType, 0);
                forumTypeToPatterns.put(forumType,
                        forumInfo.getPatternsOfType(patternType));
            }
        }

        /**
         * Obtains the score of a given page type.
         *
         * @param type: One of the ForumType values.
         * @return int, The score of the given page type.
         */
        public int getScore(ForumType type) {
            return scoreMap.get(type);
        }

        /**
         * Increases the score of each page type whose patterns contain the found term.
         *
         * @param startIndex: the position of the term in the text.
         * @param term:       the found term.
         */
        @Override
        public boolean foundAt(int startIndex, String term) {
            // A term listed for both blog and bbs adds to both scores, each with its own value;
            // negative values lower the score.
            for (ForumType type : forumTypeToPatterns.keySet()) {
                Map<String, Integer> patterns = forumTypeToPatterns.get(type);
                Integer score = patterns.get(term);
                if (score != null) {
                    int newScore = scoreMap.get(type) + score;
                    scoreMap.put(type, newScore);
                }
            }

            return true;
        }

        /**
         * Sets the scores of all the types to be zero.
         */
        public void clear() {
            // The handler is reused for every page, so scores must be reset before each search.
            for (ForumType forumType : scoreMap.keySet()) {
                scoreMap.put(forumType, 0);
            }
        }
    }

    // Used to retrieve data for corresponding page types
    private EnumMap<ForumType, ForumInfo> forumMap;
    // Used to store the score of certain page type
    private EnumMap<ForumType, Integer> scoreMap;
    // The searcher used to search for the terms in an url
    private IPatternSearcher urlSearcher;
    // The handler used to handle the results of searching the terms in an url
    private ForumDetectHandler urlHandler;
    // The searcher used to search for the terms in a title
    private IPatternSearcher titleSearcher;
    // The handler used to handle the results of searching the terms in the text
    private ForumDetectHandler textHandler;
    // The searcher used to search for the terms in the text
    private IPatternSearcher textSearcher;
    // The handler used to handle the results of searching the terms in a title
    private ForumDetectHandler titleHandler;

    /**
     * forumMap and scoreMap stay empty until initialize succeeds, and the searchers and handlers
     * are only created there, so analyze must not run before it.
     */
    public ForumAnalyzer() {
        forumMap = new EnumMap<ForumType, ForumInfo>(ForumType.class);
        scoreMap = new EnumMap<ForumType, Integer>(ForumType.class);
    }

    /**
     * Loads all the terms for different pattern types and sets
     * their score values.
     *
     * @return bool, Whether terms are loaded successfully.
     */
    public boolean initialize() {
        // The parsed configuration is cached under the file name so later instances reuse it
        // instead of parsing the file again.
        Configuration config = ObjectMemCache.getInstance().get("forum-pattern.xml");
        if (config == null) {
            File resourceDir = new File(OdisLibConfig.getConfigDir(), "ps");
            try {
                config = ConfigUtils.parseXmlConfig(resourceDir,
                        new String[]{"forum-pattern.xml"});
            } catch (ConfigurationException e) {
                e.printStackTrace();
                // On a parse failure nothing is loaded and false is returned; GeneralAnalyzer then
                // leaves this analyzer out.
                return false;
            }
            ObjectMemCache.getInstance().put("forum-pattern.xml", config);
        }

        // loads all the terms for blogs and bbs pages
        for (ForumType forumType : ForumType.values()) {
            // UNKNOWN has no patterns or threshold and is never put into forumMap; getForumType
            // skips it for the same reason.
            if (forumType.equals(ForumType.UNKNOWN)) {
                continue;
            }

            // Gives "blog-patterns" or "bbs-patterns", taken from the enum name.
            String subset = forumType.toString().toLowerCase() + "-patterns";
            Configuration subsetConfig = config.subset(subset);
            ForumInfo forumInfo = new ForumInfo();

            // The threshold falls back to 5 when the subset has no threshold attribute.
            loadThreshold(subsetConfig, forumInfo);
            loadUrlPatterns(subsetConfig, forumInfo.getPatternsOfType(PatternType.URL));
            loadTitlePatterns(subsetConfig, forumInfo.getPatternsOfType(PatternType.TITLE));
            loadTextPatterns(subsetConfig, forumInfo.getPatternsOfType(PatternType.TEXT));

            forumMap.put(forumType, forumInfo);
            scoreMap.put(forumType, 0);
        }
        // Must follow the loop, since the searchers are compiled from the terms loaded above.
        return prepareSearchers();
    }

    /**
     * Loads the threshold value for a given page type.
     *
     * @param config: Configuration, The configuration in which the threshold value is defined for
     *                a given forum type.
     * @param info:   ForumInfo, The user defined forum with a certain page type.
     */
    private void loadThreshold(Configuration config, ForumInfo info) {
        info.threshold = config.getInt("[@threshold]", DEFAULT_FORUM_THRESHOLD);
    }

    /**
     * Reads all the terms for url pattern type.
     *
     * @param config:      Configuration, The configuration in which the terms defined.
     * @param urlPatterns: Map<String, Integer>, loads all the terms defined in the configuration
     *                     with the corresponding score value.
     */
    private void loadUrlPatterns(Configuration config, Map<String, Integer> urlPatterns) {
        loadPatterns(config, urlPatterns, "url", DEFAULT_URL_FACTOR);
    }

    /**
     * Reads all the terms for title pattern type.
     *
     * @param config:      Configuration, The configuration in which the terms defined.
     * @param titlePatterns: Map<String, Integer>, loads all the terms defined in the configuration
     *                     with the corresponding score value.
     */
    private void loadTitlePatterns(Configuration config, Map<String, Integer> titlePatterns) {
        loadPatterns(config, titlePatterns, "title", DEFAULT_TITLE_FACTOR);
        // Weak titles load after titles, so a term in both groups keeps the weak-title score.
        loadPatterns(config, titlePatterns, "weak-title", DEFAULT_WEAK_TITLE_FACTOR);
    }

    /**
     * Reads all the terms for text pattern type.
     *
     * @param config:   Configuration, The configuration in which the terms defined.
     * @param textPatterns: Map<String, Integer>, loads all the terms defined in the configuration
     *                  with the corresponding score value.
     */
    private void loadTextPatterns(Configuration config, Map<String, Integer> textPatterns) {
        // In this order a term listed in several groups keeps the score of the last one, so a term
        // also in negative-text ends at -1 by default.
        loadPatterns(config, textPatterns, "strong-text", DEFAULT_STRONG_TEXT_FACTOR);
        loadPatterns(config, textPatterns, "text", DEFAULT_TEXT_FACTOR);
        loadPatterns(config, textPatterns, "negative-text", DEFAULT_NEGATIVE_TEXT_FACTOR);
    }

    /**
     * Loads the terms of a specific page type to a given map.
     *
     * @param config:  Configuration, The configuration where the word patterns are defined.
     * @param map:     Map<String, Integer>, The map in which the word patterns will be kept.
     * @param subset:  String, The subset in the configuration where the specified terms are stored.
     * @param factor:  int, The default score value of the specified terms.
     */
    private void loadPatterns(Configuration config, Map<String, Integer> map,
                              String subset, int factor) {
        if (config == null) {
            return;
        }

        Configuration subsetConfig = config.subset(subset + "-patterns");
        if (subsetConfig == null) {
            return;
        }

        // One factor applies to every pattern of a group; the constant is used only when the group
        // has no factor attribute.
        int value = subsetConfig.getInt("[@factor]", factor);
        int i = 0;
        String pattern = null;
        // Reads pattern(0), pattern(1) and so on, stopping at the first pattern with no value
        // attribute; any patterns after it are ignored.
        while (true) {
            pattern = subsetConfig.getString("pattern(" + i + ")[@value]");
            if (pattern == null) {
                return;
            }
            // A duplicate term overwrites the score stored earlier in the same map.
            map.put(pattern, value);
            i++;
        }
    }

    /**
     * Establishes the searches for word patterns of different positions
     * and sets their handlers to be a corresponding ForumDetectHandler object.
     *
     * @return bool, Whether the searcher is initialized successfully.
     */
    private boolean prepareSearchers() {
        EnumMap<PatternType, IPatternSearcher> searcherMap =
                new EnumMap<PatternType, IPatternSearcher>(PatternType.class);
        // Each pattern type has its own searcher and handler, so url, title and text scores are
        // counted apart and summed in getForumType.
        urlSearcher =
                PatternSearcherFactory.createPatternSearcher("wu-manber");
        urlHandler = new ForumDetectHandler(forumMap, PatternType.URL);
        urlSearcher.setHandler(urlHandler);
        searcherMap.put(PatternType.URL, urlSearcher);
        titleSearcher =
                PatternSearcherFactory.createPatternSearcher("wu-manber");
        titleHandler = new ForumDetectHandler(forumMap, PatternType.TITLE);
        titleSearcher.setHandler(titleHandler);
        searcherMap.put(PatternType.TITLE, titleSearcher);
        textSearcher =
                PatternSearcherFactory.createPatternSearcher("wu-manber");
        textHandler = new ForumDetectHandler(forumMap, PatternType.TEXT);
        textSearcher.setHandler(textHandler);
        searcherMap.put(PatternType.TEXT, textSearcher);
        for (PatternType patternType : PatternType.values()) {
            // The TreeSet merges the terms of all forum types, so a term shared by blog and bbs is
            // compiled once and the handler scores it for both.
            Set<String> set = new TreeSet<String>();
            for (ForumType forumType : forumMap.keySet()) {
                ForumInfo forumInfo = forumMap.get(forumType);
                set.addAll(forumInfo.getPatternsOfType(patternType).keySet());
            }
            IPatternSearcher searcher = searcherMap.get(patternType);
            // Any searcher that fails to compile makes initialize return false.
            if (!searcher.compile(set, new Object[0])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the parsedInfo and picks out all the terms, then calculates
     * the correct scope type for the parsedInfo.
     *
     * @param parseInfo:  HtmlParseInfo, The parsedInfo to be analyzed.
     * @param attributes: Unused currently.
     */
    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> attributes) {
        // Only pages still in normal scope are checked; a scope set by an earlier analyzer is
        // kept.
        if (parseInfo.getScopeType() != ScopeType.NORMAL_SCOPE) {
            return;
        }

        ForumType type = getForumType(parseInfo);

        if (type == ForumType.BLOG) {
            parseInfo.setScopeType(ScopeType.BLOG_SCOPE);
        } else if (type == ForumType.BBS) {
            parseInfo.setScopeType(ScopeType.BBS_SCOPE);
        }
    }

    /**
     * Analyzes the term patterns in the given parsedInfo and returns the
     * corresponding page type of it.
     *
     * @param parseInfo: HtmlParseInfo, The parsedInfo to be analyzed for forum type.
     * @return ForumType
     */
    private ForumType getForumType(HtmlParseInfo parseInfo) {
        // Scores live in fields and are reset for each page, so one instance must handle one page
        // at a time.
        for (ForumType type : scoreMap.keySet()) {
            scoreMap.put(type, 0);
        }
        urlHandler.clear();
        titleHandler.clear();
        textHandler.clear();

        // Stages run url, title, then text; each adds to the scores carried from earlier stages,
        // and the first type reaching its threshold is returned at once. With the defaults, one
        // url match (5) reaches 5, a weak-title match (3) needs 2 more, and text alone needs five
        // plain matches.
        String url = parseInfo.getUrl().toString().toLowerCase();
        urlSearcher.search(url);
        for (ForumType type : ForumType.values()) {
            if (type.equals(ForumType.UNKNOWN)) {
                continue;
            }
            // BLOG is checked before BBS, so when both reach their thresholds in the same stage
            // the page counts as a blog.
            int score = urlHandler.getScore(type) + scoreMap.get(type);
            if (score >= forumMap.get(type).threshold) {
                return type;
            }
            scoreMap.put(type, score);
        }

        String title = StringUtils.trim(parseInfo.getTitle().toLowerCase(), "\n\r\t |");
        titleSearcher.search(title);
        for (ForumType type : ForumType.values()) {
            if (type.equals(ForumType.UNKNOWN)) {
                continue;
            }
            int score = titleHandler.getScore(type) + scoreMap.get(type);
            if (score >= forumMap.get(type).threshold) {
                return type;
            }
            scoreMap.put(type, score);
        }

        // Unlike the url and title, the text is searched without lowercasing.
        textSearcher.search(parseInfo.getAllText());
        for (ForumType type : ForumType.values()) {
            if (type.equals(ForumType.UNKNOWN)) {
                continue;
            }
            // This sum is not stored since no stage follows.
            int score = textHandler.getScore(type) + scoreMap.get(type);
            if (score >= forumMap.get(type).threshold) {
                return type;
            }
        }

        // UNKNOWN leaves the scope type unchanged in analyze.
        return ForumType.UNKNOWN;
    }
}
