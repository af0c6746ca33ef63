/*
 * Parses an HTML page with an HTMLScanner whose events go to a RedirectHtmlParserHandler, then
 * runs a RedirectAnalyzer over the result. The constructor links the handler, the scanner and one
 * HtmlParseInfo. Every parse clears and refills that object, so read the result through
 * getParseInfo before the next call. The byte-array path finds the charset from the buffer and
 * decodes with it. The Reader path takes text that is already decoded and sets the page URL and
 * both charsets to constant values.
 */
package toolbox.ps.html;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import toolbox.lang.encdetect.EncodingGuess;
import toolbox.lang.encdetect.HtmlEncodingDetector;
import toolbox.ps.IllegalContentException;
import toolbox.ps.html.analyzers.IAnalyzer;
import toolbox.ps.html.analyzers.RedirectAnalyzer;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.parser.RedirectHtmlParserHandler;
import toolbox.tousy.html.HTMLScanner;

public class RedirectHtmlParser
{
   public static final Map<String, Object> EMPTY_REFERENCES = new HashMap<String, Object>();
   
   public static final String TRUSTED_PAGE = "trusted-page";
   public static final String EXEC_SCRIPT = "exec-script";
   public static final String EXTRACT_OUTLINKS = "extract-outlinks";
   public static final String CONVERT_TRADITIONAL = "convert-traditional";
   public static final String LINK_SOURCE_TYPE = "link-source-type";
   public static final String TRUE = "true";
   public static final String FALSE = "false";
   
   private HtmlParseInfo parseInfo = new HtmlParseInfo();
   private RedirectHtmlParserHandler parserHandler = new RedirectHtmlParserHandler();
   private HTMLScanner scanner = new HTMLScanner();
   private IAnalyzer analyzer = new RedirectAnalyzer();
   
   public RedirectHtmlParser()
   {
      // Without these two links the scanner's events would reach no handler and parseInfo would
      // stay empty.
      parserHandler.setParseInfo(parseInfo);
      scanner.registerHtmlHandler(parserHandler);
   }
   
   public HtmlParseInfo getParseInfo()
   {
      return parseInfo;
   }

   public void parse(URL url, String contentType, byte[] buf, int begin, int count) throws IOException, IllegalContentException
   {
      parse(url, contentType, buf, begin, count, HtmlParser.EMPTY_REFERENCES);
   }

   public void parse(URL url, String contentType, byte[] buf, int begin, 
         int count, Map<String, Object> references) throws IOException, IllegalContentException
   {
      parseInfo.clear();
      parserHandler.setReferences(references);
      parseInfo.setBase(url);
      parseInfo.setUrl(url);
      // The detector looks at the bytes from begin to begin+count and reports a declared charset,
      // which may be null, plus a guessed charset name.
      EncodingGuess guess = HtmlEncodingDetector.detectEncoding(buf, begin, count, 2048);
      if(guess.declaredCharset != null)
         parseInfo.setDeclaredCharset(guess.declaredCharset);
      
      String detectedCharset = guess.name;
      // OTHER is not a Java charset name, so passing it on would make the InputStreamReader
      // constructor throw UnsupportedEncodingException; a page with no recognized encoding is
      // therefore read as ISO-8859-1.
      if(detectedCharset.equalsIgnoreCase("OTHER"))
         detectedCharset = "ISO-8859-1";
      parseInfo.setDetectedCharset(detectedCharset);
      
      InputStreamReader reader = new InputStreamReader(
            new ByteArrayInputStream(buf, begin, count), detectedCharset);
      // Scanning drives the handler, which fills parseInfo; the analyzer then works on that filled
      // result with the same references.
      scanner.scan(reader);
      analyzer.analyze(parseInfo, references);
   }
   
   public void parse(Reader reader, Map<String, Object> references) throws IOException
   {
      parseInfo.clear();
      parserHandler.setReferences(references);
      // The reader path has no source URL or bytes, so the base, the URL and both charsets are set
      // to fixed values for the handler and analyzer to use.
      parseInfo.setBase(new URL("http://www.base.com"));
      parseInfo.setUrl(new URL("http://www.base.com"));
      parseInfo.setDeclaredCharset("GBK");
      parseInfo.setDetectedCharset("GBK");
      scanner.scan(reader);
      analyzer.analyze(parseInfo, references);
   }
   
   @Override
   public String toString()
   {
      return parserHandler.toString();
   }

}
