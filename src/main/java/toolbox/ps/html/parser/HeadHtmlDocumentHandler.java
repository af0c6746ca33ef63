/*
 * Collects page-level head information as the scanner reports tags. A BASE href seen before BODY
 * replaces the base URL, and a BODY onload script redirect is recorded. META name and http-equiv
 * pairs fill an HtmlMetaInfo with robots, cache and refresh settings. startHtmlDocument must run
 * first: it reads the conversion flag, copies the base from parseInfo and resets the per-document
 * state. endHtmlDocument publishes metaInfo. The base field is shared with refresh parsing, so
 * relative refresh URLs resolve against the latest accepted BASE.
 */
package toolbox.ps.html.parser;

import java.net.URI;
import java.net.URL;
import java.util.Properties;

import toolbox.lang.TraditionToSimple;
import toolbox.misc.net.UrlUtils;
import toolbox.ps.html.commons.HtmlMetaInfo;
import toolbox.ps.utils.ScriptJumpDetector;

/**
 * A <code>IHtmlDocumentHandler</code> which extracts HTML page meta information,
 * e.g., page-level BASE, robots, http-equiv meta information.
 * 
 * 
 *
 */
public class HeadHtmlDocumentHandler extends AbstractHtmlDocumentHandler {
    
    /** Indicates whether or not traditional to simplified chinese convertion is required. */
    private boolean convertTraditional;
    /** The base url saved for expanding relative url to absolute. */
    private URL base;
    /** Meta information of a HTML page. */
    private HtmlMetaInfo metaInfo = new HtmlMetaInfo();    
    /** is encountering <code>&lt;BODY&gt;</code> or not.*/
    private boolean isInBody;
    /** indicates whether it is within <code>&lt;NOSCRIPT&gt;</code>. */
    private boolean isInNoScript;

    public void startHtmlDocument() {
        // The value is compared as a string, so conversion is on only for the string "true" or a
        // missing key. references must already be set, since getProperty reads it directly.
        convertTraditional = getProperty("convert-traditional", "true").equals("true");
        
        base = parseInfo.getBase();
        
        // One metaInfo instance serves every document, so it must be reset here or flags from the
        // previous page would carry over.
        metaInfo.reset();
        
        isInBody = false;
        isInNoScript = false;
    }

    public void endHtmlDocument() {
        parseInfo.setMetaInfo(metaInfo);
    }

    public void startHtmlElement(String name, int code, Properties attributes) {
        // tag codes: 7 = BASE, 14 = BODY, 65 = META, 72 = NOSCRIPT
        if (code == 7) {
            onStartBase(attributes);
        } else if (code == 14) {
            onStartBody(attributes);
        } else if (code == 65) {
            onStartMeta(attributes);
        } else if (code == 72) {
            isInNoScript = true;
        }
    }
    
    /**
     * Handler for the BASE tag.
     * 
     * @param attributes
     */
    private void onStartBase(Properties attributes) {
        // A BASE after BODY has started is ignored. An href that probablyUrl rejects, or that
        // cannot become a URL, leaves base unchanged.
        if (isInBody || attributes == null)
            return;
        String href = attributes.getProperty("href");
        URI uri = UrlUtils.probablyUrl(href);
        if (uri != null) {
            try {
                base = uri.toURL();
                parseInfo.setBase(base);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handler for the BODY tag.
     * 
     * @param attributes
     */
    private void onStartBody(Properties attributes) {
        isInBody = true;

        if (attributes != null) {
            String onLoad = attributes.getProperty("onload");
            if (onLoad != null) {
                // Only an onload script that ScriptJumpDetector recognises as a jump produces a
                // redirect; other scripts are ignored.
                String redirect = ScriptJumpDetector.detectJumpHref(onLoad);
                if (redirect != null) {
                    parseInfo.setScriptJumpHref(redirect);
                }
            }
        }
    }

    /**
     * Handler for the META tag.
     * 
     * @param attributes
     */
    private void onStartMeta(Properties attributes) {
        if (attributes == null)
            return;

        String name = attributes.getProperty("name");
        String httpEquiv = attributes.getProperty("http-equiv");
        String content = attributes.getProperty("content");
        
        // NAME META
        if (name != null && name.length() > 0 && content != null
                && content.length() > 0) {
            // Names are upper-cased, so "robots" and "ROBOTS" share one key, and a later META with
            // the same name overwrites an earlier one.
            name = name.toUpperCase();
            metaInfo.getNameContents().setProperty(name,
                    convertTraditional ? TraditionToSimple.convert(content)
                            : content);

            if (name.startsWith("ROBOT")) {
                String directive = content.toUpperCase();
                // "NONE" sets all four restrictions. Otherwise each directive is matched on its
                // own, so "noindex,follow" sets only noIndex.
                if (directive.indexOf("NONE") >= 0) {
                    metaInfo.setNoIndex();
                    metaInfo.setNoFollow();
                    metaInfo.setNoArchive();
                    metaInfo.setNoSnippet();
                } else {
                    if (directive.indexOf("NOINDEX") >= 0)
                        metaInfo.setNoIndex();
                    if (directive.indexOf("NOFOLLOW") >= 0)
                        metaInfo.setNoFollow();
                    if (directive.indexOf("NOARCHIVE") >= 0)
                        metaInfo.setNoArchive();
                    if (directive.indexOf("NOSNIPPET") >= 0)
                        metaInfo.setNoSnippet();
                }
            }
        }

        // HTTP-EQUIV META
        if (httpEquiv != null && httpEquiv.length() > 0 && content != null
                && content.length() > 0) {

            httpEquiv = httpEquiv.toUpperCase();
            // Unlike name contents, http-equiv contents are stored without
            // traditional-to-simplified conversion.
            metaInfo.getHttpEquivContents().setProperty(httpEquiv, content);

            if (httpEquiv.equals("PRAGMA")) {
                String directive = content.toUpperCase();
                if (directive.indexOf("NO-CACHE") >= 0)
                    metaInfo.setNoCache();
            } else if (httpEquiv.equals("REFRESH") && !isInNoScript) {
                // A refresh inside NOSCRIPT is skipped by the condition above. Once set, the
                // refresh flag stays true even if no URL can be parsed below.
                metaInfo.setRefresh(true); // indicate page-level redirection

                // find refresh time
                int semicolon = content.indexOf(';');
                // For "5;URL=/a.html" the time is "5". Content without a semicolon is taken whole,
                // and text that is not an integer, such as " 5", gives time 0.
                String time = semicolon >= 0 ? content.substring(0, semicolon)
                        : content;
                try {
                    metaInfo.setRefreshTime(Integer.parseInt(time));
                } catch (Exception e) {
                    metaInfo.setRefreshTime(0);
                }

                // find refresh url
                URL refreshUrl = null;
                if (semicolon >= 0) {
                    // For "5; URL='/a.html'": semicolon is 1, "URL=" starts at 3, so index is 7.
                    // The quote there and the trailing quote are stripped, giving "/a.html".
                    // Without "URL=", the href starts right after the semicolon.
                    int index = content.toUpperCase().indexOf("URL=");
                    if (index == -1) {
                        index = semicolon + 1;
                    } else {
                        index += 4;
                    }

                    String href = null;
                    // Content ending at the semicolon or at "URL=" yields an empty href, which is
                    // then tried relative to base.
                    if (index >= content.length()) {
                        href = "";
                    } else {
                        char c = content.charAt(index);
                        if (c == '\'' || c == '"') {
                            // A quote that is the last character becomes the whole href.
                            if (index >= content.length() - 1) {
                                href = content.substring(index);
                            } else {
                                char e = content.charAt(content.length() - 1);
                                if (e == '\'' || e == '"') {
                                    href = content
                                            .substring(index + 1, content.length() - 1);
                                } else {
                                    href = content.substring(index + 1);
                                }
                            }
                        } else {
                            href = content.substring(index);
                        }
                    }

                    // The href is tried as an absolute URL first, then resolved against base. If
                    // both fail, no refresh URL is recorded.
                    try {
                        refreshUrl = new URL(href);
                    } catch (Exception e) {
                        try {
                            refreshUrl = new URL(base, href);
                        } catch (Exception ex) {
                            refreshUrl = null;
                        }
                    }
                }

                // if there is url for refresh
                if (refreshUrl != null) {
                    metaInfo.setRefreshUrl(refreshUrl);
                }
            }
        }
    }

    public void endHtmlElement(String name, int code) {
        // 72 = NOSCRIPT
        if (code == 72) {
            // NOSCRIPT is tracked as a flag, not a depth, so the first closing NOSCRIPT clears it
            // even when NOSCRIPT elements are nested.
            isInNoScript = false;
        }
    }
    
    /** Result of HTML page meta information parsing. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Reports the final base, which is either the URL from parseInfo or one taken from a BASE
        // tag.
        sb.append("BASE: " + base + "\n");
        sb.append("HTML_META_INFO:\n");
        sb.append(metaInfo.toString());
        return sb.toString();
    }

}
