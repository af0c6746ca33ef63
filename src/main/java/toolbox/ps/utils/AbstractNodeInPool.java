/*
 * Base for pooled objects; the next link chains nodes inside ObjectAllocator's lists.
 */
package toolbox.ps.utils;

public abstract class AbstractNodeInPool {
	private AbstractNodeInPool next;

	public AbstractNodeInPool getNext() {
		return next;
	}

	public void setNext(AbstractNodeInPool next) {
		this.next = next;
	}

	public abstract void clear();
}
