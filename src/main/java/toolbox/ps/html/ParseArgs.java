package toolbox.ps.html;

import java.util.Map;

/**
 * The arguments of one parse: the page's url, its bytes, and the references that switch the
 * parser's options (see the constants of HtmlParser).
 */
public class ParseArgs {

	private String href;
	private String contentType;
	private byte[] buf;
	private int begin;
	private int count;
	private int pageNum;
	private Map<String, Object> references;

	/**
	 * No content type, page number 1 and the empty references.
	 */
	public ParseArgs(String href, byte[] buf, int begin, int count) {
		this(href, null, buf, begin, count, 1, HtmlParser.EMPTY_REFERENCES);
	}

	public ParseArgs(String href, String contentType, byte[] buf, int begin, int count,
			int pageNum, Map<String, Object> references) {
		this.href = href;
		this.contentType = contentType;
		this.buf = buf;
		this.begin = begin;
		this.count = count;
		this.pageNum = pageNum;
		this.references = references;
	}

	public String getHref() {
		return href;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getBuf() {
		return buf;
	}

	public int getBegin() {
		return begin;
	}

	public int getCount() {
		return count;
	}

	public int getPageNum() {
		return pageNum;
	}

	public Map<String, Object> getReferences() {
		return references;
	}
}
