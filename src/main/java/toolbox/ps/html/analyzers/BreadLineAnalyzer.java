/*
 * Sets the page type to THEME_PAGE when a text segment looks like a breadcrumb trail containing
 * 正文. For each segment it walks every '>' separator and takes the word before and after it. It
 * counts the nonempty words in total and counts in exist how many appear inside a link anchor of
 * that segment. The first segment with at least two words, at most one of them missing from an
 * anchor, and containing 正文 sets the page type.
 */
package toolbox.ps.html.analyzers;

import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.PageType;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.TextSegment;

public class BreadLineAnalyzer implements IAnalyzer
{
   @Override
   public void analyze(HtmlParseInfo parseInfo,
         Map<String, Object> references)
   {
      int i,j,exist;
      int total;
      int found;
      
      List<TextSegment> segments = parseInfo.getTextSegments();
      TextSegment BreadLine = null;
      for(TextSegment segment : segments)
      {
         exist = 0;
         total = 0;
         found = 0;
         String text = segment.getText();
         List<ParsedLink> links = segment.getLinks();       
               
         while((found = text.indexOf(">")) >=0){
            if(found == 0){
               text = text.substring(1);
               continue;
            }
            String pre="",next="";
            // Skips backward over spaces, tabs, newlines, '>', '-' and full-width spaces; the next
            // loop then collects the word ending there, and that word also stops at a full-width
            // colon.
            for(i = found;  i >=0 &&((text.charAt(i) == ' ')||(text.charAt(i)=='\n')||(text.charAt(i) =='\t')
                  ||(text.charAt(i) =='>')||(text.charAt(i) =='-')||(text.charAt(i)=='　'));i--){}

            for(j=i; j >=0 && (text.charAt(j) != ' ') && (text.charAt(j) != '\n') &&(text.charAt(j) !='\t')
                  &&(text.charAt(j) !='>')&&(text.charAt(j)!='-') &&(text.charAt(j)!='　')&&(text.charAt(j) !='：'); j--){}

            pre = text.substring(j+1, i+1);

            // The string "-1" marks a word that is empty or already matched, so it is neither
            // counted nor searched for in anchors.
            if(pre.length()>0)
               total++;
            else
               pre = "-1";

            for(i = found; i < text.length()&&((text.charAt(i) == ' ')||(text.charAt(i)=='\n')
                  ||(text.charAt(i) =='\t')||(text.charAt(i) =='>')||(text.charAt(i)=='-')||(text.charAt(i)=='　')); i++){}
            for(j=i; j < text.length() && (text.charAt(j) != ' ') && (text.charAt(j) != '\n')
                  &&(text.charAt(j) !='\t')&&(text.charAt(j)!='>')&&(text.charAt(j) !='-')
                  &&(text.charAt(j)!='　') && (text.charAt(j)!='：'); j++){}
            j--;
            next = text.substring(i, j+1);
            if(next.length()>0)
            {
               total++;
            }
            else
            {
               // A separator with no word after it is dropped entirely, which undoes the count of
               // its preceding word.
               if(pre.compareTo("-1")!=0) total--;                  
               text = text.substring(found+1);
               continue;
            }
            // Each word adds to exist at most once per separator, at the first link whose anchor
            // contains it.
            for(ParsedLink link: links)
            {
               if((link.getAnchor().indexOf(pre)>=0) && pre.compareTo("-1")!=0){
                  pre="-1";
                  exist++;
               }
               if((link.getAnchor().indexOf(next)>=0) && next.compareTo("-1")!=0){
                  next ="-1";
                  exist++;
               }
            }
            text = text.substring(found+1);           
         }
         
         // Example: "A > B > 正文" where A and B are anchors. The first separator gives total 2 and
         // exist 2. The second adds B, an anchor, and 正文, not an anchor, making total 4 and exist
         // 3, so 4-3 = 1 < 2 and the segment qualifies.
         if(total>=2 && total -exist<2 && segment.getText().indexOf("正文")>=0){
            BreadLine = segment;
            break;
         }
      }
      
      if(BreadLine == null)
         return;
      if(BreadLine.getText().indexOf("正文")>=0)
      {
         parseInfo.setPageType(PageType.THEME_PAGE);
         return;
      }          
   }

}
