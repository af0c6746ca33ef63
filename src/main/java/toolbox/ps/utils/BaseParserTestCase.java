/*
 * JUnit 3 test base: setUp parses description + ".xml" into the handler's expected results, then
 * test feeds description + ".zip" through the ZipWalker to that same handler.
 */
package toolbox.ps.utils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * 测试用例的基类。
 * 
 * 提供一种模板方法，避免编写过多重复代码。
 *
 * 按description装载标准结论xml文件和zip文件。
 */
public abstract class BaseParserTestCase extends TestCase {

	protected String description;
	protected ZipWalker walker = new ZipWalker();
	protected AbstractTestZipHandler handler;

	public BaseParserTestCase(String description, AbstractTestZipHandler handler) {
		this.description = description;
		this.handler = handler;
		walker.setZipHandler(handler);
	}

	protected void setUp() {
		// 先尝试装载标准结论信息
		InputStream is = this.getClass().getResourceAsStream(description + ".xml");
		if (is == null) {
			throw new RuntimeException("resource file '" + description + ".xml' not found");
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// These two SAX features stop the parser from resolving external entities declared in
			// the XML file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);
			// The handler loads its expected results here; JUnit calls setUp before test, which
			// relies on them.
			handler.loadStandardInfos(document);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void test() {
		// 处理zip文件的内容
		InputStream is = this.getClass().getResourceAsStream(description + ".zip");
		if (is == null) {
			throw new RuntimeException("resource file '" + description + ".zip' not found");
		}
		walker.walk(is);
	}
}
