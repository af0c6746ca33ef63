package toolbox.ps.html.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Branch element of a HTML DOM tree.
 * 
 *
 */
public class HtmlBranchElement extends HtmlAbstractElement {

    public HtmlBranchElement() {
        super();
    }

    /**
     * 
     * @param type the DOM element type
     * @param parent the parent DOM element
     */
    public HtmlBranchElement(DomElementType type, HtmlAbstractElement parent) {
        super(type, parent);
    }
    
    /**
     * Gets all children elements.
     * 
     * @return a list of all children elements
     */
    public List<HtmlAbstractElement> getChildren() {
        List<HtmlAbstractElement> children = new ArrayList<HtmlAbstractElement>();
        for (HtmlAbstractElement child = getChild(); child != null; child = child.getSibling()) {
            children.add(child);
        }
        return children;
    }

    /**
     * Adds a child element.
     * 
     * @param child the child element to add
     */
    public void addChild(HtmlAbstractElement child) {
        // Appends at the end of the chain by walking every sibling, so adding n children costs
        // O(n^2). The child's own sibling link is kept, so any nodes already after it are attached
        // too.
        if (this.getChild() == null) {
            this.setChild(child);
            child.setParent(this);
        } else {
            HtmlAbstractElement node = getChild();
            while (node.getSibling() != null) {
                node = node.getSibling();
            }
            node.setSibling(child);
            child.setParent(this);
        }
    }
    
    /**
     * Gets all leaf elements under this branch element.
     * 
     * @return a list of all leaf elements
     */
    public List<HtmlLeafElement> getAllLeaves() {
    	List<HtmlLeafElement> leaves = new ArrayList<HtmlLeafElement>();
    		
    	getAllLeafs(this, leaves);
    		
    	return leaves;
    }  
    
    /**
     * Depth-first, left to right; an empty branch gives an empty list. Any child that is not a
     * branch must be an HtmlLeafElement, or the cast throws ClassCastException.
     */
    private void getAllLeafs(HtmlBranchElement root, List<HtmlLeafElement> leaves) {
    	for (HtmlAbstractElement child = root.getChild(); child != null; 
    		child = child.getSibling()) {
    		
    		if (child instanceof HtmlBranchElement)
    			getAllLeafs((HtmlBranchElement) child, leaves);
    		else
    			leaves.add((HtmlLeafElement) child);
    	}
    }

}
