package toolbox.ps.html.parser;

/**
 * Abstract base class for HTML text handlers.
 * 
 * <p>This abstract class will have an indicator of Traditional-to-Simplied
 * character conversion. A subclass can set or get this indicator during
 * the method <code>startHtmlDocument</code> defined in 
 * <code>IHtmlDocumentHandler</code>.
 * 
 *
 */
public abstract class AbstractHtmlTextHandler
extends AbstractHtmlDocumentHandler {

    /** Indicates whether or not traditional to simplified chinese convertion is required. */
    protected boolean convertTraditional = true;

    /**
     * @return the convertTraditional
     */
    public boolean getConvertTraditional() {
        return convertTraditional;
    }

    /**
     * @param convertTraditional the convertTraditional to set
     */
    public void setConvertTraditional(boolean convertTraditional) {
        // Defaults to true, so conversion applies unless a subclass clears it, normally in
        // startHtmlDocument before any text arrives.
        this.convertTraditional = convertTraditional;
    }
    
}
