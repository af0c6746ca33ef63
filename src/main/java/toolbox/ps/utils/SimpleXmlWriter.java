/*
 * Turns flat text into an indented XML document with root, item and property elements, streamed
 * through a SAX TransformerHandler into the caller's StreamResult. The constructor or
 * setXmlDocStructure sets the element names, and the delimiter can be changed before calling
 * write. write splits the text into values, groups each properties.length values into one item,
 * and gives each value its own property element in the order of the properties array. Indentation
 * comes from prefixes of the shared WHITESPACE array.
 */
package toolbox.ps.utils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Scanner;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SimpleXmlWriter {
	public final static String EMPTY_URI = "";
	public final static String EMPTY_LOCAL_NAME = "";
	public final static Attributes EMPTY_ATTRIBUTES = new AttributesImpl();
	/**
	 * Newline followed by eight spaces; write passes the first 1, 5 or 9 chars to get a newline
	 * indented by 0, 4 or 8 spaces for root, item and property levels.
	 */
	public final static char[] WHITESPACE = "\n        ".toCharArray();

	private String root;
	private String item;
	private String[] properties;

	/**
	 * Default newline means one value per input line; Scanner.useDelimiter reads this string as a
	 * regular expression.
	 */
	private String delimiter = "\n";

	public SimpleXmlWriter(String root, String item, String... properties) {
		this.root = root;
		this.item = item;
		this.properties = properties;
	}

	/**
	 * Only affects later write calls; the array reference is stored as given, so later changes to
	 * the caller's array also change the output.
	 */
	public void setXmlDocStructure(String root, String item, String... properties) {
		this.root = root;
		this.item = item;
		this.properties = properties;
	}
	
	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void write(String xml, StreamResult result) {
		SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		TransformerHandler handler;

		try {
			handler = factory.newTransformerHandler();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		}

		Transformer transformer = handler.getTransformer();
		// Setting the encoding on the handler's transformer is what makes the serialized output
		// UTF-8.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		handler.setResult(result);
		// The Scanner yields the values between delimiter matches, in order.
		Scanner scanner = new Scanner(new BufferedReader(new StringReader(xml)));
		scanner.useDelimiter(delimiter);
		try {
			handler.startDocument();
			handler.ignorableWhitespace(WHITESPACE, 0, 1);
			handler.startElement(EMPTY_URI, EMPTY_LOCAL_NAME, root, EMPTY_ATTRIBUTES);
			// Holds the values for one item; it is refilled for each item before anything for that
			// item is written.
			String[] lines = new String[properties.length];
			while (true) {
				for (int i = 0; i < properties.length; i++) {
					// An item is only written once all its values have been read, so a short final
					// group is dropped. Example: properties {a, b} and input "x\ny\nz" give one
					// item <a>x</a><b>y</b>, and z is discarded when the root is closed.
					if (scanner.hasNext()) {
						lines[i] = scanner.next();
					} else {
						handler.ignorableWhitespace(WHITESPACE, 0, 1);
						handler.endElement(EMPTY_URI, EMPTY_LOCAL_NAME, root);
						handler.endDocument();
						return;
					}
				}
				// Newline plus four spaces before each item tag.
				handler.ignorableWhitespace(WHITESPACE, 0, 5);
				handler.startElement(EMPTY_URI, EMPTY_LOCAL_NAME, item, EMPTY_ATTRIBUTES);
				for (int i = 0; i < properties.length; i++) {
					handler.ignorableWhitespace(WHITESPACE, 0, 9);
					handler.startElement(EMPTY_URI, EMPTY_LOCAL_NAME, properties[i], EMPTY_ATTRIBUTES);
					// The value becomes the text content of its property element; the handler
					// writes it as character data.
					handler.characters(lines[i].toCharArray(), 0, lines[i].length());
					handler.endElement(EMPTY_URI, EMPTY_LOCAL_NAME, properties[i]);
				}
				handler.ignorableWhitespace(WHITESPACE, 0, 5);
				handler.endElement(EMPTY_URI, EMPTY_LOCAL_NAME, item);
			}
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}

	}

}
