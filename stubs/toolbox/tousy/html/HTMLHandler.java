/* Replacement for the outside toolbox.tousy.html.HTMLHandler: the events HTMLScanner reports. */
package toolbox.tousy.html;

import java.util.Properties;

public interface HTMLHandler {

	void startDocument();

	void endDocument();

	void startElement(String name, int code, Properties attributes, char[] attrBuffer, int offset, int count);

	void emptyElement(String name, int code, Properties attributes, char[] attrBuffer, int offset, int count);

	void endElement(String name, int code);

	void characters(char[] buf, int offset, int count);

	void comment(char[] buf, int offset, int count);

	void declDoctype(String root, String pubid, String sysid);
}
