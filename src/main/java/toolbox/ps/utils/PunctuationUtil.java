/*
 * Answers two lookups against sets built once in the static block: whether a character counts as
 * punctuation, and whether it belongs to a smaller set of opening brackets and quote marks, each
 * of which is also in the first set.
 */
package toolbox.ps.utils;

import java.util.HashSet;
import java.util.Set;

public class PunctuationUtil {
    
    private static Set<Character> punctuationSet;
    private static Set<Character> punctuationMayHeadSet;
    
    public static boolean isPunctuation(char ch) {
        return punctuationSet.contains(ch);
    }
    
    public static boolean isPunctuationMayHead(char ch) {
        return punctuationMayHeadSet.contains(ch);
    }
    
    static {
        punctuationSet = new HashSet<Character>();
        // Adds the fullwidth forms from ！ to ／, which include the fullwidth parentheses.
        for (int i = 0xff01; i <= 0xff0F; i++) {
            punctuationSet.add((char)i);
        }
        for (int i = 0xff1a; i <= 0xff20; i++) {
            punctuationSet.add((char)i);
        }
        for (int i = 0xff3b; i <= 0xff40; i++) {
            punctuationSet.add((char)i);
        }
        punctuationSet.add('｛');//0xff5b
        punctuationSet.add('｜');//0xff5c
        punctuationSet.add('｝');//0xff5d
        // Adds every ASCII code that is not a digit or letter, control characters and DEL
        // included; only the space is removed afterwards, so isPunctuation('\t') is true and
        // isPunctuation(' ') is false.
        for (int i = 0; i <= 127; i++) {
            // 根据ASCII码判断所属的字符是否为标点符号(不包括数字和字母)
            if (((i < 48) || (i > 57)) && ((i < 65) || (i > 90)) && ((i < 97) || (i > 122))) {
                punctuationSet.add((char)i);
            }
        }
        punctuationSet.remove(' ');
        punctuationSet.add('…');
        
        punctuationSet.add('【');
        punctuationSet.add('】');
        punctuationSet.add('。');
        punctuationSet.add('《');
        punctuationSet.add('、');
        punctuationSet.add('“');
        punctuationSet.add('〖');
        punctuationSet.add('‘');
        punctuationSet.add('》');
        punctuationSet.add('〗');
        punctuationSet.add('’');
        punctuationSet.add('—');
        punctuationSet.add('”');
        
        
        punctuationMayHeadSet = new HashSet<Character>();
        punctuationMayHeadSet.add('<');
        punctuationMayHeadSet.add('《');
        // The ASCII quotes open and close alike, so they are counted here too.
        punctuationMayHeadSet.add('"');
        punctuationMayHeadSet.add('“');
        punctuationMayHeadSet.add('(');
        punctuationMayHeadSet.add('（');
        punctuationMayHeadSet.add('[');
        punctuationMayHeadSet.add('【');
        punctuationMayHeadSet.add('〖');
        punctuationMayHeadSet.add('\'');
        punctuationMayHeadSet.add('‘');
        
    }
    
    
}
