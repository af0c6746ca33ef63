/*
 * Pairs a compiled Pattern with its source RegexItem, which carries the regex text and a score.
 */
package toolbox.ps.utils;

import java.util.regex.Pattern;

public class PatternItem implements Comparable<PatternItem> {
    
    public RegexItem regexItem;
    
    public Pattern pattern;
    
    public PatternItem(RegexItem regexItem, Pattern pattern) {
        super();
        this.regexItem = regexItem;
        this.pattern = pattern;
    }
    
    public RegexItem getRegexItem() {
        return regexItem;
    }
    
    public Pattern getPattern() {
        return pattern;
    }
    
    /**
     * Compares the other item's score to this one's, so sorting puts the highest score first:
     * scores 0.2 and 0.9 sort as 0.9, then 0.2. Double.compare places NaN above every number, so a
     * NaN score comes first.
     */
    @Override
    public int compareTo(PatternItem o) {
        return Double.compare(o.regexItem.score, this.regexItem.score);
    }
    
    public static class RegexItem {
        
        public String regex;
        
        public double score;
        
        public RegexItem(String regex, double score) {
            super();
            this.regex = regex;
            this.score = score;
        }
        
        public void init() {
            
        }
        
        public String getRegex() {
            return regex;
        }
        
        public double getScore() {
            return score;
        }
    }
}
