/*
 * Treats a page as a weather forecast when its title contains one weather word and one forecast or
 * information word, in Chinese or English. Only then are scope and page type overwritten;
 * otherwise parseInfo is left unchanged.
 */
package toolbox.ps.html.analyzers;

import java.util.Map;
import java.util.regex.Pattern;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ScopeType;

/**
 * 根据页面标题判断页面是否是天气预报页面
 */
public class WeatherAnalyzer implements IAnalyzer {

	/**
	 * Any one match is enough; the loop does not stop early.
	 */
	private static final Pattern[] weatherPatterns = {
			Pattern.compile("天气", Pattern.CASE_INSENSITIVE),
			Pattern.compile("气象", Pattern.CASE_INSENSITIVE),
			Pattern.compile("weather", Pattern.CASE_INSENSITIVE) };

	/**
	 * Checked only after a weather word is found; the first hit sets both types and returns.
	 */
	private static final Pattern[] forcastPatterns = {
			Pattern.compile("预报", Pattern.CASE_INSENSITIVE),
			Pattern.compile("信息", Pattern.CASE_INSENSITIVE),
			Pattern.compile("forecast", Pattern.CASE_INSENSITIVE), };

	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		boolean found = false;
		
		for (Pattern p : weatherPatterns) {
			if (p.matcher(parseInfo.getTitle()).find()) {
				found = true;
			}
		}
		
		if (!found) {
			return;
		}

		for (Pattern p : forcastPatterns) {
			if (p.matcher(parseInfo.getTitle()).find()) {
				parseInfo.setScopeType(ScopeType.WEATHER_SCOPE);
				parseInfo.setPageType(PageType.NORMAL_PAGE);
				return;
			}
		}
	}

}
