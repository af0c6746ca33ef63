/*
 * Replacement for the outside toolbox.tousy.html.HTMLScanner: NekoHTML tokenizes and balances the
 * tags; its events are handed on to the registered HTMLHandlers.
 */
package toolbox.tousy.html;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.cyberneko.html.HTMLConfiguration;
import org.cyberneko.html.HTMLEventInfo;
import org.cyberneko.html.filters.DefaultFilter;

public class HTMLScanner {
	private static final String AUGS = "http://cyberneko.org/html/features/augmentations";

	private List<HTMLHandler> handlers = new ArrayList<HTMLHandler>();
	private HTMLConfiguration config = new HTMLConfiguration();
	/** The source being scanned, for the raw attribute text. */
	private char[] src;
	/** Text not yet reported: consecutive text comes in one call. */
	private StringBuilder text = new StringBuilder();

	public HTMLScanner() {
		config.setFeature(AUGS, true);
		config.setFeature("http://cyberneko.org/html/features/scanner/ignore-specified-charset", true);
		config.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
		config.setProperty("http://cyberneko.org/html/properties/names/attrs", "lower");
		config.setDocumentHandler(new Adapter());
	}

	public void registerHtmlHandler(HTMLHandler handler) {
		handlers.add(handler);
	}

	public void scan(Reader reader) throws IOException {
		CharArrayWriter w = new CharArrayWriter();
		char[] b = new char[8192];
		for (int n; (n = reader.read(b)) != -1;)
			w.write(b, 0, n);
		src = w.toCharArray();
		// A byte order mark the reader kept is no text; a space keeps the offsets.
		if (src.length > 0 && src[0] == '\uFEFF')
			src[0] = ' ';
		try {
			config.parse(new XMLInputSource(null, null, null, new CharArrayReader(src), null));
		} finally {
			src = null;
		}
	}

	private void flush() {
		if (text.length() > 0) {
			char[] buf = new char[text.length()];
			text.getChars(0, buf.length, buf, 0);
			text.setLength(0);
			for (HTMLHandler h : handlers)
				h.characters(buf, 0, buf.length);
		}
	}

	private void element(QName element, XMLAttributes attrs, Augmentations augs, boolean empty) {
		flush();
		String name = element.rawname;
		int code = HTMLElements.findCode(name);
		Properties p = new Properties();
		// Backwards, so the first of repeated attributes wins.
		for (int i = attrs.getLength() - 1; i >= 0; i--)
			p.setProperty(attrs.getQName(i), attrs.getValue(i));
		// The raw attribute text lies between "<name" and ">" (or "/>"); null, -1, -1 for implied
		// elements.
		HTMLEventInfo info = (HTMLEventInfo) augs.getItem(AUGS);
		int b = info.getBeginCharacterOffset(), s = b + name.length() + 1, e = info.getEndCharacterOffset();
		char[] buf = null;
		if (info.isSynthesized() || b < 0 || s > e || e > src.length || src[b] != '<') {
			s = e = -1;
		} else {
			if (e > s && src[e - 1] == '>')
				e--;
			if (e > s && src[e - 1] == '/')
				e--;
			buf = src;
		}
		for (HTMLHandler h : handlers) {
			if (empty)
				h.emptyElement(name, code, p, buf, s, buf == null ? -1 : e - s);
			else
				h.startElement(name, code, p, buf, s, buf == null ? -1 : e - s);
		}
	}

	private class Adapter extends DefaultFilter {

		public void startDocument(XMLLocator locator, String encoding, NamespaceContext nsContext, Augmentations augs) {
			text.setLength(0);
			for (HTMLHandler h : handlers)
				h.startDocument();
		}

		public void endDocument(Augmentations augs) {
			flush();
			for (HTMLHandler h : handlers)
				h.endDocument();
		}

		public void doctypeDecl(String root, String pubid, String sysid, Augmentations augs) {
			for (HTMLHandler h : handlers)
				h.declDoctype(root, pubid, sysid);
		}

		public void startElement(QName element, XMLAttributes attrs, Augmentations augs) {
			element(element, attrs, augs, false);
		}

		public void emptyElement(QName element, XMLAttributes attrs, Augmentations augs) {
			element(element, attrs, augs, true);
		}

		public void endElement(QName element, Augmentations augs) {
			flush();
			int code = HTMLElements.findCode(element.rawname);
			for (HTMLHandler h : handlers)
				h.endElement(element.rawname, code);
		}

		public void characters(XMLString t, Augmentations augs) {
			text.append(t.ch, t.offset, t.length);
		}

		public void comment(XMLString t, Augmentations augs) {
			flush();
			for (HTMLHandler h : handlers)
				h.comment(Arrays.copyOfRange(t.ch, t.offset, t.offset + t.length), 0, t.length);
		}
	}
}
