package toolbox.ps.summary;

/**
 * 扫描TaggedText的简单实现。
 */
public class TagScanner {
	private static final NullTagHandler NULL_HANDLER = new NullTagHandler();
	/**
	 * Text outside any mark is reported with the NORMAL_TEXT char.
	 */
	private static final char DEFAULT_TAG = ParsedTextTag.NORMAL_TEXT.getChar();

	private TagHandler handler;

	public TagScanner() {
		this.handler = NULL_HANDLER;
	}

	public void setHanlder(TagHandler handler) {
		this.handler = handler;
	}

	public void scan(String text) {
		int start = 0;
		int pos = 0;
		int len = text.length();

		handler.beginText(text);

		while (start < len) {
			pos = text.indexOf(ParsedTextTag.START_TAG, start);
			if (pos < 0) {
				handler.text(DEFAULT_TAG, text, start, len);
				start = len;
				continue;
			} else if (pos > start) {
				handler.text(DEFAULT_TAG, text, start, pos);
			}

			// The char right after the start mark is the tag; the content begins after it. A start
			// mark that ends the text has no tag, and scanning stops there.
			if (pos + ParsedTextTag.START_TAG_LENGTH >= len) {
				break;
			}
			char tag = text.charAt(pos + ParsedTextTag.START_TAG_LENGTH);
			start = pos + ParsedTextTag.START_TAG_LENGTH + 1;

			// An unclosed mark extends its tag to the end of the text.
			pos = text.indexOf(ParsedTextTag.END_TAG, start);
			if (pos < 0) {
				handler.text(tag, text, start, len);
				start = len;
				continue;
			} else {
				// 处理标注内容
				handler.text(tag, text, start, pos);
			}

			// Skips the end mark and its tag char without checking that the char matches.
			start = pos + ParsedTextTag.END_TAG_LENGTH + 1;
		}

		handler.endText();
	}
}
