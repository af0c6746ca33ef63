/* Replacement for the outside odis.serialize.IWritable: an object written to and read from a stream. */
package odis.serialize;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface IWritable {

	void writeFields(DataOutput out) throws IOException;

	void readFields(DataInput in) throws IOException;

	/** Makes this a copy of value; returns this. */
	IWritable copyFields(IWritable value);
}
