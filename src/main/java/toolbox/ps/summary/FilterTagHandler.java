/*
 * Collects the text ranges whose tag a subclass accepts into one reusable buffer; beginText must
 * run before text or getFilteredText, since it creates the buffer.
 */
package toolbox.ps.summary;

public abstract class FilterTagHandler implements TagHandler {
	private StringBuilder buffer;

	public void beginText(String text) {
		if (buffer == null || buffer.capacity() < text.length()) {
			buffer = new StringBuilder(text.length());
		} else {
			buffer.setLength(0);
		}
	}

	protected abstract boolean accept(char tag);

	public void text(char tag, String text, int start, int end) {
		if (accept(tag)) {
			buffer.append(text, start, end);
		}
	}

	public void endText() {

	}

	public String getFilteredText() {
		return buffer.toString();
	}
}
