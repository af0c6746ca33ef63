/*
 * Decides whether a page redirects and records the target on parseInfo. Candidates are tried in a
 * fixed order: script jump, meta refresh, frame, then empty index page. The first non-empty
 * candidate is resolved against the page base, normalized, stored with its reason, and ends the
 * method, even when resolving it throws.
 */
package toolbox.ps.html.analyzers;

import java.net.URL;
import java.util.Map;

import toolbox.normalizer.url.UrlNormalizer;
import toolbox.ps.html.commons.HtmlMetaInfo;
import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.RedirectReason;

/**
 * <p>
 * RedirectAnalyzer
 * </p>
 * 重定向分析，分为脚本重定向、元信息重定向、空首页重定向、框架重定向
 */
public class RedirectAnalyzer implements IAnalyzer {
    /**
     * One helper instance per RedirectAnalyzer, reused on every call; it runs only when no script
     * or meta redirect applied.
     */
    private IAnalyzer emptyIndexPageAnalyzer = new EmptyIndexPageAnalyzer();
    private IAnalyzer frameAnalyzer = new FrameAnalyzer();

    @Override
    public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
        // 脚本重定向
        String scriptRedirectUrl = parseInfo.getScriptJumpHref();
        // A non-empty script target takes precedence over every other kind. A relative value is
        // resolved against getBase(); an absolute one replaces the base.
        if (scriptRedirectUrl != null && scriptRedirectUrl.length() > 0) {
            try {
                scriptRedirectUrl = new URL(parseInfo.getBase(), scriptRedirectUrl).toString();
                scriptRedirectUrl = UrlNormalizer.normalizeUrl(scriptRedirectUrl);
                parseInfo.setRedirectTargetUrl(scriptRedirectUrl, RedirectReason.SCRIPT);
            } catch (Exception e) {
                ;
            }
            // Returns even when resolution or normalization failed, so a malformed script target
            // skips the later checks and records no redirect.
            return;
        }

        // meta重定向
        HtmlMetaInfo metaInfo = parseInfo.getMetaInfo();
        // A refresh counts only when its delay is at most 30: 0 or 30 qualify, while 31 falls
        // through to the frame check.
        if (metaInfo.getRefresh() && metaInfo.getRefreshTime() <= 30 && metaInfo.getRefreshUrl() != null
            && metaInfo.getRefreshUrl().toString().length() > 0) {
            String metaRedirectUrl = metaInfo.getRefreshUrl().toString();
            try {
                metaRedirectUrl = new URL(parseInfo.getBase(), metaRedirectUrl).toString();
                metaRedirectUrl = UrlNormalizer.normalizeUrl(metaRedirectUrl);
                parseInfo.setRedirectTargetUrl(metaRedirectUrl, RedirectReason.META);
            } catch (Exception e) {
                ;
            }
            return;
        }

        // 框架重定向
        frameAnalyzer.analyze(parseInfo, references);
        // Read after frameAnalyzer.analyze so the value reflects that call.
        String frameFollowRedirectUrl = parseInfo.getFrameFollowUrl();
        if (frameFollowRedirectUrl != null && frameFollowRedirectUrl.length() > 0) {
            try {
                frameFollowRedirectUrl = new URL(parseInfo.getBase(), frameFollowRedirectUrl).toString();
                frameFollowRedirectUrl = UrlNormalizer.normalizeUrl(frameFollowRedirectUrl);
                parseInfo.setRedirectTargetUrl(frameFollowRedirectUrl, RedirectReason.FRAME);
            } catch (Exception e) {
                ;
            }
            return;
        }

        // 空首页重定向
        emptyIndexPageAnalyzer.analyze(parseInfo, references);
        // This is the last candidate; if it is empty too, no redirect is set.
        String emptyIndexRedirectUrl = parseInfo.getActualIndexPageUrl();
        if (emptyIndexRedirectUrl != null && emptyIndexRedirectUrl.length() > 0) {
            try {
                emptyIndexRedirectUrl = new URL(parseInfo.getBase(), emptyIndexRedirectUrl).toString();
                emptyIndexRedirectUrl = UrlNormalizer.normalizeUrl(emptyIndexRedirectUrl);
                parseInfo.setRedirectTargetUrl(emptyIndexRedirectUrl, RedirectReason.EMPTY_INDEX);
            } catch (Exception e) {
                ;
            }
            return;
        }
    }
}
