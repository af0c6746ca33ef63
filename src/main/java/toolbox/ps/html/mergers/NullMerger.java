/*
 * Merger that leaves the parse info untouched. get() returns one shared instance created when the
 * class loads, for use wherever an IMerger is required.
 */
package toolbox.ps.html.mergers;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;

public class NullMerger implements IMerger {

	private static final NullMerger THIS = new NullMerger();

	
	public static NullMerger get () {
		return THIS;
	}


	public void merge (HtmlParseInfo parseInfo, Map<String, Object> references) {
	}
}
