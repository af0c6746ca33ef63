/* Replacement for the outside toolbox.text.patternsearch.CounterHandler: counts the matches. */
package toolbox.text.patternsearch;

public class CounterHandler implements IMatchHandler {

	private int counter;

	public boolean foundAt(int startIndex, String term) {
		counter++;
		return true;
	}

	public void ClearCounter() {
		counter = 0;
	}

	public int getCounter() {
		return counter;
	}
}
