package toolbox.ps.html.parser;

import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;

/**
 * An abstract implementation of <code>IHtmlDocumentHandler</code>.
 * <p>
 * This abstract class will keep a reference of <code>HtmlParseInfo</code> to which
 * subclasses can put results of a HTML document parsing. The subclasses are usually
 * registered to <code>HTMLScanner</code> for a particular task. Sibclasses can access
 * the arguments passed in <code>HtmlParser</code>.
 * <p>
 * There might be instances in which a handler depends on another handler. For instance,
 * if handler A depends on B and B is registered to <code>HTMLScanner</code> before A, 
 * A can obtain the results of B through <code>parseInfo</code>. Thus, as long as B is 
 * registered before A, HTML document parsing tasks, which are usually template methods 
 * defined in <code>IHtmlDocumentHandler</code>, will be called in the same order.
 * 
 *
 */
public abstract class AbstractHtmlDocumentHandler implements 
IHtmlDocumentHandler {

    /** A reference of <code>HtmlParseInfo</code> to which results will be put. */
    protected HtmlParseInfo parseInfo;
    /** The references passed to a HTML document parser. */
    protected Map<String, Object> references;
    
    public HtmlParseInfo getParseInfo() {
        return parseInfo;
    }
    
    /**
     * All handlers on one scanner can share one HtmlParseInfo, so a handler can read what an
     * earlier-registered handler stored there.
     */
    public void setParseInfo(HtmlParseInfo parseInfo) {
        this.parseInfo = parseInfo;
    }
    
    public void setReferences(Map<String, Object> references) {
        this.references = references;
    }
    
    /**
     * Gets a property by object name.
     * 
     * @param name the name of property
     * @param defaultValue the default value of property
     * @return the specific property value
     */
    public Object getProperty(String name, Object defaultValue) {
        // A key mapped to null and an absent key both give defaultValue, so null cannot be stored
        // as a meaningful value. references must be set before this is called.
        Object o = references.get(name);
        return o == null ? defaultValue : o;
    }
    
}
