/*
 * Test zip handler: subclasses fill standardInfos from an XML document, compare each entry's bytes
 * against it, then assert.
 */
package toolbox.ps.utils;

import java.util.Map;

import org.w3c.dom.Document;

public abstract class AbstractTestZipHandler implements IZipHandler {
	protected Map<String, Object> standardInfos;

	protected abstract void loadStandardInfos(Document document);

	protected abstract boolean compare(Object standardInfo, byte[] buffer);
	
	protected abstract void assertCondition();
}
