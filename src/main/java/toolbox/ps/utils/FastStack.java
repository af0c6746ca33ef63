package toolbox.ps.utils;

import java.util.ArrayList;

/**
 * An unsynchronized stack that grows as needed. pop and peek on an empty stack give null.
 */
public class FastStack<T> {

	private ArrayList<T> items;

	public FastStack(int initialCapacity) {
		items = new ArrayList<T>(initialCapacity);
	}

	public void push(T item) {
		items.add(item);
	}

	public T pop() {
		return items.isEmpty() ? null : items.remove(items.size() - 1);
	}

	public T peek() {
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}

	/**
	 * The number of items on the stack.
	 */
	public int getTop() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void clear() {
		items.clear();
	}
}
