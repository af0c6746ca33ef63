/*
 * Replacement for the outside toolbox.lang.encdetect.HtmlEncodingDetector: takes the charset the
 * page declares when Java knows it, else hands the bytes on to ICU4J's CharsetDetector.
 */
package toolbox.lang.encdetect;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

public class HtmlEncodingDetector {

	private static final Pattern DECLARED = Pattern.compile(
			"(?i)<(?:meta\\s[^>]*?charset|\\?xml\\s[^>]*?encoding)\\s*=\\s*[\"']?\\s*([\\w.:-]+)");

	/**
	 * Guesses the charset of buf[begin, begin + count); the declaration is searched in the first
	 * maxBytes bytes, the statistics read the text (ICU itself looks at its first 8000 bytes).
	 */
	public static EncodingGuess detectEncoding(byte[] buf, int begin, int count, int maxBytes) {
		EncodingGuess g = new EncodingGuess();
		Matcher m = DECLARED.matcher(new String(buf, begin, Math.min(count, maxBytes),
				Charset.forName("ISO-8859-1")));
		if (m.find()) {
			g.declaredCharset = m.group(1);
			g.name = javaName(g.declaredCharset);
			// a page that is read as bytes cannot be UTF-16/32, whatever it says
			if (g.name != null && g.name.startsWith("UTF-") && !g.name.equals("UTF-8"))
				g.name = "UTF-8";
		}
		if (g.name == null) {
			CharsetDetector d = new CharsetDetector();
			d.enableInputFilter(true);
			d.setText(begin == 0 && count == buf.length ? buf
					: Arrays.copyOfRange(buf, begin, begin + count));
			CharsetMatch cm = d.detect();
			g.name = cm == null ? null : javaName(cm.getName());
			if (g.name == null)
				g.name = "OTHER";
		}
		return g;
	}

	/** The Java name for a charset label, spelt as LanguageAnalyzer compares it, or null. */
	private static String javaName(String label) {
		if (label.matches("(?i).*gb[-_]?(2312|k|18030).*"))
			return "GBK";
		String n;
		try {
			n = Charset.forName(label).name();
		} catch (Exception e) {
			return null;
		}
		if (n.startsWith("GB") || n.equals("x-mswin-936"))
			return "GBK";
		if (n.equals("Big5") || n.equals("Shift_JIS"))
			return n.toUpperCase();
		return n.equals("x-EUC-TW") ? "EUC-TW" : n;
	}
}
