/*
 * Runs each added analyzer in insertion order on the same parse info and references map, so later
 * analyzers see segment types set by earlier ones.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;

public class CompositeAnalyzer implements IAnalyzer {

	private List<IAnalyzer> analyzers=new ArrayList<IAnalyzer>();

	public void addAnalyzer(IAnalyzer analyzer){
		this.analyzers.add(analyzer);
	}

	public void clear(){
		analyzers.clear();
	}
	
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		for(IAnalyzer analyzer:analyzers){
			analyzer.analyze(parseInfo, references);
		}
	}

}
