/* Replacement for the outside toolbox.filter.FilterList: drops the values the list holds. */
package toolbox.filter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FilterList<T> {

	private Set<T> values;

	public FilterList(Collection<? extends T> values) {
		this.values = new HashSet<T>(values);
	}

	/** True keeps value, false drops it (it is in the list). */
	public boolean filter(T value) {
		return !values.contains(value);
	}
}
