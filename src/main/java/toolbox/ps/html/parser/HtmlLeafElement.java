package toolbox.ps.html.parser;

import toolbox.ps.html.commons.TextSegment;

/**
 * Leaf element of a HTML DOM tree.
 * 
 *
 */
public class HtmlLeafElement extends HtmlAbstractElement {
    
    /** Content of the leaf DOM element. */
    private TextSegment textSegment;

    public HtmlLeafElement() {
        super();    
    }

    /**
     * 
     * @param type the DOM element type
     * @param parent the parent DOM element
     */
    public HtmlLeafElement(DomElementType type, HtmlAbstractElement parent) {
        super(type, parent);
    }
    
    /**
     * @return the textSegment
     */
    public TextSegment getTextSegment() {
        return textSegment;
    }

    /**
     * @param textSegment the textSegment to set
     */
    public void setTextSegment(TextSegment textSegment) {
        this.textSegment = textSegment;
    }
   
    /**
     * textSegment must be set before this is called. The output ends with the segment's own
     * toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("TEXT_SEGMENT:\n");
        sb.append(textSegment.toString());
        return sb.toString();
    }

    /**
     * Also drops the segment, so a reused leaf does not keep the previous text.
     */
    public void clear() {
        super.clear();
        this.textSegment = null;
    }

}
