/* Replacement for the outside toolbox.text.patternsearch.HitHandler: records whether anything matched. */
package toolbox.text.patternsearch;

public class HitHandler implements IMatchHandler {

	private boolean hit;

	public boolean foundAt(int startIndex, String term) {
		hit = true;
		return false; // one hit is enough
	}

	public void clear() {
		hit = false;
	}

	public boolean isHit() {
		return hit;
	}
}
