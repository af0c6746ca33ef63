/* Replacement for the outside toolbox.text.patternsearch.IMatchHandler: receives the matches. */
package toolbox.text.patternsearch;

public interface IMatchHandler {

	/** Called for each match of term at startIndex; false stops the search. */
	boolean foundAt(int startIndex, String term);
}
