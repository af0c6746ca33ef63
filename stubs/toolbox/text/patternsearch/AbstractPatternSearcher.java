/* Replacement for the outside toolbox.text.patternsearch.AbstractPatternSearcher: holds the handler. */
package toolbox.text.patternsearch;

import java.util.Set;

public abstract class AbstractPatternSearcher implements IPatternSearcher {

	protected IMatchHandler handler;

	public void setHandler(IMatchHandler handler) {
		this.handler = handler;
	}

	public abstract boolean compile(Set<String> words, Object... params);

	public abstract void search(String text);
}
