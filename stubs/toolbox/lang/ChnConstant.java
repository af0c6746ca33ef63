/* Replacement for the outside toolbox.lang.ChnConstant: Chinese, Japanese and Korean char tests. */
package toolbox.lang;

public class ChnConstant {

	public static boolean isChineseChar(char c) {
		return c >= 0x4e00 && c <= 0x9fa5 || c >= 0xf900 && c <= 0xfa2d;
	}

	/** Kana (the middle dot U+30FB, common in Chinese text, excluded). */
	public static boolean isJapaneseChar(char c) {
		return c >= 0x3041 && c <= 0x30ff && c != 0x30fb || c >= 0x31f0 && c <= 0x31ff
				|| c >= 0xff66 && c <= 0xff9d;
	}

	/** Hangul syllables and jamo. */
	public static boolean isKoreaChar(char c) {
		return c >= 0xac00 && c <= 0xd7a3 || c >= 0x1100 && c <= 0x11ff
				|| c >= 0x3130 && c <= 0x318f || c >= 0xffa0 && c <= 0xffdc;
	}
}
