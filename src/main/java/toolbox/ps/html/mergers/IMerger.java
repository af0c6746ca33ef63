/*
 * Contract for a pass over a parsed page with a map of named references, which GeneralMerger uses
 * to rebuild text segments.
 */
package toolbox.ps.html.mergers;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;

public interface IMerger {

	void merge (HtmlParseInfo parseInfo, Map<String, Object> references);

}
