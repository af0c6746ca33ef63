/*
 * Filter that keeps only spans tagged with the given tags; unmarked text arrives with
 * NORMAL_TEXT's character, so it survives only when NORMAL_TEXT is included.
 */
package toolbox.ps.summary;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class IncludeTagHandler extends FilterTagHandler {
	private Set<Character> included;

	public IncludeTagHandler(EnumSet<ParsedTextTag> tags) {
		super();

		included = new HashSet<Character>(32);

		for (ParsedTextTag t : tags) {
			this.included.add(t.getChar());
		}
	}

	@Override
	protected boolean accept(char tag) {
		if (included.contains(tag)) {
			return true;
		} else {
			return false;
		}
	}

}
