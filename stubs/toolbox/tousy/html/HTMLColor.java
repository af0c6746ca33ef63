/* Replacement for the outside toolbox.tousy.html.HTMLColor: HTML colour values to 0xRRGGBB. */
package toolbox.tousy.html;

public class HTMLColor {
	private static final String[] NAMES = { "black", "000000", "silver", "c0c0c0", "gray", "808080",
			"grey", "808080", "white", "ffffff", "maroon", "800000", "red", "ff0000", "purple", "800080",
			"fuchsia", "ff00ff", "magenta", "ff00ff", "green", "008000", "lime", "00ff00", "olive", "808000",
			"yellow", "ffff00", "navy", "000080", "blue", "0000ff", "teal", "008080", "aqua", "00ffff",
			"cyan", "00ffff", "orange", "ffa500", "pink", "ffc0cb", "brown", "a52a2a", "gold", "ffd700",
			"violet", "ee82ee", "lightgray", "d3d3d3", "lightgrey", "d3d3d3", "darkgray", "a9a9a9",
			"darkgrey", "a9a9a9", "darkred", "8b0000", "darkblue", "00008b", "darkgreen", "006400" };

	/** `#rrggbb`, `#rgb`, bare hex or a colour name, any case, to 0xRRGGBB; -1 when unparseable. */
	public static int parseColor(String s) {
		if (s == null)
			return -1;
		s = s.trim().toLowerCase();
		for (int i = 0; i < NAMES.length; i += 2)
			if (NAMES[i].equals(s))
				return Integer.parseInt(NAMES[i + 1], 16);
		if (s.startsWith("#"))
			s = s.substring(1);
		int shift = s.length() == 3 ? 8 : s.length() == 6 ? 4 : 0, v = 0;
		if (shift == 0)
			return -1;
		for (int i = 0; i < s.length(); i++) {
			int d = Character.digit(s.charAt(i), 16);
			if (d < 0)
				return -1;
			v = v << shift | (shift == 8 ? d * 17 : d);
		}
		return v;
	}
}
