package toolbox.ps.html.parser;

import java.util.Properties;

import toolbox.ps.html.commons.SegmentType;

/**
 * A <code>IHtmlDocumentHandler</code> which tells whether a text segment is normal 
 * text (default value) or comment text.
 * 
 * This handler should be registered to <code>HTMLScanner</code> before a specific 
 * text handler, e.g., <code>TextHtmlTextHandler</code>, who needs to know whether 
 * a text segment is normal text or comment text. In the case of comment text, this handler
 * will set the indicator of the calling text handler.
 * 
 * 
 *
 */
public class CommentHtmlDocumentHandler extends AbstractHtmlDocumentHandler {

    /** Indicates whether or not a text segment is comment text. */
    private boolean isComment = false;
    /** Depth of beginning tags. */
    private int depth = 0;

    /**
     * Receives the segment type switch. This handler must run before it so the type is set before
     * the text is handled.
     */
    private TextHtmlTextHandler textHandler;
    
    /**
     * Creates a <code>CommentHtmlDocumentHandler</code> with a specific
     * text handler.
     * 
     * @param textHandler a text handler
     */
    public CommentHtmlDocumentHandler(TextHtmlTextHandler textHandler) {
        this.textHandler = textHandler;
    }

    public void startHtmlDocument() {
        isComment = false;
        depth = 0;
    }

    public void endHtmlDocument() {
    }

    /**
     * Inside a comment region every start tag deepens the nesting. Outside, only DIV, OL, P and
     * SPAN with one of the listed markers open a region.
     */
    public void startHtmlElement(String name, int code, Properties attributes) {
        if (isComment) {
            depth++;
        } else {
        	// tag codes: 27 = DIV, 74 = OL, 77 = P, 95 = SPAN
        	if (code == 27)
        		onStartDiv(attributes);
        	else if (code == 74)
        		onStartOl(attributes);
        	else if (code == 77)
        		onStartP(attributes);
        	else if (code == 95)
        		onStartSpan(attributes);
 
        	// Depth 1 counts the opening tag itself, so the region ends when its end tag brings
        	// depth back to 0.
        	if (isComment) {
        	    depth = 1;
        	    textHandler.setSegmentType(SegmentType.COMMENT_TEXT);
        	} else
        		depth = 0;
        }
    }
    
    private void onStartDiv(Properties attributes) {
    	if (attributes == null)
    		return;
    	
    	String clazz = attributes.getProperty("class");
    	String id = attributes.getProperty("id");
    	// Values match ignoring case, and any one listed value marks the DIV.
    	if (clazz != null && (clazz.equalsIgnoreCase("comment") || clazz.equalsIgnoreCase("Reply") || clazz.equalsIgnoreCase("feedbackItem"))) {
    		isComment = true;
    		return;
    	}
    	
    	if (id != null && (id.equalsIgnoreCase("comments") || id.equalsIgnoreCase("in_comment"))) {
    		isComment = true;
    		return;
    	}
    	
    	// These class values count only together with their paired id.
    	if (clazz != null && id != null) {
    		if ((clazz.equalsIgnoreCase("operation") && id.equalsIgnoreCase("comment")) || ((clazz.equalsIgnoreCase("comment-wrapper") && id.equalsIgnoreCase("commentWrapper")))) {
    			isComment = true;
    			return;
    		}
    	}
    }
    
    private void onStartOl(Properties attributes) {
    	if (attributes == null)
    		return;
    	
    	String id = attributes.getProperty("id");
    	if (id != null && id.equalsIgnoreCase("commentlist")) {
    		isComment = true;
    		return;
    	}
    }
    
    private void onStartP(Properties attributes) {
    	if (attributes == null)
    		return;
    	
    	String clazz = attributes.getProperty("class");    	
    	if (clazz != null && clazz.equalsIgnoreCase("comment")) {
    		isComment = true;
    		return;
    	}
    }
    
    private void onStartSpan(Properties attributes) {
    	if (attributes == null)
    		return;
    	
    	String id = attributes.getProperty("id");    	
    	if (id != null && id.equalsIgnoreCase("articleCommentDisplay")) {
    		isComment = true;
    		return;
    	}
    }
    
    public void endHtmlElement(String name, int code) {
        // Only the count of end tags matters, not their names; each one inside a region undoes one
        // start tag.
        if (isComment) {
            depth--;
            if (depth == 0) {
                isComment = false;
                textHandler.setSegmentType(SegmentType.NORMAL_TEXT);
                return;
            }
        }
        if (depth < 0)
            depth = 0;
    }

}
