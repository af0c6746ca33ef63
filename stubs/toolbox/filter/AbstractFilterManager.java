/* Replacement for the outside toolbox.filter.AbstractFilterManager: a source of filter lists by key
 * (e.g. "filter.url.list"), which a subclass supplies. */
package toolbox.filter;

public abstract class AbstractFilterManager {

	/** The list under key; never null. */
	public abstract FilterList<String> getFilterList(String key);
}
