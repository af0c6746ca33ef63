/*
 * Filter that keeps every tagged span, so filtering only strips the markers.
 */
package toolbox.ps.summary;

public class AcceptAllTagHandler extends FilterTagHandler {

	@Override
	protected boolean accept(char tag) {
		return true;
	}

}
