/*
 * Link filter that accepts every link, ignoring both href and anchor.
 */
package toolbox.ps.html.dumpers;

public class NullLinkFilter implements ILinkFilter {

	@Override
	public boolean acceptLink(String href, String anchor) {
		return true;
	}

}
