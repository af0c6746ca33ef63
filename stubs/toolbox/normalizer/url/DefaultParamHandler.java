/* Replacement for the outside toolbox.normalizer.url.DefaultParamHandler: decides whether a #bookmark is kept. */
package toolbox.normalizer.url;

public class DefaultParamHandler {

	public DefaultParamHandler() {
	}

	public boolean acceptBookmark(String bookmark) {
		return false;
	}
}
