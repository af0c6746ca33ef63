package toolbox.ps.html.analyzers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import odis.conf.OdisLibConfig;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ScopeType;

/**
 * This analyzer is used to detect individual information page. Slightly different than normal page, the personal information page does not contains much contents. it only shows information about its owner. here we use url pattern and hostname as key word to decide whether it is a personal information page or not.
 * 
 *
 */
public class IndividualInformationAnalyzer implements IAnalyzer{

	
	/**
	 * Read from the "ps/" folder under the configuration directory.
	 */
	public static final String INDIVIDUAL_INFORMATION_CONFIG = "individualPattern.txt";
	
	/**
	 * Keyed by full host name; the pattern must match the whole URL.
	 */
	private HashMap<String, Pattern> individualPatternMapForHostName;
	
	/**
	 * Keyed by host name with its first label removed.
	 */
	private HashMap<String, Pattern> individualPatternMapForDomain;
	
	public IndividualInformationAnalyzer()
	{
	    individualPatternMapForHostName = new HashMap<String, Pattern>();
	    individualPatternMapForDomain = new HashMap<String, Pattern>();
	}
	
	/**
	 * initialize the analyzer, load the regular expression patterns from predetermined configuration file and convert it to Pattern type. 
	 * 
	 * @return true if initialize done, false otherwise 
	 */
	public boolean initialize()
	{
		try {
			//OdisLibConfig.getConfigDir() can return the /ODIS_HOME/conf/
			File patternFile = new File(OdisLibConfig.getConfigDir(), "ps/"+INDIVIDUAL_INFORMATION_CONFIG);
			// Without the file, both maps stay empty and analyze never marks a page.
			if (!patternFile.exists()){
				return false;
			}
			BufferedReader reader = new BufferedReader(new FileReader(patternFile)); 
 			while (reader.ready()) { 
 				String line = reader.readLine();
 				if (line == null) { 
 					continue; 
 				}
 				// If "://" is absent, indexOf gives -1, so begin is 2.
 				int begin = line.indexOf("://") + 3;
 				int end = line.indexOf("/", begin);
 				if (end == -1){
 					end = line.length();
 				}
 				if (end == line.length() || end == line.length() -1 || end == line.length()-2)
 				{
 					begin = line.indexOf("\\.") + 2;
 					this.individualPatternMapForDomain.put(line.substring(begin, end).replace("\\", ""), Pattern.compile(line));
 				}
 				else
 				{
 					this.individualPatternMapForHostName.put(line.substring(begin, end).replace("\\", ""), Pattern.compile(line));
 				}
 			}
 			reader.close();
		} catch (IOException e) {
			// On a read error the maps may already hold the earlier lines.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see toolbox.ps.html.analyzers.IAnalyzer#analyze(toolbox.ps.html.commons.HtmlParseInfo, java.util.Map)
	 * 
	 * analyze function will check whether url and host name of this html page is individualInformationPage or not
	 */
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String,Object> references) {
		
		URL url = parseInfo.getUrl();
		String urlString = url.toString();
		String hostname = url.getHost();
		//get the maindomain of this page
		int begin = hostname.indexOf('.')+ 1;
		String domain = hostname.substring(begin);
		Pattern hostnamePattern = individualPatternMapForHostName.get(hostname);
		Pattern domainPattern = individualPatternMapForDomain.get(domain);
		
		Matcher m = null;
		if(hostnamePattern != null){
			m = hostnamePattern.matcher(urlString);
			if (m.matches()){
				parseInfo.setScopeType(ScopeType.INDIVIDUAL_INFORMATION_SCOPE);
			}
		}
		// Checked independently of the host pattern; either match sets the scope.
		if(domainPattern != null){
			m = domainPattern.matcher(urlString);
			if (m.matches()){
				parseInfo.setScopeType(ScopeType.INDIVIDUAL_INFORMATION_SCOPE);
			}
		}
	}
	
}
