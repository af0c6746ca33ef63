package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ScopeType;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class BbsAnalyzer implements IAnalyzer
{
   /**
    * These are plain literals compiled as patterns; '!' has no special meaning in Java regex, so
    * "discuz!" must appear with the exclamation mark.
    */
   public static final Pattern[] bbsPatterns = 
   {
      Pattern.compile("phpwind", Pattern.CASE_INSENSITIVE),
      Pattern.compile("discuz!", Pattern.CASE_INSENSITIVE),
      Pattern.compile("dvbbs", Pattern.CASE_INSENSITIVE),
      Pattern.compile("vbulletin", Pattern.CASE_INSENSITIVE),
      Pattern.compile("phpbb", Pattern.CASE_INSENSITIVE),
      Pattern.compile("bbsxp", Pattern.CASE_INSENSITIVE),
      Pattern.compile("molyx", Pattern.CASE_INSENSITIVE),
      Pattern.compile("invision", Pattern.CASE_INSENSITIVE),
      Pattern.compile("wforum", Pattern.CASE_INSENSITIVE),
      Pattern.compile("ultrathreads", Pattern.CASE_INSENSITIVE),
   };
   
   @Override
   public void analyze(HtmlParseInfo parseInfo,
         Map<String, Object> references)
   {
      if(parseInfo.getScopeType() != ScopeType.NORMAL_SCOPE)
         return;
      for(Pattern p : bbsPatterns)
         if(copyrightContains(parseInfo, p))
         {
            parseInfo.setScopeType(ScopeType.BBS_SCOPE);
            break;
         }   
   }

   private boolean copyrightContains(HtmlParseInfo parseInfo, Pattern p)
   {
      List<TextSegment> segments = parseInfo.getTextSegments();
      for(TextSegment segment : segments)
         if(segment.getSegmentType() == SegmentType.COPYRIGHT_TEXT)
            if(p.matcher(segment.getText()).find())
               return true;
      return false;
   }

}
