/* Replacement for the outside toolbox.tousy.html.HTMLFont: font sizes in px. */
package toolbox.tousy.html;

public class HTMLFont {
	/** h1..h6 in px. */
	public static float[] H = { 32, 24, 18.72f, 16, 13.28f, 10.72f };

	private static final int[] SIZES = { 10, 13, 16, 18, 24, 32, 48 };

	/** A font size attribute, 1..7 or +n/-n from 3, clamped, to px; -1 when unparseable. */
	public static int parseFontSize(String s) {
		try {
			s = s.trim();
			int n = Integer.parseInt(s);
			if (s.charAt(0) == '+' || s.charAt(0) == '-')
				n += 3;
			return SIZES[Math.max(1, Math.min(7, n)) - 1];
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
