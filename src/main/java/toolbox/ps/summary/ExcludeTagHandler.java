/*
 * Filter that drops spans whose tag character belongs to the given tags and keeps all others; an
 * empty set keeps everything.
 */
package toolbox.ps.summary;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class ExcludeTagHandler extends FilterTagHandler {

	private Set<Character> excluded;

	public ExcludeTagHandler(EnumSet<ParsedTextTag> tags) {
		super();

		excluded = new HashSet<Character>(32);

		for (ParsedTextTag t : tags) {
			this.excluded.add(t.getChar());
		}
	}

	@Override
	protected boolean accept(char tag) {
		if (excluded.contains(tag)) {
			return false;
		} else {
			return true;
		}
	}

}
