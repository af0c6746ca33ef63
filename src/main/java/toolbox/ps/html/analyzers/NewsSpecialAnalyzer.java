/*
 * Moves pages into NEWS_SPECIAL_SCOPE when their full URL matches one of the regular expressions
 * loaded from a config file. initialize must be called before analyze. It reads
 * "ps/news-special-pattern.txt" under the config directory and compiles each line into a pattern.
 * Until it succeeds the pattern list is empty, so analyze changes nothing.
 */
package toolbox.ps.html.analyzers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odis.conf.OdisLibConfig;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ScopeType;

public class NewsSpecialAnalyzer implements IAnalyzer {
    public static final String NEWS_SPECIAL_CONFIG = "news-special-pattern.txt";
    private List<Pattern> patterns;

    public NewsSpecialAnalyzer() {
        patterns = new ArrayList<Pattern>();
    }

    public boolean initialize() {
        try {
            File patternFile = new File(OdisLibConfig.getConfigDir(), "ps/"
                    + NEWS_SPECIAL_CONFIG);
            // A missing file returns false without error, and the analyzer stays inert.
            if (!patternFile.exists()) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new FileReader(
                    patternFile));
            try {
                while (reader.ready()) {
                    String line = reader.readLine();
                    if (line == null)
                        continue;
                    // Each line is used as a regex exactly as written. An empty line compiles to a
                    // pattern that only matches an empty URL.
                    patterns.add(Pattern.compile(line));
                }
            } finally {
                reader.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
        // Only pages still in NORMAL_SCOPE are considered, so a scope set by another analyzer is
        // never overwritten.
        if (parseInfo.getScopeType().val() != ScopeType.NORMAL_SCOPE.val()) {
            return;
        }
        String urlString = parseInfo.getUrl().toString();
        int size = patterns.size();
        for (int i = 0; i < size; i++) {
            Pattern pattern = patterns.get(i);
            Matcher m = pattern.matcher(urlString);
            // matches() needs the pattern to cover the whole URL, not just part of it.
            if (m.matches()) {
                parseInfo.setScopeType(ScopeType.NEWS_SPECIAL_SCOPE);
            }
        }
    }
}
