/* Replacement for the outside toolbox.text.patternsearch.PatternSearcherFactory: makes searchers. */
package toolbox.text.patternsearch;

public class PatternSearcherFactory {

	/** A new searcher per call; the name ("wu-manber") is not consulted. */
	public static IPatternSearcher createPatternSearcher(String name) {
		return new WuManberSearcher();
	}
}
