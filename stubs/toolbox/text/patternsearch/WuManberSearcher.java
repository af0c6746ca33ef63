/* Replacement for the outside "wu-manber" searcher: exact, case-sensitive multi-word search that
 * reports every occurrence, overlapping ones included, in text order. */
package toolbox.text.patternsearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WuManberSearcher extends AbstractPatternSearcher {

	// Words by their first char; empty words are dropped.
	private Map<Character, List<String>> words = new HashMap<Character, List<String>>();

	@Override
	public boolean compile(Set<String> words, Object... params) {
		this.words.clear();
		for (String word : words) {
			if (word.length() > 0) {
				List<String> list = this.words.get(word.charAt(0));
				if (list == null) {
					list = new ArrayList<String>();
					this.words.put(word.charAt(0), list);
				}
				list.add(word);
			}
		}
		return !words.isEmpty();
	}

	@Override
	public void search(String text) {
		for (int i = 0; i < text.length(); i++) {
			List<String> list = words.get(text.charAt(i));
			if (list != null) {
				for (String word : list) {
					if (text.startsWith(word, i) && !handler.foundAt(i, word)) {
						return;
					}
				}
			}
		}
	}
}
