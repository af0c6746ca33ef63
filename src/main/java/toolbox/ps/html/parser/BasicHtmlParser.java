package toolbox.ps.html.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Map;

import toolbox.lang.encdetect.EncodingGuess;
import toolbox.lang.encdetect.HtmlEncodingDetector;
import toolbox.ps.IllegalContentException;
import toolbox.ps.html.HtmlParser;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.tousy.html.HTMLScanner;

/**
 * A basic HTML parser.
 * <p>
 * This <code>BasicHtmlParser</code> will only register one handler responsible to
 * different HTML parsing tasks, e.g., extracting text segments. The 
 * <code>HtmlParseInfo</code> this <code>BasicHtmlParser</code> maintained will contain
 * parsing result of those tasks.
 * 
 *
 */
public class BasicHtmlParser {
    
    private HtmlParseInfo parseInfo = new HtmlParseInfo();
    private HtmlParserHandler parserHandler = new HtmlParserHandler();
    private HTMLScanner scanner = new HTMLScanner();
    
    /**
     * Wiring happens once. The same parseInfo, handler and scanner serve every parse call, so an
     * instance holds only the latest result and must not parse two documents at once.
     */
    public BasicHtmlParser() {
        parserHandler.setParseInfo(parseInfo);
        scanner.registerHtmlHandler(parserHandler);
    }
    
    public HtmlParseInfo getParseInfo() {
        return parseInfo;
    }

    /**
     * Scans a HTML document from a byte buffer and produce a <code>HtmlParseInfo</code>.
     * 
     * The content-type is not used; the charset is detected from the content.
     * 
     * @param url url of a HTML content
     * @param contentType content-type
     * @param buf byte buffer
     * @param begin begin position of byte buffer
     * @param count length of a HTML document in the byte buffer
     * @throws IOException if there is an I/O error
     */
    public void parse(URL url, String contentType, byte[] buf, int begin, 
            int count) throws IOException, IllegalContentException {
        // The page number defaults to 1, and no references are passed.
        parse(url, contentType, buf, begin, count, 1, HtmlParser.EMPTY_REFERENCES);
    }
    
    /**
     * Scans a HTML document from a byte buffer and produce a <code>HtmlParseInfo</code>.
     * 
     * @param url url of a HTML content
     * @param contentType content-type
     * @param buf byte buffer
     * @param begin begin position of byte buffer 
     * @param count length of a HTML document in the byte buffer
     * @param pageNum the page number of an original content page
     * @param references the references of a HTML document parser
     * @throws IOException if there is an I/O error
     */
    public void parse(URL url, String contentType, byte[] buf, int begin, 
            int count, int pageNum, Map<String, Object> references) throws IOException, 
            IllegalContentException {
        // Clear first so fields from the previous document never carry over. References are set
        // before the scan because handlers read them during it.
        parseInfo.clear();
        parserHandler.setReferences(references);
        
        // base starts as the page URL and is what relative links resolve against until a handler
        // replaces it.
        parseInfo.setBase(url);
        
        parseInfo.setUrl(url);
        parseInfo.setPageNum(pageNum);
                
        // obtain the charset of the HTML document
        EncodingGuess guess = 
            HtmlEncodingDetector.detectEncoding(buf, begin, count, 2048);
        // The declared charset is recorded only when the page states one.
        if (guess.declaredCharset != null)
            parseInfo.setDeclaredCharset(guess.declaredCharset);
        String detectedCharset = guess.name;
        // OTHER is not a Java charset name, so it is replaced by ISO-8859-1, which maps every byte
        // to a char and cannot fail to decode.
        if (detectedCharset.equalsIgnoreCase("OTHER"))
            detectedCharset = "ISO-8859-1";
        parseInfo.setDetectedCharset(detectedCharset);

        // get the content of the page
        InputStreamReader reader = new InputStreamReader(
                new ByteArrayInputStream(buf, begin, count), detectedCharset);
        StringBuilder content = new StringBuilder();
        char [] buffer = new char[8192];
        int readLength = 0;
        // The whole decoded text is copied into content before scanning; 8192 is only the read
        // chunk size.
        while ((readLength = reader.read(buffer)) != -1) {
            content.append(buffer, 0, readLength);
        }
        parseInfo.setContent(content.toString());
        
        reader.close();
        
        // The first reader is used up, so a fresh reader over the same bytes feeds the scanner.
        // Both use the same charset, so the scanned text matches content.
        reader = new InputStreamReader(
                new ByteArrayInputStream(buf, begin, count), detectedCharset);
        scanner.scan(reader);
    }
    
    /**
     * Scans a HTML document from a reader and produce a <code>HtmlParseInfo</code>.
     * 
     * @param reader reader of a HTML document
     * @param references the references of a HTML document parser
     * @throws IOException if there is an I/O error
     */
    public void parse(Reader reader, Map<String, Object> references) throws IOException {
        // A reader gives no bytes to detect from, so base, URL and both charsets get fixed values.
        // The page number is not set here.
        parseInfo.clear();
        parserHandler.setReferences(references);
        parseInfo.setBase(new URL("http://www.base.com"));
        parseInfo.setUrl(new URL("http://www.base.com"));
        parseInfo.setDeclaredCharset("GBK");
        parseInfo.setDetectedCharset("GBK");
        scanner.scan(reader);
    }

    /** Result of the HTML document parsing. */
    public String toString() {
        return parserHandler.toString();
    }

}
