/*
 * Replacement for the outside toolbox.tousy.html.HTMLElements: element codes and names, handed
 * on to NekoHTML's element table, whose codes are the ones the parser compares.
 */
package toolbox.tousy.html;

public class HTMLElements {

	public static class ElementEntry {
		public short code;
		private String name;

		ElementEntry(short code, String name) {
			this.code = code;
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	/** Never null: an unknown code gives the UNKNOWN element. */
	public static ElementEntry findElement(int code) {
		short unknown = org.cyberneko.html.HTMLElements.UNKNOWN;
		org.cyberneko.html.HTMLElements.Element e = org.cyberneko.html.HTMLElements
				.getElement(code >= 0 && code < unknown ? (short) code : unknown);
		return new ElementEntry(e.code, e.name.toLowerCase());
	}

	/** The code of an element name in any case; UNKNOWN for a name the table lacks. */
	public static short findCode(String name) {
		return org.cyberneko.html.HTMLElements.getElement(name).code;
	}
}
