/* Replacement for the outside odis.serialize.toolkit.WritableArrayList: a list of writables
 * written as its size and then each element. */
package odis.serialize.toolkit;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

import odis.serialize.IWritable;

public abstract class WritableArrayList<T extends IWritable> extends ArrayList<T> implements IWritable {

	private static final long serialVersionUID = 1L;

	/** A new empty element for readFields and copyFields to fill. */
	protected abstract T newElementInstance();

	public void writeFields(DataOutput out) throws IOException {
		out.writeInt(size());
		for (T element : this) {
			element.writeFields(out);
		}
	}

	public void readFields(DataInput in) throws IOException {
		clear();
		for (int n = in.readInt(); n > 0; n--) {
			T element = newElementInstance();
			element.readFields(in);
			add(element);
		}
	}

	/** Makes this a deep copy of value, another list of the same element type. */
	@SuppressWarnings("unchecked")
	public IWritable copyFields(IWritable value) {
		if (value != this) {
			clear();
			for (T element : (WritableArrayList<T>) value) {
				T copy = newElementInstance();
				copy.copyFields(element);
				add(copy);
			}
		}
		return this;
	}
}
