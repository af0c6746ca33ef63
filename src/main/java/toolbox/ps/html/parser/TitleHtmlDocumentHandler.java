/*
 * Builds the document title from character data and stores it in parseInfo when the document ends.
 * Because element starts are ignored, text is collected from the start of the document until the
 * first end of an element with code 108. Each run also feeds the language detector.
 */
package toolbox.ps.html.parser;

import java.util.Properties;

import toolbox.lang.TraditionToSimple;
import toolbox.ps.utils.StringUtils;

public class TitleHtmlDocumentHandler extends AbstractHtmlDocumentHandler
{
	private boolean convertTraditional;
	private StringBuilder titleBuffer = new StringBuilder();
	
	private boolean hasSeenTitle = false;
		
	public void startHtmlDocument()
	{
		this.convertTraditional = getProperty("convert-traditional", "true").equals("true");
		this.titleBuffer.setLength(0);
		hasSeenTitle = false;
	}
	
	public void endHtmlDocument()
	{			
		parseInfo.setTitle(titleBuffer.toString());			
	}
	
	public void startHtmlElement(String name, int code, Properties attributes)
	{
		
	}
	
	public void onCharacters(char[] buf, int begin, int count)
	{
		if (!hasSeenTitle)
		{
			parseInfo.getLanguageDetector().update(buf, begin, count);
			
			// The text is converted in place unless the convert-traditional property is not
			// "true". Control characters then become spaces before the text is appended.
			if (convertTraditional)
				TraditionToSimple.convert(buf, begin, count);			
			StringUtils.controlToSpace(buf, begin, count);
			
			this.titleBuffer.append(buf, begin, count);
		}
	}
	
	public void endHtmlElement(String name, int code)
	{
		if (code == 108)	// TITLE
			onEndTitle();
	}
	
	private void onEndTitle()
	{
		hasSeenTitle = true;
	}		
	
	public String toString()
	{
		return "TITLE: " + titleBuffer.toString() + "\n";
	}
}
