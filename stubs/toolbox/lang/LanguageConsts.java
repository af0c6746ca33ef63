/* Replacement for the outside toolbox.lang.LanguageConsts: names of the language codes. */
package toolbox.lang;

public class LanguageConsts {

	public static String getLanguageName(byte lang) {
		switch (lang) {
		case 0: return "CHINESE_SIMPLIFIED";
		case 1: return "CHINESE_TRADITIONAL";
		case 2: return "ENGLISH";
		case 3: return "JAPANESE";
		case 4: return "KOREAN";
		case 16: return "OTHER_WESTERN";
		default: return "UNKNOWN";
		}
	}
}
