package toolbox.ps.html.parser;

import java.util.ArrayList;
import java.util.List;

import toolbox.ps.utils.AbstractNodeInPool;

/**
 * Abstract HTML DOM element.
 * 
 *
 */
public abstract class HtmlAbstractElement extends AbstractNodeInPool {

    /** DOM element type. */
    private DomElementType type = DomElementType.UNKNOWN;
    /** Parent DOM element. */
    private HtmlAbstractElement parent;
    /** Child DOM element. */
    private HtmlAbstractElement child;
    /** Sibling DOM element. */
    private HtmlAbstractElement sibling;

    public HtmlAbstractElement() {
        super();
    }

    /**
     * 
     * @param type the DOM element type
     * @param parent the parent DOM element
     */
    public HtmlAbstractElement(DomElementType type, HtmlAbstractElement parent) {
        this.type = type;
        this.parent = parent;
    }
    
    /**
     * @return the type
     */
    public DomElementType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(DomElementType type) {
        this.type = type;
    }

    /**
     * @return the parent
     */
    public HtmlAbstractElement getParent() {
        return parent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(HtmlAbstractElement parent) {
        this.parent = parent;
    }

    /**
     * @return the child
     */
    public HtmlAbstractElement getChild() {
        // Only the first child is held; the rest are reached through getSibling.
        return child;
    }

    /**
     * @param child the child to set
     */
    public void setChild(HtmlAbstractElement child) {
        this.child = child;
    }

    /**
     * @return the sibling
     */
    public HtmlAbstractElement getSibling() {
        return sibling;
    }

    /**
     * @param sibling the sibling to set
     */
    public void setSibling(HtmlAbstractElement sibling) {
        this.sibling = sibling;
    }

    /**
     * Gets a list of all sibling elements, including this one.
     * 
     * @return a list of sibling elements
     */
    public List<HtmlAbstractElement> getAllSiblings() {
        List<HtmlAbstractElement> siblings = new ArrayList<HtmlAbstractElement>();
        
        HtmlAbstractElement parent = getParent();
        // A root, or a node that is its own parent, is reported as its only sibling. Otherwise the
        // list is the parent's whole child chain, in chain order.
        if (parent == null || parent == this) {
            siblings.add(this);
        } else {
            for (HtmlAbstractElement child = parent.getChild(); child != 
                null; child = child.getSibling()) {
                siblings.add(child);
            }
        }
        
        return siblings;
    }
    
    public String toString() {
        return "TYPE: " + type.getName() + "\n";
    }

    /**
     * Resets all fields so the node can be reused. Links are dropped without being followed, so
     * child and sibling nodes are left as they are.
     */
    public void clear() {
        type = DomElementType.UNKNOWN;
        parent = null;
        child = null;
        sibling = null;
    }

}
