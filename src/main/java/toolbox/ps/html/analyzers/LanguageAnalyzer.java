/*
 * Stores a language code on the parse info, chosen in stages. Japanese and Korean charsets decide
 * at once. Frameset pages and pages with no detected characters fall back to the charset, then the
 * host's top-level domain, then a default. All other pages are decided by character-count ratios
 * from the page's language detector.
 */
package toolbox.ps.html.analyzers;

import java.util.Map;

import toolbox.lang.LanguageDetector;
import toolbox.ps.html.commons.HtmlParseInfo;

public class LanguageAnalyzer implements IAnalyzer {

	@Override
	public void analyze(HtmlParseInfo parseInfo,Map<String, Object> references) {
		parseInfo.setLanguage(guessLanguage(parseInfo));

	}

	/**
	 * cn 域名返回简体中文；tw 返回繁体中文；jp 返回日语，kr 返回韩语，其他返回未知
	 * 
	 * @param host
	 * @return
	 */
	private byte getLanguageFromDomain(String host) {
		int pos = host.lastIndexOf('.');
		// Needs a dot after the first character, so a dotless host gives the unknown code 10;
		// "news.example.cn" has the suffix "cn" and gives 0.
		if (pos > 0) {
			String suffix = host.substring(pos + 1);
			if (suffix.equalsIgnoreCase("cn"))
				return 0;
			else if (suffix.equalsIgnoreCase("tw"))
				return 1;
			else if (suffix.equalsIgnoreCase("jp"))
				return 3;
			else if (suffix.equalsIgnoreCase("kr"))
				return 4;
		}
		return 10;
	}


	/**
	 * 使用网页内容，根据编码和一系列的判断，得到网页的语言
	 * 
	 * @param parseInfo
	 * @return
	 */
	private byte guessLanguage(HtmlParseInfo parseInfo) {
		LanguageDetector langDetector = parseInfo.getLanguageDetector();
		String detectedCharset = parseInfo.getDetectedCharset();
		//从编码判断页面语言
		if (detectedCharset.equalsIgnoreCase("X-SJIS")
				|| detectedCharset.equalsIgnoreCase("SHIFT_JIS")
				|| detectedCharset.equalsIgnoreCase("EUC-JP")
				|| detectedCharset.equalsIgnoreCase("ISO-2022-JP"))
			return 3; // 日语
		else if (detectedCharset.equalsIgnoreCase("EUC-KR")
				|| detectedCharset.equalsIgnoreCase("CP949")
				|| detectedCharset.equalsIgnoreCase("ISO-2022-KR"))
			return 4; // 韩语
		int detectedCharCount = langDetector.getDetectedCharCount();
		// Such pages carry too little text for the ratios, so charset and domain are used instead.
		if (parseInfo.isFrameSet() || detectedCharCount == 0) { // //网页是由frame组成或者表单
			if (detectedCharset.equalsIgnoreCase("GBK"))
				return 0;
			//网页编码为big5时，先返回龙体中文
			else if (detectedCharset.equalsIgnoreCase("BIG5")
					|| detectedCharset.equalsIgnoreCase("ISO-2022-CN")
					|| detectedCharset.equalsIgnoreCase("EUC-TW"))
				return 1;
			// The domain code is checked before the ISO-8859-1/UTF-8 default, so a ".jp" host on a
			// UTF-8 page gives 3, not 0.
			byte languageFromDomain = getLanguageFromDomain(parseInfo.getBase().getHost());
			if (languageFromDomain != 10)
				return languageFromDomain;
			if (detectedCharset.equalsIgnoreCase("ISO-8859-1")
					|| detectedCharset.equalsIgnoreCase("UTF-8")) {
				return 0;
			}
			return 10;
		}
		// 返回（detect language）page_lang,可能是多个语言编码组成的页面
		return detectPageLang(langDetector);
	}

	private byte detectPageLang(LanguageDetector langDetector) {
		int cntNonSpace = langDetector.getCharOfLanguage(0);
		int cntLatin = langDetector.getCharOfLanguage(2);
		int cntChs = langDetector.getCharOfLanguage(4);
		int cntCht = langDetector.getCharOfLanguage(5);
		int cntKana = langDetector.getCharOfLanguage(6);
		int cntKanji = langDetector.getCharOfLanguage(3);
		int cntKanjiJ = langDetector.getCharOfLanguage(14);
		int cntKorean = langDetector.getCharOfLanguage(7);
		int numOfWestern = langDetector.getCharOfLanguage(17);
		int numOfEastAsian = langDetector.getCharOfLanguage(16);
		double en, cn, jp, kr;
		if (cntNonSpace > 0) {
			// Dividing by 5 and by 2 turns character counts into rough word counts; for example,
			// 1000 western and 20 east Asian characters give 200/(200+10) ≈ 0.952, which passes
			// 0.95.
			double numOfWesternWords = numOfWestern / 5.0;
			double numOfEastAsianWords = numOfEastAsian / 2.0;
			en = numOfWesternWords / (numOfWesternWords + numOfEastAsianWords);
			if (en > 0.95/* binary_en_threshold */) {
				double we = (double) cntLatin / numOfWestern;
				// 英文中不能包含太多其他拉丁字系的词语，否则不看做英文
				if (we > 0.1 || (we > 0.01 && cntLatin > 20)) {
					return 16;
				} else {
					return 2;
				}
			}
			// If both western and east Asian counts are zero, every ratio here is NaN, so all
			// tests fail and 10 is returned.
			kr = (double) cntKorean / numOfEastAsian;
			if (kr > 0.9/* binary_kr_threshold */) {
				return 4;
			}
			jp = (double) (cntKanjiJ + cntKana) / numOfEastAsian;
			// Both checks must pass: Japanese characters must make up more than 20% of all east
			// Asian characters, and kana must be more than 20% of kanji plus kana.
			double jpKana = (double) cntKana / (cntKanji + cntKana);
			if (jp > 0.2/*
						 * binary_jp_threshold
						 */
					&& jpKana > 0.2/* binary_jp_kana_threshold */) {
				
				return 3;
			}
			cn = (double) (cntChs + cntCht) / numOfEastAsian;
			if (cn > 0.8/* binary_cn_threshold */) {
				// For example, 300 simplified and 100 traditional characters give 100/400 = 0.25,
				// so the result is 1.
				if ((double) cntCht / (cntChs + cntCht) > 0.2) {
					return 1;
				} else {
					return 0;
				}
			}
		}
		return 10;
	}
}
