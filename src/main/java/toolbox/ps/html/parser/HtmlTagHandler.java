/*
 * Records each element's trimmed name, trimmed attribute text and nesting depth into a TagList
 * while a document is parsed, stopping below a depth limit. startDocument resets depth and clears
 * the list, startElement raises depth and records, endElement lowers it, and emptyElement runs
 * both so depth ends unchanged.
 */
package toolbox.ps.html.parser;

import java.util.Properties;

import toolbox.ps.html.commons.TagList;
import toolbox.tousy.html.HTMLHandler;

/**
 * Handler for the elements of a HTML document
 */
public class HtmlTagHandler implements HTMLHandler {
    private static final int DEFAULT_MAX_DEPTH = 100;
    /**
     * The tags recorded
     */
    private TagList tags = new TagList();
    /**
     * The current depth of the tags
     */
    private int depth;
    /**
     * The max depth that the handler will record
     */
    private final int maxDepth;

    /**
     * With maxDepth 0 no tag is ever recorded, because depth is at least 1 when checked.
     */
    public HtmlTagHandler(int maxDepth) {
        assert maxDepth >= 0;
        this.maxDepth = maxDepth;
        depth = 0;
    }

    public HtmlTagHandler() {
        this(DEFAULT_MAX_DEPTH);
    }

    /**
     * Returns the same list the next startDocument clears.
     */
    public TagList getTags() {
        return tags;
    }

    public void characters(char[] buf, int offset, int count) {

    }

    public void comment(char[] buf, int offset, int count) {

    }

    public void declDoctype(String root, String pubid, String sysid) {

    }

    public void emptyElement(String name, int code, Properties attributes,
            char[] attrBuffer, int offset, int count) {
        startElement(name, code, attributes, attrBuffer, offset, count);
        endElement(name, code);
    }

    public void endDocument() {

    }

    public void endElement(String name, int code) {
        // Also runs for elements skipped past maxDepth, which startElement still counted, so depth
        // stays balanced.
        depth--;
    }

    public void startDocument() {
        depth = 0;
        tags.clear();
    }

    public void startElement(String name, int code, Properties attributes,
            char[] attrBuffer, int offset, int count) {
        depth++;
        // With maxDepth 100, the 101st nested element and anything deeper is counted but not
        // recorded.
        if (depth > maxDepth) {
            return;
        }
        // A negative offset or count skips recording, though depth still counts the element.
        if (offset >= 0 && count >= 0) {
            String attrString = "";
            // A null buffer records an empty attribute string.
            if (attrBuffer != null) {
                attrString = new String(attrBuffer, offset, count).trim();
            }
            tags.add(new TagList.Tag(name.trim(), attrString, depth));
        }
    }

}
