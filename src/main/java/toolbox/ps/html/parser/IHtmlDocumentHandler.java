package toolbox.ps.html.parser;

import java.util.Properties;

/**
 * This interface describes an object that can be used to detect events in an
 * HTML document.
 */
public interface IHtmlDocumentHandler {
    /**
     * Inform this handler that parsing an HTML document has been started. This
     * method needs to be called before any of the parsing events take place.
     */
    public void startHtmlDocument();

    /**
     * Inform this handler that the parsing of an HTML document has ended.
     */
    public void endHtmlDocument();

    /**
     * Callback method used to inform this handler about the starting of an HTML
     * page element.
     * 
     * @param name
     *            The actual name of the HTML page element.
     * @param code
     *            The constant code of the element
     * @param attributes
     *            The attributes associated with this element.
     */
    public void startHtmlElement(String name, int code, Properties attributes);

    /**
     * Callback method used to inform this handler about the closure of an HTML
     * page element.
     * 
     * @param name
     *            The name of the HTML page element being closed.
     * @param code
     *            The constant code of the element
     */
    public void endHtmlElement(String name, int code);

}
