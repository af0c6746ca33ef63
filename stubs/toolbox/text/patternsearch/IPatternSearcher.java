/* Replacement for the outside toolbox.text.patternsearch.IPatternSearcher: a multi-word searcher. */
package toolbox.text.patternsearch;

import java.util.Set;

public interface IPatternSearcher {

	void setHandler(IMatchHandler handler);

	/** Prepares the searcher for the words; false when it cannot be used. */
	boolean compile(Set<String> words, Object... params);

	/** Reports the matches in text to the handler. */
	void search(String text);
}
