package toolbox.ps.html.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A <code>IHtmlDocumentHandler</code> which extracts fragment information.
 * 
 * Fragment information is represented by a list of numbers of non-whitespace 
 * characters between two consecutive HTML tags, either beginning or ending 
 * tags.
 * This handler should be ahead of a specific text handler in the list of 
 * handlers registered to <code>HTMLScanner</code>.
 * 
 * 
 *
 */
public class FragmentHtmlDocumentHandler extends AbstractHtmlDocumentHandler {

    /** List of numbers of non-whitespace characters. */
    private List<Integer> fragmentLengths = 
        new ArrayList<Integer>();
    /** Number of non-whitespace characters counted at the previous tag. */
    private int prevNum = 0;

    /** Text handler related to this handler. */
    private TextHtmlTextHandler textHandler;
    
    /**
     * Creates a <code>FragmentHtmlDocumentHandler</code> with a specific
     * text handler.
     * 
     * @param textHandler a text handler
     */
    public FragmentHtmlDocumentHandler(TextHtmlTextHandler textHandler) {
        this.textHandler = textHandler;
    }
    
    public void startHtmlDocument() {
        fragmentLengths.clear();
        prevNum = 0;
    }

    public void endHtmlDocument() {
        // The list itself is handed over, not a copy. startHtmlDocument clears the same list, so
        // this result is emptied when the next document begins.
        parseInfo.setFragmentLengthList(fragmentLengths);
    }

    public void startHtmlElement(String name, int code, Properties attributes) {
        onAllTags();
    }

    public void endHtmlElement(String name, int code) {
        onAllTags();
    }
    
    /**
     * Records the non-whitespace chars added since the last tag that changed the count. Tags with
     * no text between them add nothing, so no 0 is stored. For example, counts 5, 5 and 12 at
     * three tags give [5, 7].
     */
    private void onAllTags() {
        int curNum = textHandler.getCurrentNumOfNonWhitespaceChars();
        if (curNum != prevNum) {
            fragmentLengths.add(curNum-prevNum);
            prevNum = curNum;
        }
    }

    /** Result of fragment information parsing. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FRAGMENT:\n");
        sb.append(fragmentLengths.toString() + "\n");
        return sb.toString();
    }

}
