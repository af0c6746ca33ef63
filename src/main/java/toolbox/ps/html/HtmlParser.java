/*
 * Wraps a BasicHtmlParser in a three-stage pipeline. Each parse call fills the inner parser's
 * HtmlParseInfo, then hands that same object and the caller's references map to the merger and
 * then to the analyzer, which both change it in place. The setters replace the merger and
 * analyzer, and the constructor flag picks the enhanced or the general default analyzer.
 * getParseInfo returns the inner parser's object, so it shows only the latest parse.
 */
package toolbox.ps.html;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import toolbox.ps.IllegalContentException;
import toolbox.ps.html.analyzers.EnhancedGeneralAnalyzer;
import toolbox.ps.html.analyzers.GeneralAnalyzer;
import toolbox.ps.html.analyzers.IAnalyzer;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.mergers.GeneralMerger;
import toolbox.ps.html.mergers.IMerger;
import toolbox.ps.html.parser.BasicHtmlParser;

public class HtmlParser
{
   /**
    * A single shared map that the Reader-only overload passes to every stage; RedirectHtmlParser
    * also uses this same instance.
    */
   public static final Map<String, Object> EMPTY_REFERENCES = new HashMap<String, Object>();
   
   public static final String TRUSTED_PAGE = "trusted-page";
   public static final String EXEC_SCRIPT = "exec-script";
   public static final String HIDDEN_DETECTION = "hidden-detection";
   public static final String CONVERT_TRADITIONAL = "convert-traditional";
   public static final String LINK_SOURCE_TYPE = "link-source-type";
   public static final String RETAIN_ALT_TEXT = "retain-alt-text";
   public static final String TRUE = "true";
   public static final String FALSE = "false";
   
   private BasicHtmlParser parser = new BasicHtmlParser();
   private IMerger merger = new GeneralMerger();
   private IAnalyzer analyzer = new GeneralAnalyzer();
   private boolean enhanced = false;
   
   public HtmlParser()
   {
      this(false);
   }
   
   public HtmlParser(boolean enhanced)
   {
      this.enhanced = enhanced;
      if (enhanced)
         this.analyzer = new EnhancedGeneralAnalyzer();
      else
         this.analyzer = new GeneralAnalyzer();
   }
   
   public void setMerger(IMerger merger)
   {
      this.merger = merger;
   }
   
   public void setAnalyzer(IAnalyzer analyzer)
   {
      this.analyzer = analyzer;
   }
   
   public HtmlParseInfo getParseInfo()
   {
      return parser.getParseInfo();
   }

   public void parse(ParseArgs parseArgs) throws IOException, IllegalContentException
   {
      // The href is turned into a URL here, so a malformed address fails with
      // MalformedURLException, which is an IOException, before any stage runs.
      parser.parse(new URL(parseArgs.getHref()), parseArgs.getContentType(), 
            parseArgs.getBuf(), parseArgs.getBegin(), parseArgs.getCount(), 
            parseArgs.getPageNum(), parseArgs.getReferences());
      HtmlParseInfo parseInfo = parser.getParseInfo();
      // The merger runs before the analyzer, so the analyzer sees the merged result.
      merger.merge(parseInfo, parseArgs.getReferences());
      analyzer.analyze(parseInfo, parseArgs.getReferences());
   }
   
   public void parse(Reader reader) throws IOException
   {
      parse(reader, EMPTY_REFERENCES);
   }
   
   public void parse(Reader reader, Map<String, Object> references) throws IOException
   {
      parser.parse(reader, references);
      HtmlParseInfo parseInfo = parser.getParseInfo();
      merger.merge(parseInfo, references);
      analyzer.analyze(parseInfo, references);
   }
   
}
