/*
 * Replacement for the outside toolbox.lang.LanguageDetector: counts the chars of each script in
 * the text of a page, for LanguageAnalyzer.
 */
package toolbox.lang;

public class LanguageDetector {

	/** Japanese-only kanji: kokuji and shinjitai forms that differ from both Chinese forms. */
	private static final String JP_KANJI = "働畑峠枠匂込辻栃凪駅広円沢売読図関気経楽発歳県戦鉄変様"
			+ "団単対薬営栄険験検続総桜辺払仏伝価労効圧拠挙拡権歩毎満焼絵覚観訳説転軽遅雑頼顔黒応悪戻抜撃";

	/**
	 * Counts by index: 0 non-space, 2 non-English Western letters, 3 Han, 4 Han valid in
	 * simplified Chinese, 5 traditional-only Han, 6 kana, 7 Hangul, 14 Japanese-only kanji,
	 * 16 East-Asian letters, 17 Western (Latin, Greek, Cyrillic) letters.
	 */
	private final int[] counts = new int[18];

	private int letters;

	public void update(char[] buf, int begin, int count) {
		for (int i = begin; i < begin + count; i++) {
			char c = buf[i];
			if (Character.isWhitespace(c) || c == 0xa0)
				continue;
			counts[0]++;
			boolean letter = Character.isLetter(c);
			if (letter)
				letters++;
			if (TraditionToSimple.isHan(c)) {
				counts[3]++;
				counts[16]++;
				counts[TraditionToSimple.simplify(c) == c ? 4 : 5]++;
				if (JP_KANJI.indexOf(c) >= 0)
					counts[14]++;
			} else if (ChnConstant.isJapaneseChar(c)) {
				counts[6]++;
				counts[16]++;
			} else if (ChnConstant.isKoreaChar(c)) {
				counts[7]++;
				counts[16]++;
			} else if (letter) {
				if (c >= 0x2e80 && c <= 0x33ff)
					counts[16]++;
				else if (c < 0x590 || c >= 0x1e00 && c < 0x2000) {
					counts[17]++;
					if (c > 0x7f)
						counts[2]++;
				}
			}
		}
	}

	public void clear() {
		java.util.Arrays.fill(counts, 0);
		letters = 0;
	}

	/** The number of letters seen; 0 leaves the language to the charset and domain. */
	public int getDetectedCharCount() {
		return letters;
	}

	public int getCharOfLanguage(int idx) {
		return counts[idx];
	}
}
