/*
 * Replacement for the outside toolbox.lang.TraditionToSimple: traditional to simplified Chinese,
 * char for char, handed on to ICU4J's Traditional-Simplified transliterator (cached per char).
 */
package toolbox.lang;

import com.ibm.icu.text.Transliterator;

public class TraditionToSimple {

	/** Marks a char whose simplified form is not one char. */
	static final char MULTI = '\uffff';

	private static final char[] CACHE = new char[0x10000];

	private static Transliterator trans;

	/** Whether c is a BMP Han char, the only chars the transliterator changes. */
	static boolean isHan(char c) {
		return c >= 0x3400 && c <= 0x9fff || c >= 0xf900 && c <= 0xfaff;
	}

	/** The simplified form of Han char c: c itself, one other char, or MULTI. */
	static char simplify(char c) {
		char s = CACHE[c];
		if (s == 0) {
			String r;
			synchronized (CACHE) {
				if (trans == null)
					trans = Transliterator.getInstance("Traditional-Simplified");
				r = trans.transliterate(String.valueOf(c));
			}
			CACHE[c] = s = r.length() == 1 ? r.charAt(0) : MULTI;
		}
		return s;
	}

	public static String convert(String s) {
		char[] a = s.toCharArray();
		convert(a, 0, a.length);
		return new String(a);
	}

	public static void convert(char[] buf, int begin, int count) {
		for (int i = begin; i < begin + count; i++) {
			char c = buf[i];
			if (isHan(c) && (c = simplify(c)) != MULTI)
				buf[i] = c;
		}
	}
}
