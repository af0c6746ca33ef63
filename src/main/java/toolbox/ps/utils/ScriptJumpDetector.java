/*
 * Inspects script text for assignments to location or calls on it. detectJumpHref needs the
 * statement at the start of the script with a quoted literal target, and returns that target.
 * hasJumpStatement only looks for a location assignment, or an href, replace or assign call,
 * anywhere in the text.
 */
package toolbox.ps.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断页面是否有页面跳转脚本
 */
public class ScriptJumpDetector {
    
    private static List<Pattern> patterns;
    
    private static List<Pattern> containPatterns;
    
    private static String PATTERN_PREFIX = "\\A\\s*(javascript\\s*:\\s*)?" 
    	+ "(window\\.|document\\.|top\\.|self\\.|parent\\.)*location"; 
    
    private static String PATTERN_PREFIX2 = "location"; 
    
    /**
     * The target must be 2 to 128 characters between quotes, optionally wrapped in escape,
     * unescape, encodeURI or decodeURI; the character after the closing quote may not be '+', so
     * concatenated targets do not match.
     */
    private static String PATTERN_JUMPURL = "\\s*" 
        + "(escape|unescape|encodeURI|decodeURI)?" 
        + "(\\()?"
        + "['\"]([^'\"]{2,128})['\"]\\s*([^+\\s]|\\z)";
    
    static {
        patterns = new ArrayList<Pattern>();
    	patterns.add(
        	Pattern.compile(PATTERN_PREFIX + "(\\.href)?\\s*=" + PATTERN_JUMPURL, Pattern.CASE_INSENSITIVE));
        patterns.add(
                Pattern.compile(PATTERN_PREFIX + "\\.(href|replace|assign)\\s*\\(" + PATTERN_JUMPURL, Pattern.CASE_INSENSITIVE));
        
        containPatterns = new ArrayList<Pattern>();
        containPatterns.add(
                Pattern.compile(PATTERN_PREFIX2 + "(\\.href)?\\s*=" , Pattern.CASE_INSENSITIVE));
        containPatterns.add(
                Pattern.compile(PATTERN_PREFIX2 + "\\.(href|replace|assign)\\s*\\(", Pattern.CASE_INSENSITIVE));
    }
    
    
    public static String detectJumpHref(char[] buf, int begin, int count) {
        return detectJumpHref(new String(buf, begin, count));
    }

    public static String detectJumpHref(String script) {
        for (Pattern pattern: patterns) {
	        Matcher matcher = pattern.matcher(script);
	        if (matcher.find()) {
                // Group 6 is the quoted target in both patterns: the prefix holds groups 1 and 2,
                // the href or method group is 3, and the target part adds groups 4 to 7. Example:
                // "location = 'xy';" returns xy.
                return matcher.group(6);
            }
        }
        return null;
    }
    
    public static boolean hasJumpStatement(char[] buf, int begin, int count) {
        return hasJumpStatement(new String(buf, begin, count));
    }
    
    public static boolean hasJumpStatement(String script) {
        for (Pattern pattern: containPatterns) {
	        Matcher matcher = pattern.matcher(script);
	        if (matcher.find()) {
                return true;
            }
        }
        return false;
    }
}
