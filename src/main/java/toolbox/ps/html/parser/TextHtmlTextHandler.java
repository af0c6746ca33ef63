/*
 * Turns a stream of HTML parse events into plain-text segments, a simplified element tree, a list
 * of links and a buffer of invisible text, and hands all three to parseInfo when the document
 * ends. Characters build up in currentText and are pushed into the open TextSegment at every
 * element start or end. Segments are closed by newSegment when a block-like element opens or
 * closes, or when the segment type or style changes, but never while a link's anchor is still
 * open. Each closed segment is hung as a leaf under the current tree element. startHtmlDocument
 * must run first, because it reads the options, resets the object pools and builds the root of the
 * tree.
 */
package toolbox.ps.html.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toolbox.lang.ChnConstant;
import toolbox.lang.TraditionToSimple;
import toolbox.misc.net.DomainUtils;
import toolbox.misc.net.IpUtils;
import toolbox.ps.html.commons.LinkSourceType;
import toolbox.ps.html.commons.LinkType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;
import toolbox.ps.utils.ObjectAllocator;
import toolbox.ps.utils.StringUtils;

public class TextHtmlTextHandler extends AbstractHtmlDocumentHandler {
    /**
     * Single-character buffers that are fed to onCharacters as separators, so separators pass the
     * same visibility, anchor and markup handling as real text.
     */
    private static final char[] SPACE = { ' ' };
    private static final char[] RETURN = { '\n' };

    /**
     * Counter for the imgid attribute written on image start tags; startHtmlDocument does not
     * reset it, so ids keep rising across documents parsed by the same instance.
     */
    private int imgId = 0;

    private boolean convertTraditional;
    private boolean detectHidden;
    private boolean retainAltText;
    /**
     * Bit mask tested against the LinkSourceType flags; a link kind is collected only when its bit
     * is set.
     */
    private int linkSourceType;

    private List<TextSegment> segments = new ArrayList<TextSegment>();

    /**
     * Open segment that receives pushed text, markup and links until newSegment moves it into
     * segments.
     */
    private TextSegment currentSegment;
    /**
     * Characters received since the last element boundary that have not yet been pushed into
     * currentSegment.
     */
    private String currentText = "";
    private String resultText = "";
    /**
     * Running total of non-whitespace characters pushed, kept by taking the segment's count before
     * and after each push and adding the difference.
     */
    private int curNumOfNonWhitespaceChars;

    /**
     * Holds a copy of the last style given, so changes the caller later makes to its own object do
     * not change this one.
     */
    private StyleHtmlDocumentHandler.StyleInfo currentStyle = new StyleHtmlDocumentHandler.StyleInfo();

    /**
     * While non-null a link is open: visible text is gathered into currentAnchor and newSegment
     * does nothing, so the anchor text and its link stay in one segment.
     */
    private String currentHref;
    private StringBuffer currentAnchor = new StringBuffer();
    /**
     * Position in the segment text buffer where the first visible anchor character will be placed;
     * set on the first visible chunk after the link opens.
     */
    private int currentAnchorOffset;
    private int currentAnchorLength;
    private int currentLinkType;
    private boolean isImageLink;

    /**
     * Root element, which is made its own parent so that surplus end tags stop at the root instead
     * of leaving currentElement null.
     */
    private HtmlAbstractElement domTree;
    private HtmlAbstractElement currentElement;

    private StringBuilder hiddenBuffer = new StringBuilder();

    /**
     * Set by onStartA for rel containing nofollow and cleared only in onEndA.
     */
    private boolean isNofollow = false;

    /**
     * Pools of reusable objects; freeAll in startHtmlDocument lets segments and elements from the
     * previous document be handed out again.
     */
    private ObjectAllocator<TextSegment> segmentAllocator = new ObjectAllocator<TextSegment>(500) {
        @Override
        protected TextSegment newInstance() {
            return new TextSegment();
        }
    };

    private ObjectAllocator<HtmlBranchElement> branchElementAllocator = new ObjectAllocator<HtmlBranchElement>(500) {
        @Override
        protected HtmlBranchElement newInstance() {
            return new HtmlBranchElement();
        }
    };

    private ObjectAllocator<HtmlLeafElement> leafElementAllocator = new ObjectAllocator<HtmlLeafElement>(500) {
        @Override
        protected HtmlLeafElement newInstance() {
            return new HtmlLeafElement();
        }
    };

    /**
     * Closes the current segment when the type changes and then sets the type. If newSegment keeps
     * the segment open (link open or no content yet), the type is set on that same segment.
     */
    public void setSegmentType(SegmentType type) {
        if (currentSegment.getSegmentType() != type) {
            newSegment();

            currentSegment.setSegmentType(type);
        }
    }

    /**
     * Starts a new segment when the background colour or heading level changes, or when the
     * weighted size fontSize*(1+0.2*fontWeight) changes by at least 2. Example: size 12, weight 0
     * gives 12; size 12, weight 1 gives 14.4; the gap of 2.4 splits the segment. Sizes 12 and 13
     * at weight 0 do not.
     */
    public void setCurrentStyle(StyleHtmlDocumentHandler.StyleInfo style) {
        if (currentStyle.bgColor != style.bgColor || currentStyle.hn != style.hn
                || Math.abs(currentStyle.fontSize * (1.0 + currentStyle.fontWeight * 0.2) -
                    style.fontSize * (1.0 + style.fontWeight * 0.2)) >= 2.0) {
            newSegment();
        }
        currentStyle.copy(style);
    }

    /**
     * Returns null when no hidden text was seen or it is all whitespace, otherwise the trimmed
     * text.
     */
    private String getHidden() {
        if (hiddenBuffer.length() == 0 || !StringUtils.hasNonWhitespace(hiddenBuffer)) {
            return null;
        }

        return hiddenBuffer.toString().trim();
    }

    public int getCurrentNumOfNonWhitespaceChars() {
        return curNumOfNonWhitespaceChars;
    }

    /**
     * Options are switched on only when the property value equals the string true. The
     * link-source-type property must hold an Integer, because it is cast directly.
     */
    @Override
    public void startHtmlDocument() {
        convertTraditional = getProperty("convert-traditional", "true").equals(
            "true");

        detectHidden = getProperty("hidden-detection", "true").equals("true");

        retainAltText = getProperty("retain-alt-text", "false").equals("true");

        linkSourceType = (Integer) getProperty("link-source-type", LinkSourceType.ALL);

        // Pools are freed before anything is allocated, so this document's segment and tree nodes
        // come from a reset pool.
        segmentAllocator.freeAll();
        branchElementAllocator.freeAll();
        leafElementAllocator.freeAll();

        segments.clear();
        currentSegment = segmentAllocator.allocate();
        curNumOfNonWhitespaceChars = 0;

        currentHref = null;
        currentAnchor.setLength(0);
        currentAnchorOffset = 0;
        currentAnchorLength = 0;
        currentLinkType = LinkType.NORMAL_LINK;

        // Builds the fixed HTML to BODY frame; all later tree elements and leaves go under BODY.
        domTree = branchElementAllocator.allocate();
        domTree.setType(DomElementType.HTML);
        domTree.setParent(domTree);

        HtmlAbstractElement body = branchElementAllocator.allocate();
        body.setType(DomElementType.BODY);
        body.setParent(domTree);
        domTree.setChild(body);

        currentElement = body;

        hiddenBuffer.setLength(0);
    }

    @Override
    public void endHtmlDocument() {

        // Flushes pending text exactly as the element handlers do, so text after the last tag is
        // counted too.
        mergeSingle(currentText);
        int prev = currentSegment.getNumOfNonWhitespaceChars();
        currentSegment.pushText(resultText.toCharArray(), 0,
            resultText.length(), currentStyle);
        currentText = "";
        int now = currentSegment.getNumOfNonWhitespaceChars();
        curNumOfNonWhitespaceChars += now - prev;

        // The last segment is kept when it has non-whitespace text or links. Unlike newSegment,
        // this step does not check for an open link and does not run rich-text link recognition.
        if (currentSegment.getNumOfNonWhitespaceChars() > 0
                || currentSegment.getLinks().size() > 0) {
            segments.add(currentSegment);

            if (currentElement instanceof HtmlLeafElement) {
                ((HtmlLeafElement) currentElement).setTextSegment(currentSegment);
            } else {
                HtmlAbstractElement element = leafElementAllocator.allocate();
                element.setType(DomElementType.LEAF);
                ((HtmlLeafElement) element).setTextSegment(currentSegment);
                ((HtmlBranchElement) currentElement).addChild(element);
            }
        }

        parseInfo.setTextSegments(segments);
        parseInfo.setDomTree(domTree);
        parseInfo.setHiddenText(getHidden());
    }

    /**
     * Writes a stripped start tag into the segment markup for kept elements and for code 27 (the
     * code dispatched to onStartDiv). Only attributes listed in keepAttribute are copied, in that
     * list's order.
     */
    private void onStartTag(String name, int code, Properties attributes) {
        if (TextSegment.isKeepElement(code) || code == 27) {
            StringBuilder builder = new StringBuilder(256);
            builder.append("<").append(name);
            if (attributes != null) {
                for (String key : TextSegment.keepAttribute) {
                    String val = attributes.getProperty(key);
                    if (val != null) {
                        builder.append(" ").append(key).append("=\"").append(val).append("\"");
                    }
                }

                // Code 50 is the code dispatched to onStartImg. Each such tag gets the next imgid,
                // which is also stored in the attributes object so later users of the same element
                // info see it.
                if (code == 50) {
                    int id = imgId ++;
                    builder.append(" imgid=\"").append(id).append("\"");
                    attributes.put("imgid", id);
                }
            }
            builder.append(">");
            currentSegment.pushHtml(builder.toString());
        }
    }

    /**
     * Only kept elements get a closing tag in the markup.
     */
    private void onEndTag(String name, int code) {
        if (TextSegment.isKeepElement(code)) {
            currentSegment.pushHtml("</" + name + ">");
        }
    }

    /**
     * Text pending before this tag is flushed first, so it ends up in the segment that is open
     * now. If the flush came after the dispatch, a newSegment started by the element would move
     * that text into the next segment.
     */
    @Override
    public void startHtmlElement(String name, int code, Properties attributes) {
        if (currentText.length() > 0) {
            // Codes 98 and 90 copy the text straight into resultText instead of calling
            // mergeSingle, which currently does the same thing.
            if (code == 98 || code == 90) {
                resultText = currentText;
            } else {
                mergeSingle(currentText);
            }
            int prev = currentSegment.getNumOfNonWhitespaceChars();
            currentSegment.pushText(resultText.toCharArray(), 0,
                resultText.length(), currentStyle);
            currentText = "";
            int now = currentSegment.getNumOfNonWhitespaceChars();
            curNumOfNonWhitespaceChars += now - prev;
        }
        // Element info is recorded before the tag markup and before the dispatch, so onEndA can
        // find an image's info as the last entry.
        if (TextSegment.isInterestedElement(code)) {
            currentSegment.add(code, attributes);
        }

        onStartTag(name, code, attributes);

        // In a frameset document only frame sources are collected; the other dispatches, and all
        // text in onCharacters, are skipped.
        if (parseInfo.isFrameSet()) {
            if (code == 36) {
                onStartFrame(attributes);
            }
        } else {
            switch (code) {
            case 0:
                // The space is emitted before onStartA sets currentHref, so it separates the link
                // from earlier text but is not part of the anchor.
                space();
                onStartA(attributes);
                break;
            case 5:
                onStartArea(attributes);
                break;
            case 13:
                onStartBlockQuote(attributes);
                break;
            case 29:
                onStartDl(attributes);
                newline();
                break;
            case 15:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 45:
            case 95:
            case 77:
                newline();
                break;
            case 18:
                onStartCenter(attributes);
                break;
            case 27:
                onStartDiv(attributes);
                break;
            case 35:
                onStartForm(attributes);
                break;
            case 36:
                onStartFrame(attributes);
                break;
            case 48:
                onStartIFrame(attributes);
                break;
            case 50:
                onStartImg(attributes);
                break;
            case 60:
                onStartLink(attributes);
                break;
            case 74:
            case 112:
                newline();
                break;
            case 101:
                onStartTable(attributes);
                break;
            case 103:
            case 106:
                onStartTdOrTh(attributes);
                break;
            case 109:
                onStartTr(attributes);
                break;
            case 75:
                onStartOption(attributes);
                break;
            default:
                // Elements named YXL, in any case, open a merge-marker subtree; endHtmlElement
                // closes it.
                if (name.equalsIgnoreCase("YXL")) {
                    onStartMergeMark(attributes);
                }
                break;
            }
        }

    }

    /**
     * Matches a window.open call at the start of the script, with an optional javascript: prefix
     * and a quoted URL of 2 to 128 characters. The closing quote must be followed by optional
     * spaces and then a character that is neither + nor whitespace, so window.open('/a.html','w')
     * yields /a.html while window.open('/a' + id) has no match.
     */
    private static final Pattern windowOpenPattern = Pattern.compile("\\A\\s*(javascript\\s*:\\s*)?window.open\\(\\s*['\"]([^'\"]{2,128})['\"]\\s*[^+\\s]", Pattern.CASE_INSENSITIVE);

    private String detectLinkInScript(String script) {
        Matcher matcher = windowOpenPattern.matcher(script);
        if (matcher.find()) {
            return matcher.group(2);
        }

        return null;
    }

    /**
     * A URL found in onclick takes priority over href. With neither, no link state is entered and
     * the anchor's text stays ordinary text.
     */
    private void onStartA(Properties attributes) {
        if (attributes == null || (linkSourceType & LinkSourceType.A_HREF) == 0) {
            return;
        }

        String href = null;

        String script = attributes.getProperty("onclick");
        if (script != null) {
            href = detectLinkInScript(script);
        }

        if (href == null) {
            href = attributes.getProperty("href");
            if (href == null) {
                return;
            }
        }

        String rel = attributes.getProperty("rel");
        // mark NOFOLLOW links
        if( rel!=null && rel.toUpperCase().contains("NOFOLLOW")){

            if( rel!=null && rel.toUpperCase().contains("NOFOLLOW")){

                isNofollow = true;
                currentHref = href;
                currentAnchor.setLength(0);
                currentAnchorOffset = 0;
                currentAnchorLength = 0;
                currentLinkType = LinkType.NORMAL_LINK;

            }
        }else{
            currentHref = href;
            currentAnchor.setLength(0);
            currentAnchorOffset = 0;
            currentAnchorLength = 0;
            currentLinkType = LinkType.NORMAL_LINK;
        }
    }

    /**
     * Area links have no anchor text and are added to the segment at once.
     */
    private void onStartArea(Properties attributes) {
        if (attributes == null || (linkSourceType & LinkSourceType.AREA_HREF) == 0) {
            return;
        }

        String href = attributes.getProperty("href");
        if (href == null) {
            return;
        }

        currentSegment.addLink(href, null, LinkType.NORMAL_LINK, LinkSourceType.AREA_HREF);
    }

    /**
     * The tree element is opened first, so the newline and five spaces of indentation are queued
     * for the new segment.
     */
    private void onStartBlockQuote(Properties attributes) {
        startTreeElement(DomElementType.BLOCKQUOTE);

        newline();
        for (int i = 0; i < 5; ++i) {
            space();
        }
    }

    private void onStartCenter(Properties attributes) {
        startTreeElement(DomElementType.CENTER);
    }

    private void onStartDiv(Properties attributes) {
        startTreeElement(DomElementType.DIV);
    }

    private void onStartForm(Properties attributes) {
        startTreeElement(DomElementType.FORM);
    }

    /**
     * Frame and iframe sources are both recorded as FRAME_LINK and told apart only by their source
     * type.
     */
    private void onStartFrame(Properties attributes) {
        if (attributes == null || (linkSourceType & LinkSourceType.FRAME_SRC) == 0) {
            return;
        }

        String src = attributes.getProperty("src");
        if (src != null) {
            currentSegment.addLink(src, null, LinkType.FRAME_LINK, LinkSourceType.FRAME_SRC);
        }
    }

    private void onStartIFrame(Properties attributes) {
        if (attributes == null || (linkSourceType & LinkSourceType.IFRAME_SRC) == 0) {
            return;
        }

        String src = attributes.getProperty("src");
        if (src != null) {
            currentSegment.addLink(src, null, LinkType.FRAME_LINK, LinkSourceType.IFRAME_SRC);
        }
    }

    private void onStartImg(Properties attributes) {
        // An image inside an open link turns that link into an image link, even when the img has
        // no attributes.
        if (currentHref != null) {
            isImageLink = true;
        }

        if (attributes == null) {
            return;
        }

        if ((linkSourceType & LinkSourceType.IMG_SRC) != 0) {
            String src = attributes.getProperty("src");
            if (src != null) {
                currentSegment.addLink(src, null, LinkType.NORMAL_LINK, LinkSourceType.IMG_SRC);
            }
        }

        // With retain-alt-text on, the alt text of an image whose width and height both parse as
        // integers above 10 is fed in as page text. Values such as 100px fail to parse, stay -1
        // and skip the image.
        if (retainAltText) {
            int w = -1;
            int h = -1;

            String width = attributes.getProperty("width");
            if (width != null && width.length() > 0) {
                try {
                    w = Integer.parseInt(width);
                } catch (Exception e) {
                    // nothing to do
                }
            }

            String height = attributes.getProperty("height");
            if (height != null && height.length() > 0) {
                try {
                    h = Integer.parseInt(height);
                } catch (Exception e) {
                }
            }

            if (w > 10 && h > 10) {
                String alt = attributes.getProperty("alt");
                if (alt != null && alt.length() > 0) {
                    int len = alt.length();
                    char[] buf = new char[len];
                    int count = 0;
                    // Drops everything from a < up to and including the next >; an unclosed <
                    // drops the rest. Example: alt x<b>y gives xy.
                    for (int i = 0; i < len; i++) {
                        if (alt.charAt(i) != '<') {
                            buf[count++] = alt.charAt(i);
                        } else {
                            while (++i < len) {
                                if (alt.charAt(i) == '>') {
                                    break;
                                }
                            }
                        }
                    }

                    // The copy goes in a fresh buffer, because onCharacters converts its buffer in
                    // place.
                    onCharacters(buf, 0, count);
                }
            }
        }
    }

    /**
     * Collects only stylesheet links: rel must be exactly stylesheet, type absent or text/css, and
     * media absent, all or screen. A print stylesheet is skipped.
     */
    private void onStartLink(Properties attributes) {
        if (attributes == null || (linkSourceType & LinkSourceType.LINK_HREF) == 0) {
            return;
        }

        String rel = attributes.getProperty("rel");
        if (rel == null || !rel.equalsIgnoreCase("STYLESHEET")) {
            return;
        }

        String type = attributes.getProperty("type");
        if (type != null && !type.equalsIgnoreCase("TEXT/CSS")) {
            return;
        }

        String media = attributes.getProperty("media");
        if (media != null && !media.equalsIgnoreCase("ALL")
                && !media.equalsIgnoreCase("SCREEN")) {
            return;
        }

        String href = attributes.getProperty("href");
        if (href == null) {
            return;
        }

        currentSegment.addLink(href, null, LinkType.NORMAL_LINK, LinkSourceType.LINK_HREF);
    }

    private void onStartOlOrUl(Properties attributes) {
        newline();
        for (int i = 0; i < 5; ++i) {
            space();
        }
    }

    private void onStartTable(Properties attributes) {
        startTreeElement(DomElementType.TABLE);
    }

    private void onStartTdOrTh(Properties attributes) {
        startTreeElement(DomElementType.TD);
    }

    private void onStartTr(Properties attributes) {
        startTreeElement(DomElementType.TR);
    }

    private void onStartDl(Properties attributes) {
        startTreeElement(DomElementType.DL);
    }

    private void onStartOption(Properties attributes) {
        if (attributes == null) {
            return;
        }

        String href = attributes.getProperty("value");
        if (href != null && href.startsWith("http://")) {
            currentHref = href;
            currentAnchor.setLength(0);
            currentAnchorOffset = 0;
            currentAnchorLength = 0;
            currentLinkType = LinkType.OPTION_LINK;
        }
    }

    private void onStartMergeMark(Properties attributes) {
        startTreeElement(DomElementType.MERGE_MARKER);
    }

    /**
     * Order matters: the language detector sees the raw characters, and only then is the caller's
     * buffer converted in place to simplified characters and control characters are replaced by
     * spaces.
     */
    public void onCharacters(char[] buf, int begin, int count) {
        if (parseInfo.isFrameSet()) {
            return;
        }

        parseInfo.getLanguageDetector().update(buf, begin, count);

        if (convertTraditional) {
            TraditionToSimple.convert(buf, begin, count);
        }

        StringUtils.controlToSpace(buf, begin, count);

        if (currentHref != null) {
             // Inside a link, the link is marked hidden when its font colour matches the segment's
             // colour and the segment already has more than 10 plus anchor-length non-whitespace
             // characters while its anchor characters are under half of the letters outside this
             // anchor. Example: anchor 4 chars, segment 20 non-whitespace and 20 letters, 3 anchor
             // chars: 20 > 14 and 3 < 8, so it is hidden.
             if (currentStyle.fontColor == currentSegment.getStyleInfo().fontColor &&
                 currentSegment.getNumOfNonWhitespaceChars() >
                 10 + currentAnchor.length() &&
                 currentSegment.getNumOfAnchorChars() < 0.5 * (currentSegment.getNumOfLetterChars()
                - currentAnchor.length())) {
                 currentLinkType = LinkType.HIDDEN_LINK;
             }
            if (currentStyle.textVisible) {
                if (currentAnchor.length() == 0) {
                    // The offset counts the text still pending in currentText, which has not yet
                    // been pushed into the segment buffer.
                    currentAnchorOffset = currentSegment.getTextBuffer().length()
                        + currentText.length();
                }
                // The length counts raw characters, whitespace included, while the stored anchor
                // string is later space-merged, so the two can differ.
                currentAnchor.append(buf, begin, count);
                currentAnchorLength += count;
            }
        }

        // Invisible text goes only to the hidden buffer and returns before reaching currentText, so
        // it never enters segment text or markup.
        if (detectHidden && !currentStyle.textVisible) {
            if (currentHref != null) {
                currentLinkType = LinkType.HIDDEN_LINK;
            }
            hiddenBuffer.append(buf, begin, count);
            return;
        }

        // The anchor offset above assumes this pending text is later pushed with its length
        // unchanged.
        currentText = currentText + new String(buf, begin, count);

        // Converted characters also go into the segment markup right away, interleaved with the
        // tag strings from onStartTag and onEndTag.
        currentSegment.pushHtml(buf, begin, count);
    }

    /**
     * The flush runs before the dispatch, so text inside the element stays in the segment being
     * closed by endTreeElement.
     */
    @Override
    public void endHtmlElement(String name, int code) {
        if (currentText.length() > 0) {
            if (code == 98 || code == 90) {
                resultText = currentText;
            } else {
                mergeSingle(currentText);
            }
            int prev = currentSegment.getNumOfNonWhitespaceChars();
            currentSegment.pushText(resultText.toCharArray(), 0,
                resultText.length(), currentStyle);
            currentText = "";
            int now = currentSegment.getNumOfNonWhitespaceChars();
            curNumOfNonWhitespaceChars += now - prev;
        }

        onEndTag(name, code);

        switch (code) {
        case 0:
            onEndA();
            break;
        case 13:
            onEndBlockQuote();
            break;
        case 18:
            onEndCenter();
            break;
        // Some codes get a newline only at their end tag, and some only at their start tag; the
        // two lists differ.
        case 28:
        case 30:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 45:
        case 59:
        case 77:
            newline();
            break;
        case 27:
            onEndDiv();
            break;
        case 35:
            onEndForm();
            break;
        case 101:
            onEndTable();
            break;
        case 103:
        case 106:
            onEndTdOrTh();
            break;
        case 109:
            onEndTr();
            break;
        case 29:
            onEndDl();
            break;
        case 75:
            onEndOption();
            break;
        default:
            if (name.equalsIgnoreCase("YXL")) {
                onEndMergeMark();
            }
            break;
        }
    }

    /**
     * Collapses whitespace runs to one space, drops leading whitespace, and drops whitespace at
     * the last index. Example: "  a \n b " gives "a b". A trailing run of two or more keeps one
     * space: "a  " gives "a ".
     */
    private StringBuilder mergeSpaces(StringBuffer strbuf) {
        int len = strbuf.length();
        StringBuilder sb = new StringBuilder(len);
        boolean prevIsSpace = true;
        for (int i = 0; i < len; ++i) {
            char c = strbuf.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
                prevIsSpace = false;
            } else {
                if (!prevIsSpace && i != len - 1) {
                    sb.append(' ');
                }
                prevIsSpace = true;
            }
        }
        return sb;
    }

    private void onEndA() {
        if (currentHref == null) {
            isImageLink = false;
            return;
        }

        StringBuilder sb = mergeSpaces(currentAnchor);
        // Image links keep their current type even with empty anchor text, and the href is copied
        // onto the last element info when it is code 50.
        if (isImageLink) {
            currentSegment.addLink(currentHref, sb.toString(),
                currentAnchorOffset, currentAnchorLength, currentLinkType,
                LinkSourceType.A_HREF, isNofollow);
            List<TextSegment.ElementInfo> elemInfos = currentSegment.getElementInfos();
            if (elemInfos != null && elemInfos.size() > 0) {
                TextSegment.ElementInfo info = elemInfos.get(elemInfos.size() - 1);
                if (info.getCode() == 50) {
                    info.getAttributes().setProperty("youdao_img_target_href", currentHref);
                }
            }
        } else {
            // A text link whose merged anchor is empty is stored as HIDDEN_LINK.
            currentSegment.addLink(currentHref, sb.toString(),
                currentAnchorOffset, currentAnchorLength,
                sb.length() == 0 ? LinkType.HIDDEN_LINK
                    : currentLinkType,
                LinkSourceType.A_HREF, isNofollow);
        }

        // All link state is reset so the next newSegment can close the segment again.
        isNofollow = false;
        currentHref = null;
        currentAnchor.setLength(0);
        currentAnchorOffset = 0;
        currentAnchorLength = 0;
        currentLinkType = LinkType.NORMAL_LINK;
        isImageLink = false;
    }

    private void onEndBlockQuote() {
        // The newline is only queued in currentText: its markup copy goes to the segment being
        // closed, while its text reaches whatever segment is open at the next flush.
        newline();

        endTreeElement();
    }

    private void onEndCenter() {
        newline();

        endTreeElement();
    }

    private void onEndDiv() {
        newline();
        endTreeElement();
    }

    private void onEndForm() {
        endTreeElement();
    }

    private void onEndTable() {
        endTreeElement();
    }

    private void onEndTdOrTh() {
        // A space between cells keeps the text of neighbouring cells apart.
        onCharacters(SPACE, 0, 1);
        endTreeElement();
    }

    private void onEndTr() {
        newline();

        endTreeElement();
    }

    private void onEndDl() {
        newline();

        endTreeElement();
    }

    /**
     * Works like onEndA, but an empty anchor is not marked hidden and isNofollow is passed on
     * without being cleared.
     */
    private void onEndOption() {
        if (currentHref == null) {
            isImageLink = false;
            return;
        }

        StringBuilder sb = mergeSpaces(currentAnchor);
        currentSegment.addLink(currentHref, sb.toString(),
            currentAnchorOffset, currentAnchorLength, currentLinkType,
            LinkSourceType.OPTION_VALUE, isNofollow);

        currentHref = null;
        currentAnchor.setLength(0);
        currentAnchorOffset = 0;
        currentAnchorLength = 0;
        currentLinkType = LinkType.NORMAL_LINK;
        isImageLink = false;
    }

    private void onEndMergeMark() {
        endTreeElement();
    }

    /**
     * The open segment is closed first, so text before the element stays under the parent. Every
     * caller here passes a non-leaf type, so currentElement stays a branch and the cast below
     * holds.
     */
    private void startTreeElement(DomElementType type) {
        newSegment();

        HtmlAbstractElement element;
        if (type.equals(DomElementType.LEAF)) {
            element = leafElementAllocator.allocate();
        } else {
            element = branchElementAllocator.allocate();
        }
        element.setType(type);
        ((HtmlBranchElement) currentElement).addChild(element);

        currentElement = element;
    }

    /**
     * Because the root is its own parent, extra end tags leave currentElement at the root.
     */
    private void endTreeElement() {
        newSegment();

        currentElement = currentElement.getParent();
    }

    /**
     * Does nothing while a link is open. A segment with no non-whitespace text and no links is not
     * stored and stays open to be reused. The next segment inherits the segment type.
     */
    private void newSegment() {
        if (currentHref != null) {
            return;
        }

        if (currentSegment.getNumOfNonWhitespaceChars() > 0
                || currentSegment.getLinks().size() > 0) {
            recogRichTextLinks(currentSegment);

            segments.add(currentSegment);
            if (currentElement instanceof HtmlLeafElement) {
                ((HtmlLeafElement) currentElement).setTextSegment(currentSegment);
            } else {
                HtmlLeafElement element = leafElementAllocator.allocate();
                element.setType(DomElementType.LEAF);
                element.setTextSegment(currentSegment);
                ((HtmlBranchElement) currentElement).addChild(element);
            }

            SegmentType prevSegmentType = currentSegment.getSegmentType();
            currentSegment = segmentAllocator.allocate();
            currentSegment.setSegmentType(prevSegmentType);
        }
    }

    /**
     * Marks short in-text links as RICH_TEXT_LINK, only in segments guessed as text with at least
     * 100 letters. A non-image anchor of 2 to 15 characters that does not look like a URL
     * qualifies when the character before it (skipping one space) or, failing that, the one after
     * it is a CJK character, an ASCII letter or digit, or one of the five listed CJK punctuation
     * marks. That character must also not lie inside another link's anchor.
     */
    private void recogRichTextLinks(TextSegment segment) {
        if (segment.getGuessType() != TextSegment.TEXT_SEGMENT
                || segment.getNumOfLetterChars() < 100) {
            return;
        }

        List<ParsedLink> links = segment.getLinks();
        for (ParsedLink link : links) {
            if ((link.getLinkSourceType() != LinkSourceType.IMG_SRC)
                    && link.getAnchor() != null && link.getAnchor().length() > 1
                    && link.getAnchor().length() <= 15
                    && !isProbablyUrl(link.getAnchor())) {
                StringBuilder sb = segment.getTextBuffer();

                boolean closeToLetter1 = false;
                boolean closeToLink1 = false;
                // Example: text "see Docs here" with anchor Docs at offset 4: pos1 3 is a space,
                // so pos1 moves to 2, the letter e; no other anchor covers it, so the link becomes
                // rich text.
                int pos1 = link.getAnchorOffset() - 1;
                if (pos1 >= 0 && pos1 < sb.length()) {
                    char c1 = sb.charAt(pos1);
                    if (c1 == ' ' && pos1 - 1 >= 0) {
                        pos1 -= 1;
                        c1 = sb.charAt(pos1);
                    }
                    if (ChnConstant.isChineseChar(c1)
                            || (c1 >= 'A' && c1 <= 'Z') || (c1 >= 'a' && c1 <= 'z')
                            || (c1 >= '0' && c1 <= '9') || c1 == '\u3002'
                            || c1 == '\uff0c' || c1 == '\uff1b' || c1 == '\uff01'
                            || c1 == '\uff1f') {
                        closeToLetter1 = true;
                    }
                    if (closeToLetter1) {
                        for (ParsedLink pl : links) {
                            if (pos1 >= pl.getAnchorOffset()
                                    && pos1 < pl.getAnchorOffset()
                                            + pl.getAnchorLength()) {
                                closeToLink1 = true;
                                break;
                            }
                        }
                    }

                    if (closeToLetter1 && !closeToLink1) {
                        link.setSubType(LinkType.RICH_TEXT_LINK); // richtext link
                        continue;
                    }
                }

                // Reached when the preceding character did not qualify, or when it was covered by
                // another anchor.
                boolean closeToLetter2 = false;
                boolean closeToLink2 = false;
                // The end position uses the merged anchor string length, not the raw anchorLength.
                int pos2 = link.getAnchorOffset() + link.getAnchor().length();
                if (pos2 >= 0 && pos2 < sb.length()) {
                    char c2 = sb.charAt(pos2);
                    if (c2 == ' ' && pos2 + 1 < sb.length()) {
                        pos2 += 1;
                        c2 = sb.charAt(pos2);
                    }
                    if (ChnConstant.isChineseChar(c2)
                            || (c2 >= 'A' && c2 <= 'Z') || (c2 >= 'a' && c2 <= 'z')
                            || (c2 >= '0' && c2 <= '9') || c2 == '\u3002'
                            || c2 == '\uff0c' || c2 == '\uff1b' || c2 == '\uff01'
                            || c2 == '\uff1f') {
                        closeToLetter2 = true;
                    }

                    if (!closeToLetter2) {
                        continue;
                    }

                    for (ParsedLink pl : links) {
                        if (pos2 >= pl.getAnchorOffset()
                                && pos2 < pl.getAnchorOffset()
                                        + pl.getAnchorLength()) {
                            closeToLink2 = true;
                            break;
                        }
                    }

                    if (!closeToLink2) {
                        link.setSubType(LinkType.RICH_TEXT_LINK); // richtext link
                    }
                }
            }
        }
    }

    /**
     * Anchors whose host part looks like an IPv4 address or a domain with a known suffix count as
     * URLs and are kept out of rich-text marking.
     */
    private boolean isProbablyUrl(String str) {
        if (str == null || str.length() <= 0) {
            return false;
        }

        // The host is the text between the first colon (and a "//" right after it) and the next
        // slash, or before the first slash when there is no colon; a.b/c and http://a.b/c give
        // host a.b.
        String host;
        int colonPos = str.indexOf(":");
        if (colonPos > 0) {
            int hostPos = str.startsWith("//", colonPos + 1) ? colonPos + 3 : colonPos + 1;
            int slashPos = str.indexOf("/", hostPos);
            if (slashPos > 0) {
                host = str.substring(hostPos, slashPos);
            } else {
                host = str.substring(hostPos);
            }
        } else {
            int slashPos = str.indexOf("/");
            if (slashPos > 0) {
                host = str.substring(0, slashPos);
            } else {
                host = str;
            }
        }

        return isLegalHost(host);
    }

    private boolean isLegalHost(String host) {
        if (IpUtils.isIPv4(host)) {
            return true;
        }

        int start = host.lastIndexOf(".");
        if (start >= host.length() - 1 || start <= 0) {
            return false;
        }

        String suffix = host.substring(start + 1);
        if (DomainUtils.isGroup(suffix) || DomainUtils.isCountry(suffix)) {
            return true;
        }

        return false;
    }

    private void space() {
        onCharacters(SPACE, 0, 1);
    }

    private void newline() {
        onCharacters(RETURN, 0, 1);
    }

    /**
     * Debug dump of the parse state at this moment; it needs startHtmlDocument to have run,
     * because currentSegment and currentElement are dereferenced.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("CURRENT_SEGMENT:\n");
        sb.append(currentSegment.toString());

        sb.append("CURRENT_STYLE:\n");
        sb.append(currentStyle.toString());

        sb.append("CURRENT_HREF: " + currentHref + "\n");
        sb.append("CURRENT_ANCHOR: " + currentAnchor + "\n");
        sb.append("CURRENT_LINK_TYPE: "
            + LinkType.getLinkTypeName(currentLinkType) + "\n");

        sb.append("CURRENT_ELEMENT:\n");
        sb.append(currentElement.toString());

        return sb.toString();
    }

    /**
     * Copies the text into resultText unchanged. Anchor offsets in onCharacters depend on the
     * pushed text keeping the length of currentText.
     */
    public void mergeSingle(String input) {
        resultText = input;
    }
}
