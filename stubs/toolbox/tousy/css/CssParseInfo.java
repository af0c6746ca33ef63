/* Replacement for the outside toolbox.tousy.css.CssParseInfo: the rules of a document's style
 * sheets, looked up by tag code, id and classes. */
package toolbox.tousy.css;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.tousy.html.HTMLElements;

public class CssParseInfo
{
	private static final Pattern COMPOUND = Pattern.compile("([#.]?)([^#.]+)");

	private static class Rule
	{
		short tag = -1;
		String id;
		List<String> classes = new ArrayList<String>();
		int specificity;
		Declarations declarations;
	}

	private List<Rule> rules = new ArrayList<Rule>();
	private Set<Short> tags = new HashSet<Short>();
	private Set<String> ids = new HashSet<String>();
	private boolean universal;

	/**
	 * Adds one selector of a group. No ancestors are known at lookup, so a selector with
	 * combinators (div p, ul > li) matches on its last compound part only; its specificity still
	 * counts the whole selector. Selectors whose last part has a pseudo-class other than
	 * :link/:visited, an attribute test or an unknown tag name are dropped.
	 */
	void add(String selector, Declarations d)
	{
		String[] parts = selector.trim().replaceAll(":(link|visited)", "").split("[\\s>+~]+");
		Rule r = new Rule();
		for (int i = 0; i < parts.length; i++)
		{
			boolean last = i == parts.length - 1;
			if (last && (parts[i].length() == 0 || parts[i].indexOf(':') >= 0 || parts[i].indexOf('[') >= 0))
				return;
			Matcher m = COMPOUND.matcher(parts[i]);
			while (m.find())
			{
				String name = m.group(2);
				if (m.group(1).equals("#"))
				{
					r.specificity += 10000;
					if (last)
						r.id = name;
				}
				else if (m.group(1).equals("."))
				{
					r.specificity += 100;
					if (last)
						r.classes.add(name);
				}
				else if (!name.equals("*"))
				{
					r.specificity++;
					if (last && (r.tag = HTMLElements.findCode(name)) == 117)	// UNKNOWN
						return;
				}
			}
		}
		r.declarations = d;
		rules.add(r);
		if (r.id != null)
			ids.add(r.id);
		else if (r.tag >= 0)
			tags.add(r.tag);
		else if (r.classes.isEmpty())
			universal = true;
	}

	public boolean hasTag(short tagCode)
	{
		return universal || tags.contains(tagCode);
	}

	public boolean hasId(String id)
	{
		return ids.contains(id);
	}

	/** The block of the matching rule that sets property: highest specificity, then latest; else null. */
	public Declarations getDeclarations4Ws(short property, short tagCode, String id, Set<String> classes)
	{
		Rule best = null;
		for (Rule r : rules)
		{
			if (!r.declarations.has(property) || (best != null && r.specificity < best.specificity)
				|| (r.tag >= 0 && r.tag != tagCode) || (r.id != null && !r.id.equals(id))
				|| !classes.containsAll(r.classes))
				continue;
			best = r;
		}
		return best == null ? null : best.declarations;
	}
}
