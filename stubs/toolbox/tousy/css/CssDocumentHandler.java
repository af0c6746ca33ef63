/* Replacement for the outside toolbox.tousy.css.CssDocumentHandler: holds the rules gathered
 * from a document's style sheets until clear(). */
package toolbox.tousy.css;

public class CssDocumentHandler
{
	private CssParseInfo parseInfo = new CssParseInfo();

	public void clear()
	{
		parseInfo = new CssParseInfo();
	}

	public CssParseInfo getParseInfo()
	{
		return parseInfo;
	}
}
