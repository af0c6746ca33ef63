/*
 * Keeps a serializable list of HTML tags, each a Tag that holds its name, its whole attribute
 * string and a nesting level. Tag writes and reads its fields in one fixed order: name, then
 * attributes, then a 4-byte int level. The two methods must change together, or stored data can no
 * longer be read. copyFields copies all three values from another Tag into this one.
 */
package toolbox.ps.html.commons;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import odis.serialize.IWritable;
import odis.serialize.lib.StringWritable;
import odis.serialize.toolkit.WritableArrayList;

/**
 * NOTE: <br>
 * 修改本类中的常量将<b>颠覆性修改现有数据</b><br>
 * 
 */
public class TagList extends WritableArrayList<TagList.Tag>
{
	public static final String TEXT_NAME = "text";
	public static final String COMMENT_NAME = "comment";

	/**
	 * Supplies a blank Tag, with empty strings and level 0, whenever the base list needs a new
	 * element.
	 */
	protected Tag newElementInstance() { return new Tag(); }

	public static class Tag implements IWritable
	{
		private StringWritable name;
		private StringWritable attributes; // all attributes
		private int level;

		public Tag()
		{
			name = new StringWritable();
			attributes = new StringWritable();
			level = 0;
		}

		public Tag(String name,String attributes, int level)
		{
			this.name = new StringWritable(name);
			this.attributes = new StringWritable(attributes);
			this.level = level;
		}

		public String getName() { return name.get(); }

		public String getAttributes() { return attributes.get(); }

		public int getLevel() { return level; }

		public void readFields(DataInput in) throws IOException
		{
			name.readFields(in);
			attributes.readFields(in);
			level = in.readInt();
		}

		public void writeFields(DataOutput out) throws IOException
		{
			name.writeFields(out);
			attributes.writeFields(out);
			out.writeInt(level);
		}

		public IWritable copyFields(IWritable value)
		{
			if (value == this)
				return this;
			// A value that is not a Tag fails here with ClassCastException.
			Tag that = (Tag)value;
			name.copyFields(that.name);
			attributes.copyFields(that.attributes);
			level = that.level;
			return this;
		}

		public String toString()
		{
			// For example, level 2, name "div" and attributes "id=a" give "2|div|id=a".
			return String.valueOf(level) + '|' + name.get() + '|'
					+ attributes.get();
		}
	}
}
