/* Replacement for the outside toolbox.tousy.css.Declarations: one declaration block, values kept
 * raw by property code; the getters read the longhand, else the font/background shorthand. */
package toolbox.tousy.css;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.tousy.html.HTMLColor;

public class Declarations
{
	private static final Pattern URL = Pattern.compile("(?i)url\\(\\s*['\"]?([^'\")]*)");
	private static final Pattern RGB = Pattern.compile("(?i)rgba?\\([^)]*\\)?");
	private static final String[] SIZE_NAMES = { "xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large" };
	private static final int[] SIZES = { 9, 10, 13, 16, 18, 24, 32 };

	/** Trimmed values without !important, by property code; null when absent. */
	String[] values = new String[122];

	public boolean has(short property)
	{
		return values[property] != null;
	}

	public String getStringValue(short property)
	{
		return values[property];
	}

	/** color as 0xRRGGBB, -1 when absent or unknown. */
	public int getColor()
	{
		return values[33] == null ? -1 : color(values[33]);
	}

	/** font-size, else the size in the font shorthand, in px; -1 when there is none. */
	public int getFontSize(int parentPx)
	{
		if (values[48] != null)
			return size(values[48].toLowerCase(), parentPx);
		String t = font(true);
		return t == null ? -1 : size(t, parentPx);
	}

	/** font-weight, else the weight in the font shorthand: 1 bold (bold, bolder, 600 and up), else 0. */
	public int getFontWeight()
	{
		String t = values[53] != null ? values[53].toLowerCase() : font(false);
		return t != null && t.matches("bold(er)?|[6-9]\\d\\d|1000") ? 1 : 0;
	}

	/** The url of background-image, else of the background shorthand; null for none. */
	public String getBackgroundImage()
	{
		String v = values[4] != null ? values[4] : values[1];
		Matcher m = URL.matcher(v == null ? "" : v);
		return m.find() ? m.group(1).trim() : null;
	}

	/** background-color, else the colour in the background shorthand: 0xRRGGBB, -1 for transparent or unknown. */
	public int getBackgroundColor()
	{
		if (values[3] != null)
			return color(values[3]);
		if (values[1] == null)
			return -1;
		String v = values[1].replaceAll("(?i)url\\([^)]*\\)?", " ");
		Matcher m = RGB.matcher(v);
		if (m.find())
			return color(m.group());
		// position and size tokens start with a digit, '-' or '.'
		for (String t : v.trim().split("\\s+"))
			if (t.length() > 0 && "0123456789-.".indexOf(t.charAt(0)) < 0 && color(t) >= 0)
				return color(t);
		return -1;
	}

	/** The size token (size true) or weight token of the font shorthand, lower case, or null. */
	private String font(boolean size)
	{
		if (values[46] == null)
			return null;
		String weight = null;
		for (String t : values[46].toLowerCase().split("\\s+"))
		{
			if (t.indexOf('/') > 0)
				t = t.substring(0, t.indexOf('/'));
			if (t.matches("bold(er)?|lighter|normal|[1-9]00"))
				weight = t;
			else if (size(t, 16) >= 0)
				return size ? t : weight;
		}
		return size ? null : weight;
	}

	private static int size(String t, int parentPx)
	{
		for (int i = 0; i < SIZE_NAMES.length; i++)
			if (t.equals(SIZE_NAMES[i]))
				return SIZES[i];
		if (t.equals("smaller"))
			return Math.round(parentPx / 1.2f);
		if (t.equals("larger"))
			return Math.round(parentPx * 1.2f);
		float f = 1;
		if (t.endsWith("px"))
			t = t.substring(0, t.length() - 2);
		else if (t.endsWith("pt"))
		{
			t = t.substring(0, t.length() - 2);
			f = 4 / 3f;
		}
		else if (t.endsWith("em"))
		{
			t = t.substring(0, t.length() - 2);
			f = parentPx;
		}
		else if (t.endsWith("%"))
		{
			t = t.substring(0, t.length() - 1);
			f = parentPx / 100f;
		}
		if (!t.matches("\\d*\\.?\\d+"))
			return -1;
		return Math.round(Float.parseFloat(t) * f);
	}

	private static int color(String v)
	{
		v = v.trim();
		if (!v.toLowerCase().startsWith("rgb"))
			return HTMLColor.parseColor(v);
		String[] p = v.substring(v.indexOf('(') + 1).replace(")", "").trim().split("[\\s,/]+");
		if (p.length < 3)
			return -1;
		int c = 0;
		for (int i = 0; i < 3; i++)
		{
			if (!p[i].matches("\\d*\\.?\\d+%?"))
				return -1;
			float n = Float.parseFloat(p[i].replace("%", ""));
			c = c << 8 | Math.min(255, Math.round(p[i].endsWith("%") ? n * 2.55f : n));
		}
		return c;
	}
}
