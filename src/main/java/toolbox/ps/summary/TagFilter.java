/*
 * Runs a TagScanner over a text and returns what its handler kept; the default handler keeps every
 * span, so filter only strips the markers. setTagHandler updates the scanner and the field
 * together.
 */
package toolbox.ps.summary;

public class TagFilter {
	private TagHandler handler;
	private TagScanner scanner;

	public TagFilter() {
		this(new AcceptAllTagHandler());
	}

	public TagFilter(TagHandler handler) {
		super();
		this.scanner = new TagScanner();
		this.handler = handler;
		this.scanner.setHanlder(handler);
	}

	public TagHandler getTagHandler() {
		return this.handler;
	}

	public void setTagHandler(TagHandler handler) {
		this.handler = handler;
		this.scanner.setHanlder(handler);
	}

	public String filter(String text) {
		this.scanner.scan(text);
		return this.handler.getFilteredText();
	}
}
