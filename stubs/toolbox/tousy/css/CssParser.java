/* Replacement for the outside toolbox.tousy.css.CssParser: a plain parser of style sheets and
 * inline style bodies (comments, @-rules and @media blocks skipped, selector groups split). */
package toolbox.tousy.css;

import java.util.HashMap;
import java.util.Map;

public class CssParser
{
	/** Property codes: the getter order of org.w3c.dom.css.CSS2Properties, azimuth=0 ... z-index=121. */
	static final Map<String, Short> CODES = new HashMap<String, Short>();
	static
	{
		String[] names = ("azimuth background background-attachment background-color background-image "
			+ "background-position background-repeat border border-collapse border-color border-spacing "
			+ "border-style border-top border-right border-bottom border-left border-top-color "
			+ "border-right-color border-bottom-color border-left-color border-top-style border-right-style "
			+ "border-bottom-style border-left-style border-top-width border-right-width border-bottom-width "
			+ "border-left-width border-width bottom caption-side clear clip color content counter-increment "
			+ "counter-reset cue cue-after cue-before cursor direction display elevation empty-cells float "
			+ "font font-family font-size font-size-adjust font-stretch font-style font-variant font-weight "
			+ "height left letter-spacing line-height list-style list-style-image list-style-position "
			+ "list-style-type margin margin-top margin-right margin-bottom margin-left marker-offset marks "
			+ "max-height max-width min-height min-width orphans outline outline-color outline-style "
			+ "outline-width overflow padding padding-top padding-right padding-bottom padding-left page "
			+ "page-break-after page-break-before page-break-inside pause pause-after pause-before pitch "
			+ "pitch-range play-during position quotes richness right size speak speak-header speak-numeral "
			+ "speak-punctuation speech-rate stress table-layout text-align text-decoration text-indent "
			+ "text-shadow text-transform top unicode-bidi vertical-align visibility voice-family volume "
			+ "white-space widows width word-spacing z-index").split(" ");
		for (short i = 0; i < names.length; i++)
			CODES.put(names[i], i);
	}

	/** Adds the rules of one style sheet to h. */
	public void parse(char[] buf, int begin, int count, CssDocumentHandler h)
	{
		String s = new String(buf, begin, count).replaceAll("(?s)/\\*.*?(\\*/|$)|<!--|-->", " ");
		CssParseInfo info = h.getParseInfo();
		int i = 0, n = s.length();
		while (i < n)
		{
			int b = s.indexOf('{', i);
			if (b < 0)
				break;
			// statements before the block (@import ...;) and stray braces are dropped
			String selector = s.substring(i, b);
			selector = selector.substring(Math.max(selector.lastIndexOf(';'), selector.lastIndexOf('}')) + 1).trim();
			int e = b + 1;
			if (selector.startsWith("@"))
			{
				// @media, @font-face ...: the whole block is skipped
				for (int depth = 1; e < n && depth > 0; e++)
				{
					char c = s.charAt(e);
					if (c == '{')
						depth++;
					else if (c == '}')
						depth--;
				}
			}
			else
			{
				e = s.indexOf('}', b);
				if (e < 0)
					e = n;
				Declarations d = parseRule(s.substring(b + 1, e++));
				for (String one : selector.split(","))
					info.add(one, d);
			}
			i = e;
		}
	}

	/** Parses a declaration block body such as a style="" attribute. Later declarations win. */
	public Declarations parseRule(String body)
	{
		Declarations d = new Declarations();
		int start = 0, depth = 0;
		char quote = 0;
		for (int i = 0; i <= body.length(); i++)
		{
			char c = i < body.length() ? body.charAt(i) : ';';
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (c == ';' && (depth <= 0 || i == body.length()))
			{
				String decl = body.substring(start, i);
				start = i + 1;
				depth = 0;
				int colon = decl.indexOf(':');
				if (colon < 0)
					continue;
				Short code = CODES.get(decl.substring(0, colon).trim().toLowerCase());
				String value = decl.substring(colon + 1).replaceAll("(?i)!\\s*important\\s*$", "").trim();
				if (code != null && value.length() > 0)
					d.values[code] = value;
			}
		}
		return d;
	}
}
