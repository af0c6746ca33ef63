package toolbox.ps.html.analyzers;

import java.util.Map;

import toolbox.misc.net.UrlUtils;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ScopeType;

/**
 * This Analyzer will find out <b>LOGIN_SCOPE</b>
 * The <b>scopetype</b> will be set in this <b>analyze</b>
 * Be careful about reloading this method
 */
public class LoginAnalyzer implements IAnalyzer {

	
	/* (non-Javadoc)
	 * @see toolbox.ps.html.analyzers.IAnalyzer#analyze(toolbox.ps.html.commons.HtmlParseInfo, java.util.Map)
	 * 
	 * a page whose url file name contains "login" (case-insensitive) is marked as LOGIN_SCOPE.
	 */
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String,Object> references)
	{
		// Upper-cased first, so "Login.jsp" matches; only the file name is checked, not the host
		// or directories.
		String url = parseInfo.getUrl().toString().toUpperCase();
		
		String filename = UrlUtils.getUrlFile(url);
		if (filename.contains("LOGIN"))
		{
			parseInfo.setScopeType(ScopeType.LOGIN_SCOPE);
			return;
		}
		
	}
}
