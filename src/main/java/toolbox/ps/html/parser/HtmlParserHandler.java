package toolbox.ps.html.parser;

import java.util.Map;
import java.util.Properties;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.tousy.html.HTMLHandler;

/**
 * HtmlParserHandler handles the html content, gathers useful information for
 * later html page analysis. When an instance of this class is used to process
 * an HTML page, the caller must call the following methods sequentially:
 * <ul>
 * <li>setParseInfo()</li>
 * <li>setReferences()</li>
 * <li>startDocument()</li>
 * <li>characters()</li>
 * <li>startElement()</li>
 * <li>endElement()</li>
 * <li>endDocument()</li>
 * </ul>
 */
public class HtmlParserHandler implements HTMLHandler {
    /**
     * The type of a block of texts.
     */
    private static enum TextType {
        NEGLECTABLE, // The block of texts is not needed
        SCRIPT, // The block of texts is from a script element
        STYLE, // The block of texts is from a style element
        TEXT, // The block of texts is from a text element
        TITLE // The block of texts is from a title element
    }

    /**
     * The parseInfo records the results of parsing.
     */
    private HtmlParseInfo parseInfo;

    /**
     * Handler for the head part of an HTML document.
     */
    private HeadHtmlDocumentHandler headHandler = new HeadHtmlDocumentHandler();
    /**
     * Handler for the form elements.
     */
    private InputHtmlDocumentHandler inputHandler = new InputHtmlDocumentHandler();
    /**
     * Handler for the script part of an HTML document.
     */
    private ScriptHtmlDocumentHandler scriptHandler = new ScriptHtmlDocumentHandler();
    /**
     * Handler for the style part of an HTML document.
     */
    private StyleHtmlDocumentHandler styleHandler = new StyleHtmlDocumentHandler();
    /**
     * Handler for the text part of an HTML document.
     */
    private TextHtmlTextHandler textHandler = new TextHtmlTextHandler();
    /**
     * Handler for the title part of an HTML document.
     */
    private TitleHtmlDocumentHandler titleHandler = new TitleHtmlDocumentHandler();
    /**
     * Handler for the comment part of an HTML document.
     */
    private CommentHtmlDocumentHandler commentHandler = new CommentHtmlDocumentHandler(
            textHandler);
    /**
     * Handler for the fragment part of an HTML document.
     */
    private FragmentHtmlDocumentHandler fragmentHandler = new FragmentHtmlDocumentHandler(
            textHandler);
    /**
     * Handler for the elements of an HTML document.
     */
    private HtmlTagHandler tagHandler = new HtmlTagHandler();
    /**
     * Indicates if it is the HTML page from a trusted server.
     */
    private boolean trustedPage = false;
    /**
     * The type of the following block of text.
     */
    private TextType type;
    /**
     * The flag shows if there is style change.
     */
    private boolean styleChanged;

    /**
     * Must precede startDocument(), because sub-handlers read the page url from this object when a
     * document starts.
     */
    public void setParseInfo(HtmlParseInfo parseInfo) {
        this.parseInfo = parseInfo;

        headHandler.setParseInfo(parseInfo);
        inputHandler.setParseInfo(parseInfo);
        scriptHandler.setParseInfo(parseInfo);
        styleHandler.setParseInfo(parseInfo);
        textHandler.setParseInfo(parseInfo);
        titleHandler.setParseInfo(parseInfo);
        commentHandler.setParseInfo(parseInfo);
        fragmentHandler.setParseInfo(parseInfo);
    }

    public void setReferences(Map<String, Object> references) {
        // Reset first so trust from a previous page never carries over. The value must be a
        // String; "TRUE" counts, while any other value or a null map means untrusted.
        trustedPage = false;
        if (references != null) {
            String value = (String) references.get("trusted-page");
            trustedPage = (value != null && value.equalsIgnoreCase("true"));
        }

        headHandler.setReferences(references);
        inputHandler.setReferences(references);
        scriptHandler.setReferences(references);
        styleHandler.setReferences(references);
        textHandler.setReferences(references);
        titleHandler.setReferences(references);
        commentHandler.setReferences(references);
        fragmentHandler.setReferences(references);
    }

    public void startDocument() {
        // This also clears whatever type an unbalanced previous document left behind.
        type = TextType.TEXT; // Always start with a text block
        // True at start so the first text block always receives the initial style.
        styleChanged = true;
        headHandler.startHtmlDocument();
        inputHandler.startHtmlDocument();
        scriptHandler.startHtmlDocument();
        styleHandler.startHtmlDocument();
        textHandler.startHtmlDocument();
        titleHandler.startHtmlDocument();
        commentHandler.startHtmlDocument();
        fragmentHandler.startHtmlDocument();
        tagHandler.startDocument();
    }

    public void endDocument() {
        headHandler.endHtmlDocument();
        inputHandler.endHtmlDocument();
        scriptHandler.endHtmlDocument();
        styleHandler.endHtmlDocument();
        textHandler.endHtmlDocument();
        titleHandler.endHtmlDocument();
        commentHandler.endHtmlDocument();
        fragmentHandler.endHtmlDocument();
        tagHandler.endDocument();

        // getTags() returns the tag handler's own list, which the next startDocument() clears.
        parseInfo.setTagList(tagHandler.getTags());
    }

    public void comment(char[] buf, int offset, int count) {
    }

    public void declDoctype(String root, String pubid, String sysid) {
    }

    /**
     * The type chosen here decides where characters() sends text until the matching endElement().
     */
    public void startElement(String name, int code, Properties attributes,
            char[] attrBuffer, int offset, int count) {
        if (code == 37) {
            // Found a frameset page.
            parseInfo.setFrameSet(true);
        } else if (code == 36) {
            // Found a frame inside a frameset.
            String src = attributes.getProperty("src");
            // Empty frame sources are skipped, whereas the iframe branch records any present src
            // after trimming, even an empty one.
            if (src != null && src.length() > 0) {
                parseInfo.addFrameUrl(src);
            }
        } else if (code == 48) {
            // Found an iframe inside the dom tree,
            // ignore all of its subnode, parse only its external url.
            type = TextType.NEGLECTABLE;
            String src = attributes.getProperty("src");
            if (src != null) {
                parseInfo.recordIncludedIFrame(src.trim());
            }
        } else if (code == 70) {
            // Ignore the text content.
            type = TextType.NEGLECTABLE;
        } else if (code == 75) {
            // Ignore the text content unless the value is an http url.
            String href = attributes.getProperty("value");
            if (href != null && href.startsWith("http://")) {
                // Parsing is needed.
            } else {
                type = TextType.NEGLECTABLE;
            }
        } else if (code == 72) {
            // Get its text content only from a trusted server
            if (trustedPage)
                type = TextType.TEXT;
            else
                type = TextType.NEGLECTABLE;
        } else if (code == 90) {
            // Found a script element.
            type = TextType.SCRIPT;
        } else if (code == 98) {
            // Found a style element.
            String media = attributes == null ? null : attributes
                    .getProperty("media");
            // A missing media attribute, "all" or "screen" (any case) keeps the style; a list such
            // as "screen, print" or any other medium is ignored.
            if (media != null && !media.equalsIgnoreCase("ALL")
                    && !media.equalsIgnoreCase("SCREEN"))
                type = TextType.NEGLECTABLE;
            else
                type = TextType.STYLE;
        } else if (code == 108) {
            // Found a title element.
            type = TextType.TITLE;
        } else if (code == 60) {
            String rel = attributes.getProperty("rel");
            String href = attributes.getProperty("href");
            // rel must equal "stylesheet" ignoring case, so "alternate stylesheet" is not
            // recorded. The href is trimmed but may be empty.
            if (href != null && rel != null
                    && rel.equalsIgnoreCase("stylesheet")) {
                parseInfo.recordIncludedStyleSheets(href.trim());
            }
        } else if (code == 32) {
            String src = attributes.getProperty("src");
            if (src != null && src.length() > 0) {
                parseInfo.recordEmbedUrls(src);
            }
        }
        // Every sub-handler sees every element, whatever branch ran above. The style handler must
        // run before the flag update that follows it.
        headHandler.startHtmlElement(name, code, attributes);
        inputHandler.startHtmlElement(name, code, attributes);
        scriptHandler.startHtmlElement(name, code, attributes);
        styleHandler.startHtmlElement(name, code, attributes);
        // OR-ed so that a change seen here survives until the next TEXT block in characters()
        // pushes the current style and clears the flag.
        styleChanged = styleHandler.getChanged() || styleChanged;
        textHandler.startHtmlElement(name, code, attributes);
        titleHandler.startHtmlElement(name, code, attributes);
        commentHandler.startHtmlElement(name, code, attributes);
        fragmentHandler.startHtmlElement(name, code, attributes);
        tagHandler.startElement(name, code, attributes, attrBuffer, offset,
                count);
    }

    public void emptyElement(String name, int code, Properties attributes,
            char[] attrBuffer, int offset, int count) {
        // Routed through both callbacks so the type reset and the tag depth stay balanced for
        // self-closing elements.
        startElement(name, code, attributes, attrBuffer, offset, count);
        endElement(name, code);
    }

    public void endElement(String name, int code) {
        // The text type is not stacked: closing any element that may have changed it sets it back
        // to TEXT, whatever enclosed that element, and even when its start left the type
        // untouched.
        if (code == 70
                || code == 48
                || code == 72
                || code == 75
                || code == 90
                || code == 98
                || code == 108) {
            type = TextType.TEXT;
        }
        headHandler.endHtmlElement(name, code);
        inputHandler.endHtmlElement(name, code);
        scriptHandler.endHtmlElement(name, code);
        styleHandler.endHtmlElement(name, code);
        styleChanged = styleHandler.getChanged() || styleChanged;
        textHandler.endHtmlElement(name, code);
        titleHandler.endHtmlElement(name, code);
        commentHandler.endHtmlElement(name, code);
        fragmentHandler.endHtmlElement(name, code);
        tagHandler.endElement(name, code);
    }

    public void characters(char[] buf, int begin, int count) {
        // type is set in startDocument(), and switching on it before that throws
        // NullPointerException. NEGLECTABLE has no case, so that text is dropped.
        switch (type) {
        case TEXT:
            if (styleChanged) {
                // The style is pushed only when text follows a change, so a run of elements
                // without text costs at most one update.
                textHandler.setCurrentStyle(styleHandler.getCurrentStyle());
                styleChanged = false;
            }
            textHandler.onCharacters(buf, begin, count);
            break;
        case STYLE:
            styleHandler.onCharacters(buf, begin, count);
            break;
        case TITLE:
            titleHandler.onCharacters(buf, begin, count);
            break;
        case SCRIPT:
            scriptHandler.onCharacters(buf, begin, count);
            break;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HEAD_HANDLER:\n");
        sb.append(headHandler.toString());
        sb.append("\nSTYLE_HANDLER:\n");
        sb.append(styleHandler.toString());
        sb.append("\nTEXT_HANDLER:\n");
        sb.append(textHandler.toString());
        sb.append("\nTITLE_HANDLER:\n");
        sb.append(titleHandler.toString());
        sb.append("\nFRAGMENT_HANDLER:\n");
        sb.append(fragmentHandler.toString());

        return sb.toString();
    }
}
