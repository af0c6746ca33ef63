/* Replacement for the outside odis.serialize.lib.StringWritable: a string written as its UTF-8
 * byte count (an int) and the bytes. */
package odis.serialize.lib;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import odis.serialize.IWritable;

public class StringWritable implements IWritable {

	private String value;

	public StringWritable() {
		this("");
	}

	public StringWritable(String value) {
		this.value = value;
	}

	public String get() {
		return value;
	}

	public void writeFields(DataOutput out) throws IOException {
		byte[] bytes = value.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public void readFields(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		value = new String(bytes, "UTF-8");
	}

	public IWritable copyFields(IWritable value) {
		this.value = ((StringWritable) value).value;
		return this;
	}
}
