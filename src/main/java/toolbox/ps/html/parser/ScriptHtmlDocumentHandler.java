package toolbox.ps.html.parser;

import java.util.Properties;

import toolbox.misc.net.UrlUtils;
import toolbox.ps.utils.ScriptJumpDetector;

/** 
 * This class searches for possible redirection link in the script code.
 */
public class ScriptHtmlDocumentHandler extends AbstractHtmlTextHandler {

	public static final int MAX_SCRIPT_JUMP_DETECT_COUNT = 5;
	public static final int MAX_SCRIPT_LENGTH = 4096;

	private StringBuilder scriptBuf = new StringBuilder();
	private boolean isHomePage = false;
	/**
	 * Number of script start tags seen in this document.
	 */
	private int count = 0;

	@Override
	public void startHtmlDocument() {
		count = 0;
		scriptBuf.setLength(0);
		// On a host's home page all script text is kept, up to the limit. Elsewhere only chunks
		// that contain a jump statement are kept.
		isHomePage = UrlUtils.isHomePageForHost(parseInfo.getBase().toString(),
				false);
	}

	@Override
	public void endHtmlDocument() {
		String redirect = parseInfo.getScriptJumpHref();

		// check to see if we should execute the script
		if (redirect == null || redirect.length() <= 0) {
			if (references != null) {
				String value = (String) references.get("exec-script");
				if (value != null && value.equalsIgnoreCase("true")) {
					String script = parseInfo.getScripts();
					if (script == null || script.length() <= 0) {
						return;
					}
				}
			}
		}
	}

	@Override
	public void startHtmlElement(String name, int code, Properties attributes) {
		if (code == 90) { // <script>
			onStartScript(attributes);
			// Counted after the tag is handled, so only the text of the first five scripts is
			// searched for a jump.
			count++;
		} else if (code == 14) { // <body>
			onStartBody(attributes);
		}
	}

	private void onStartScript(Properties attributes) {
		if (attributes == null) {
			return;
		}

		String src = attributes.getProperty("src");
		if (src != null) {
			parseInfo.recordIncludedScripts(src.trim());
		}
	}

	/** to detect redirection in scripts included as value of onload */
	private void onStartBody(Properties attributes) {
		if (attributes == null) {
			return;
		}

		String onLoad = attributes.getProperty("onload");
		if (onLoad != null) {
			String redirect = ScriptJumpDetector.detectJumpHref(onLoad);
			if (redirect != null) {
				// An onload jump replaces any jump found earlier.
				parseInfo.setScriptJumpHref(redirect);
			}

			scriptBuf.append(onLoad).append("\n");
		}
	}

	public void onCharacters(char[] buf, int begin, int count) {
		// keep scripts that may redirect to another page, up to
		// MAX_SCRIPT_LENGTH characters
		if (count + scriptBuf.length() <= MAX_SCRIPT_LENGTH
				&& (isHomePage || ScriptJumpDetector.hasJumpStatement(buf,
						begin, count))) {
			scriptBuf.append(buf, begin, count).append("\n");
		}

		// only the first scripts are searched, until a jump is found
		if (this.count > MAX_SCRIPT_JUMP_DETECT_COUNT
				|| parseInfo.getScriptJumpHref() != null) {
			return;
		}

		String redirect = ScriptJumpDetector.detectJumpHref(buf, begin, count);
		if (redirect != null) {
			parseInfo.setScriptJumpHref(redirect);
		}
	}

	@Override
	public void endHtmlElement(String name, int code) {
		// Published on every end tag, so parseInfo always holds the buffer as it stands so far.
		parseInfo.setScripts(scriptBuf.toString());
	}

}
