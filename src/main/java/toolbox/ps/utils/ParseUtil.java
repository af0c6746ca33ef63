package toolbox.ps.utils;

public class ParseUtil {
    
    
    /**
     * Tries to parse the specified link to be relative to the parentUrl
     * and returns the fully qualified url.
     * The URL should not be unescaped, it is used as it is.
     * 
     * @param url HTML document URL
     * @param link relative/absolute link to the anchoring file.
     * @return the absolute url
     * @throws Exception if an argument is null, the link is too short, or the parsing fails
     **/
    public static String makeAbsolute(String url, String link) throws Exception{
      // A null argument or a link of two chars or fewer is rejected. An absolute link replaces url
      // entirely; a relative one resolves against url.
      if(link != null && url != null && link.length() > 2){
      try {
        return new java.net.URL(new java.net.URL(url), link)
                    .toExternalForm();
      } catch (java.net.MalformedURLException e) {
        throw new Exception("Cannot make the link absolute. Url: "+url +" Link "+link);
      }
      }
      throw new Exception("Cannot make the link absolute. Url: "+url +" Link "+link);
    }
}
