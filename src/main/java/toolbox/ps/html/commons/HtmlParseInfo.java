package toolbox.ps.html.commons;

import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import toolbox.lang.LanguageConsts;
import toolbox.lang.LanguageDetector;
import toolbox.ps.html.parser.HtmlAbstractElement;
import toolbox.ps.summary.ParsedTextTag;
import toolbox.ps.utils.StringUtils;

/**
 * The Class HtmlParseInfo.
 */
public class HtmlParseInfo {

	// VALUES EXTRACTED IN PARSING PROCESS

	/** URL of this page */
	private URL url;

    private String content;

    /**
     * Bit field of page features: 1 page-number index, 2 contents list, 4 image page, 8 video
     * page. Bits are only ever set one at a time; clear() resets all of them to 0.
     */
    private int PageDetailFeature ;

	/** Charset declared in HTML with content-type form. Not normalized. */
	private String declaredCharset;

	/** Charset detected by detector. Not normalized. */
	private String detectedCharset;

	/** Indicator of frameset */
	private boolean isFrameSet;

	/** Meta info object */
	private HtmlMetaInfo metaInfo;

	/** Base URL */
	private URL base;

	/** The title. */
	private String title;

	/** The text segments. */
	private List<TextSegment> segments;

	/** The domTree */
	private HtmlAbstractElement domTree;

	/** The tag list */
	private TagList tags;

	/** Hidden text of the web page (e.g. display:none or color = background) */
	private String hiddenText;

	/** List of fragments' lengths */
	private List<Integer> fragmentLengthList;

	/** The language. */
	private byte language;

	/** The subject determined by title/keywords/text content. */
	private String subject;

	/** The publication time. */
	private Date pubTime;

	/** Summary of this page */
	private String summary;

	/** maybe ImageList**/
	private List<PageImageInfo> mayPageImageInfos;
	/*image_page:imagelines**/
	private List<PageImageInfo> pageImageInfos;
	
	/** Page show structure info */
	private List<PageNumberInfo> nextPageInfo;
	
	/** Number of page */
	private int pageNum = 1;

	/** The page type */
	private PageType pageType;
	
	/** type of the page*/
	private ScopeType scopeType;

	/** If the page is an not an index page, the real index page url */
	private String actualIndexPageUrl;

	/** If the page contains a script-jump, the jumping url */
	private String scriptJumpHref;
	
	/** The scripts Included in this page */
	private List<String> includedScripts = new LinkedList<String>();
	
	/** The style sheets included in this page */
	private List<String> includedStyleSheets = new LinkedList<String>();
	
	/** The iframes included in this page */
	private List<String> includedIframes = new LinkedList<String>();
	
	/** The frame src urls included in the page */
	private List<String> frameUrls = new LinkedList<String>();
	
	/** The embeded urls included in the page */
	private List<String> embedUrls = new LinkedList<String>();

	/** The collected scripts included in a web page */
	private String scripts = "";

	/** The language detector */
	private LanguageDetector languageDetector = new LanguageDetector();

	/** The page url which is refered-to in the frameset */
	private String frameFollowUrl;
	
	/** The redirect target url */
	private String redirectTargetUrl;

	/** The redirect reason */
	private RedirectReason redirectReason = RedirectReason.UNKNOWN;
	
	/** Links parsed from this page */
	private List<ParsedLink> links = new LinkedList<ParsedLink>();
	
	/** The number of pictures defined in style tags */
	private int numOfPicturesInStyle = 0;
	
	/**Main_Content**/
	private String mainContent;
	
	/** The number of nonwhitespace characters in text */
	private int numOfNonWhitespaceChars = 0;
	
	/** the layout type of this Page**/
	private LayoutType layoutType = LayoutType.TEXT;
	
	private String source;


	/**
	 * Gets the url.
	 * 
	 * @return the url
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * Sets the url.
	 * 
	 * @param url
	 *            the new url
	 */
	public void setUrl(URL url) {
		this.url = url;
	}

	/** content */
	public String getContent() {
		return content;
	}

	/** Set content */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Gets the declared charset.
	 * 
	 * @return the declared charset
	 */
	public String getDeclaredCharset() {
		return declaredCharset;
	}

	/**
	 * Sets the declared charset.
	 * 
	 * @param charset
	 *            the new declared charset
	 */
	public void setDeclaredCharset(String charset) {
		declaredCharset = charset;
	}

	/**
	 * Gets the detected charset.
	 * 
	 * @return the detected charset
	 */
	public String getDetectedCharset() {
		return detectedCharset;
	}

	/**
	 * Sets the detected charset.
	 * 
	 * @param charset
	 *            the new detected charset
	 */
	public void setDetectedCharset(String charset) {
		detectedCharset = charset;
	}

	/**
	 * Checks if is frame set.
	 * 
	 * @return true, if is frame set
	 */
	public boolean isFrameSet() {
		return isFrameSet;
	}

	/**
	 * Sets the frame set.
	 * 
	 * @param isFrameSet
	 *            the new frame set
	 */
	public void setFrameSet(boolean isFrameSet) {
		this.isFrameSet = isFrameSet;
	}

	/**
	 * Adds the frame url.
	 * 
	 * @param url
	 *            the frame src url
	 */
	public void addFrameUrl(String url) {
		frameUrls.add(url);
	}

	/**
	 * Gets the frameset urls.
	 * 
	 * @return the frameset urls
	 */
	public List<String> getFrameUrls() {
		return frameUrls;
	}

	/**
	 * Gets the meta info.
	 * 
	 * @return the meta info
	 */
	public HtmlMetaInfo getMetaInfo() {
		return metaInfo;
	}

	/**
	 * Sets the meta info.
	 * 
	 * @param metaInfo
	 *            the new meta info
	 */
	public void setMetaInfo(HtmlMetaInfo metaInfo) {
		this.metaInfo = metaInfo;
	}

	/**
	 * Gets the base.
	 * 
	 * @return the base
	 */
	public URL getBase() {
		return base;
	}

	/**
	 * Sets the base.
	 * 
	 * @param base
	 *            the new base
	 */
	public void setBase(URL base) {
		this.base = base;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		// The title is trimmed before storing, and a null title throws NullPointerException.
		this.title = title.trim();
	}

	/**
	 * Gets the text segments.
	 * 
	 * @return the text segments
	 */
	public List<TextSegment> getTextSegments() {
		return segments;
	}

	public List<PageNumberInfo> getNextPageInfo() {
		return nextPageInfo;
	}

	public void setNextPageInfo(List<PageNumberInfo> nextPageInfo) {
		this.nextPageInfo = nextPageInfo;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Gets all the text content of this web page.
	 * 
	 * @return the all text
	 */
	public String getAllText() {
		// Requires setTextSegments to have been called. After clear() the segment list is null,
		// and this loop throws.
		StringBuilder sb = new StringBuilder();
		for (TextSegment segment : this.segments) {
			StringUtils.catenate(sb, segment.getTextBuffer());
		}

		return StringUtils.filterBlankLines(sb);
	}

	/**
	 * Gets all the text content of this web page with tags indicating text
	 * source type.
	 * 
	 * @return the all tagged text
	 */
	public String getAllTaggedText() {
		// A mark pair is written only when the tag changes: close the previous tag, then open the
		// new one. Whitespace-only segments are appended without touching prevTag, so they never
		// split a run.
		StringBuilder sb = new StringBuilder();
		// the previous segment's source tag
		ParsedTextTag prevTag = ParsedTextTag.NORMAL_TEXT;
		for (TextSegment segment : this.segments) {
			if (segment.getNumOfNonWhitespaceChars() == 0) {
				StringUtils.catenate(sb, segment.getTextBuffer());
				continue;
			}

			ParsedTextTag tag = SegmentType.getCorrespondingParsedTextTag(segment.getSegmentType());
			if (tag != prevTag) {
				sb.append(ParsedTextTag.getCorrespondingMark(prevTag, false) + ParsedTextTag.getCorrespondingMark(tag, true));
			}
			StringUtils.catenate(sb, segment.getTextBuffer());
			prevTag = tag;
		}
		// information extracted from META (keywords)
		sb.append(ParsedTextTag.getCorrespondingMark(prevTag, false));
		// Requires non-null meta info. The Properties lookup is case-sensitive, so keywords are
		// found only if stored under the upper-case key.
		String keywords = this.getMetaInfo().getNameContents().getProperty("KEYWORDS");
		if (keywords != null) {
			sb.append(ParsedTextTag.getCorrespondingMark(ParsedTextTag.KEYWORDS, true));
			sb.append(keywords);
			sb.append(ParsedTextTag.getCorrespondingMark(ParsedTextTag.KEYWORDS, false));
		}
		return StringUtils.filterBlankLines(sb);
	}

	/**
	 * Gets the text of specified segment type.
	 * 
	 * @param type
	 *            See {@link SegmentType}
	 * @return the text
	 */
	public String getTextOfSegmentType(SegmentType type) {
		// Joins matching segments with plain append rather than StringUtils.catenate as getAllText
		// does. The result is empty when no segment has the type.
		StringBuilder sb = new StringBuilder(1000);

		for (TextSegment segment : this.segments) {
			if (segment.getSegmentType() == type) {
				sb.append(segment.getTextBuffer());
			}
		}
		return StringUtils.filterBlankLines(sb);
	}

	/**
	 * Sets the text segments.
	 * 
	 * @param segments
	 *            the new text segments
	 */
	public void setTextSegments(List<TextSegment> segments) {
		this.segments = segments;
	}

	/**
	 * Gets the dom tree.
	 * 
	 * @return the dom tree
	 */
	public HtmlAbstractElement getDomTree() {
		return domTree;
	}

	/**
	 * Sets the dom tree.
	 * 
	 * @param domTree
	 *            the new dom tree
	 */
	public void setDomTree(HtmlAbstractElement domTree) {
		this.domTree = domTree;
	}

	public TagList getTagList() {
		return tags;
	}

	public void setTagList(TagList tags) {
		this.tags = tags;
	}

	/**
	 * Checks if is there any hidden text.
	 * 
	 * @return true, if is hidden text
	 */
	public boolean hasHiddenText() {
		// Tests only for null, so an empty string still counts as hidden text.
		return hiddenText != null;
	}

	/**
	 * Gets the hidden text (e.g. color == bgcolor)
	 * 
	 * @return the hidden text
	 */
	public String getHiddenText() {
		return hiddenText;
	}

	/**
	 * Sets the hiddent text.
	 * 
	 * @param str
	 *            the new hidden text
	 */
	public void setHiddenText(String str) {
		hiddenText = str;
	}

	/**
	 * Sets the fragment length.
	 * 
	 * @param list
	 *            the new fragment length list
	 */
	public void setFragmentLengthList(List<Integer> list) {
		this.fragmentLengthList = list;
	}

	/**
	 * Gets the fragment length list.
	 * 
	 * @return the fragment length list
	 */
	public List<Integer> getFragmentLengthList() {
		return fragmentLengthList;
	}

	/**
	 * Gets the language (including charset).
	 * 
	 * @return the language
	 */
	public byte getLanguage() {
		return language;
	}

	/**
	 * Sets the language (including charset).
	 * 
	 * @param language
	 *            the new language
	 */
	public void setLanguage(byte language) {
		this.language = language;
	}

	/**
	 * Gets the subject (detected by classification).
	 * 
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Sets the subject (detected by classification).
	 * 
	 * @param subject
	 *            the new subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Gets the page type (e.g. normal,index,etc..).
	 * 
	 * @return the page type
	 * @see PageType
	 */
	public PageType getPageType() {
		return pageType;
	}

	/**
	 * Sets the page type (e.g. normal,index,etc..).
	 * 
	 * @param pageType
	 *            the new page type
	 * @see PageType
	 */
	public void setPageType(PageType pageType) {
		this.pageType = pageType;
	}

	/**
	 * get the page LocationType
	 * @return
	 */
	public ScopeType getScopeType() {
		return scopeType;
	}

	/**
	 * set page Location Type
	 * @param scopeType
	 */
	public void setScopeType(ScopeType scopeType) {
		this.scopeType = scopeType;
	}
	
	/**
	 * Gets the actual index page url.
	 * 
	 * @return the actual index page url
	 */
	public String getActualIndexPageUrl() {
		return actualIndexPageUrl;
	}

	/**
	 * Sets the actual index page url.
	 * 
	 * @param actualIndexPageUrl
	 *            the new actual index page url
	 */
	public void setActualIndexPageUrl(String actualIndexPageUrl) {
		this.actualIndexPageUrl = actualIndexPageUrl;
	}

	/**
	 * Gets the script jump href.
	 * 
	 * @return the script jump href
	 */
	public String getScriptJumpHref() {
		return scriptJumpHref;
	}

	/**
	 * Sets the script jump href.
	 * 
	 * @param url
	 *            the new script jump href
	 */
	public void setScriptJumpHref(String url) {
		scriptJumpHref = url;
	}

	/**
	 * Gets the included scripts.
	 * 
	 * @return the included scripts
	 */
	public List<String> getIncludedScripts() {
		return includedScripts;
	}

	/**
	 * Save the included scripts info into the list this.includedScripts.
	 * 
	 * @param url
	 */
	public void recordIncludedScripts(String url) {
		includedScripts.add(url);
	}
	
	/**
	 * Gets the embed urls.
	 * 
	 * @return the embed urls
	 */
	public List<String> getEmbedUrls() {
		return embedUrls;
	}

	/**
	 * Save the embed urls to the list this.embedUrls.
	 * 
	 * @param url
	 */
	public void recordEmbedUrls(String url) {
		embedUrls.add(url);
	}
	
	/**
	 * get included style sheets.
	 * 
	 * @return
	 */
	public List<String> getIncludedStyleSheets() {
		return includedStyleSheets;
	}

	/**
	 * Save the included style sheets url into the list
	 * this.includedStyleSheets.
	 * 
	 * @param url
	 */
	public void recordIncludedStyleSheets(String url) {
		includedStyleSheets.add(url);
	}

	/**
	 * Returns the included iframes.
	 * 
	 * @return
	 */
	public List<String> getIncludedIFrame() {
		return includedIframes;
	}

	/**
	 * Save the iframe information to the list this.includedIframes.
	 * 
	 * @param url
	 */
	public void recordIncludedIFrame(String url) {
		includedIframes.add(url);
	}

	/**
	 * Set the concatenated scripts defined or referenced in this page.
	 * 
	 * @param value
	 */
	public void setScripts(String value) {
		this.scripts = value;
	}

	/**
	 * Get the concatenated scripts defined or referenced in this page.
	 * 
	 * @return
	 */
	public String getScripts() {
		return scripts;
	}

	/**
	 * Return the language detector.
	 * 
	 * @return
	 */
	public LanguageDetector getLanguageDetector() {
		// The same detector instance is kept for the object's lifetime; clear() resets it instead
		// of creating a new one.
		return languageDetector;
	}

	/**
	 * Get the page url which is refered-to in the frameset
	 * 
	 * @return
	 */
	public String getFrameFollowUrl() {
		return frameFollowUrl;
	}

	/**
	 * Set the frame follow url
	 * 
	 * @param url
	 */
	public void setFrameFollowUrl(String url) {
		frameFollowUrl = url;
	}

	/**
	 * Gets the redirect target url.
	 * 
	 * @return the redirect target url
	 */
	public String getRedirectTargetUrl() {
		return redirectTargetUrl;
	}

	/**
	 * Sets the redirect target url.
	 * 
	 * @param targetUrl
	 *            the new redirect target url
	 */
	public void setRedirectTargetUrl(String targetUrl) {
		redirectTargetUrl = targetUrl;
	}
	
	/**
	 * Sets the redirect target url and the reason.
	 * 
	 * @param targetUrl
	 *            the new redirect target url
	 * @param reason
	 *            the redirect reason
	 */
	public void setRedirectTargetUrl(String targetUrl, RedirectReason reason) {
		// Sets both values together; the one-argument form leaves the previous reason in place.
		redirectTargetUrl = targetUrl;
		redirectReason = reason;
	}

	/**
	 * Return the redirect reason object.
	 * 
	 * @return
	 */
	public RedirectReason getRedirectReason() {
		return redirectReason;
	}

	/**
	 * Set the redirect reason object.
	 * 
	 * @param reason
	 */
	public void setRedirectReason(RedirectReason reason) {
		this.redirectReason = reason;
	}

	/**
	 * Return the list of parsed links from this page.
	 * 
	 * @return
	 */
	public List<ParsedLink> getlinks() {
		// Returns the live list, which addLink appends to and clear() empties.
		return links;
	}
	
	/**
	 * Set parsed links
	 */
	public void setLinks(List<ParsedLink> links) {
		// Replaces the list by reference. Later addLink calls and clear() act on the caller's
		// list.
		this.links = links;
	}

	/**
	 * Add parsed link to list.
	 * 
	 * @param link
	 */
	public void addLink(ParsedLink link) {
		links.add(link);
	}

	/**
	 * Set the number of nonwhitespace characters.
	 * 
	 * @param value
	 */
	public void setNumOfNonWhitespaceChars(int value) {
		numOfNonWhitespaceChars = value;
	}

	/**
	 * Increase the number of pictures in style tags.
	 * 
	 * @param value
	 */
	public void addNumOfImagesInCSS(int value) {
		// Adds to the running count, e.g. 2 then 3 gives 5. clear() resets it to 0.
		this.numOfPicturesInStyle += value;
	}

	/**
	 * Return the number of nonwhitespace characters.
	 * 
	 * @return
	 */
	public int getNumOfNonWhitespaceChars() {
		return numOfNonWhitespaceChars;
	}
	
	/**
	 * Whether has pagenumber
	 * @return
	 */
	public boolean ifExistPageNumberIndex(){
		// Bit 1 of PageDetailFeature, set by setExistPageNumberIndex.
		if (( PageDetailFeature & 1) != 0){
			return true;			
		}
		return false;
	}
	
	/**
	 * set existed pagenumber
	 */
	public void setExistPageNumberIndex(){
		PageDetailFeature |= 1 ;
	}
	
	/**
	 * whether is contents list page
	 * @return
	 */
	public boolean ifContentsListPage(){
		// Bit 2 of PageDetailFeature, set by setContentsListPage.
		if (( PageDetailFeature & 2 ) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * set contents list page
	 */
	public void setContentsListPage(){
		PageDetailFeature |= 2 ;
	}
	
	/**
	 * set the page as image page
	 */
	public void setImagePage(){
		PageDetailFeature |= 4;
	}
	
	/**
	 * get image infos
	 * @return
	 */
	public List<PageImageInfo> getPageImageInfos() {
    	return pageImageInfos;
    }
	
	/**
	 * set image infos
	 * @param pageImageInfos
	 */
	public void setPageImageInfos(List<PageImageInfo> pageImageInfos) {
    	this.pageImageInfos = pageImageInfos;
    }
	
	/**
	 * whether is a image page
	 * @return
	 */
	public boolean ifImagePage(){
		// Bit 4 of PageDetailFeature, set by setImagePage.
		if (( PageDetailFeature & 4) != 0){
			return true;			
		}
		return false;
	}
	
	/**
	 * set the page as a video page
	 */
	public void setVideoPage(){
		PageDetailFeature |= 8;
	}
	
	/**
	 * whether is a video page
	 * @return
	 */
	public boolean ifVideoPage(){
		// Bit 8 of PageDetailFeature, set by setVideoPage.
		if (( PageDetailFeature & 8) != 0){
			return true;			
		}
		return false;
	}
	
	/**
	 * return the page detail features
	 * @return
	 */
	public int getPageDetailFeature(){
		return PageDetailFeature;
	}
	
	/**
	 * Return the number of pictures in style tags.
	 * 
	 * @return
	 */
	public int getNumOfImagesInCSS() {
		return numOfPicturesInStyle;
	}

	/**
	 * get pubTime
	 * @return
	 */
	public Date getPubTime() {
		return pubTime;
	}

	/**
	 * set public time
	 * @param pubTime
	 */
	public void setPubTime(Date pubTime) {
		this.pubTime = pubTime;
	}

	/**
	 * get Summary
	 * @return
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * set the summary
	 * @param summary
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/** Clear data */
	public void clear() {
		// pageNum is not reset here and keeps its value across clear(). The LinkedList fields are
		// emptied in place.
		this.url = null;
		this.content = null;
		this.PageDetailFeature = 0;
		this.declaredCharset = null;
		this.detectedCharset = null;
		this.isFrameSet = false;
		// Meta info becomes null, so getAllTaggedText throws until a new HtmlMetaInfo is set.
		this.metaInfo = null;
		this.base = null;
		this.title = null;
		this.segments = null;
		this.domTree = null;
		this.hiddenText = null;
		this.fragmentLengthList = null;
		// default language code
		this.language = 10;
		this.subject = null;
		this.pageType = PageType.NORMAL_PAGE;
		this.scopeType = ScopeType.NORMAL_SCOPE;
		this.actualIndexPageUrl = null;
		this.scriptJumpHref = null;
		this.includedScripts.clear();
		this.includedStyleSheets.clear();
		this.includedIframes.clear();
		this.frameUrls.clear();
		this.embedUrls.clear();
		this.scripts = "";
		this.languageDetector.clear();
		this.frameFollowUrl = null;
		this.redirectTargetUrl = null;
		this.redirectReason = RedirectReason.UNKNOWN;
		this.links.clear();
		this.numOfNonWhitespaceChars = 0;
		this.numOfPicturesInStyle = 0;
		this.tags = null;
		this.nextPageInfo = null;
		this.pubTime = null;
		this.summary = null;
		this.pageImageInfos = null;
		this.mayPageImageInfos = null;
		this.mainContent = null;
		this.layoutType = LayoutType.TEXT;
		this.source = null;
	}

	/**
	 * To string.
	 * 
	 * @return the java.lang. string
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("URL: " + url + "\n");
		sb.append("DECLARED_CHARSET: " + declaredCharset + "\n");
		sb.append("DETECTED_CHARSET: " + detectedCharset + "\n");
		sb.append("IS_FRAME_SET: " + isFrameSet + "\n");
		// HtmlMetaInfo.toString already ends every line with a newline, so none is added here.
		sb.append("META_INFO:\n" + metaInfo);
		sb.append("BASE: " + base + "\n");
		sb.append("TITLE: " + title + "\n");
		sb.append("EXIST_PAGENUMBER_INDEX?: " + (ifExistPageNumberIndex()?"Y":"N") + "\n");
		sb.append("HIDDEN_TEXT: " + hiddenText + "\n");
		sb.append("LANGUAGE: "
				+ LanguageConsts.getLanguageName(language) + "\n");
		sb.append("SUBJECT: " + subject + "\n");
		// Requires pageType and scopeType to be non-null. clear() sets both to their defaults.
		sb.append("PAGE_TYPE: " + PageType.toString(pageType.val()) + "\n");
		sb.append("SCOPE_TYPE: " + ScopeType.toString(scopeType.val()) + "\n");
		sb.append("ACTUAL_INDEXPAGE_URL: " + actualIndexPageUrl + "\n");
		sb.append("SCRIPT_JUMP_HREF: " + scriptJumpHref + "\n");
		sb.append("SCRIPT: " + scripts + "\n");
		sb.append("EMBED_URL: " + embedUrls + "\n");
		sb.append("FRAME_FOLLOW_URL: " + frameFollowUrl + "\n");
		sb.append("REDIRECT_TARGET_URL: " + redirectTargetUrl + "\n");
		sb.append("REDIRECT_REASON: " + redirectReason + "\n");
		sb.append("NUM_OF_NONWHITESPANCE_CHARS: " + numOfNonWhitespaceChars + "\n");
		return sb.toString();
	}

	/**
	 * get the web type of the page
	 * @return
	 */
	public String PageType(){
		// Produces the same PAGE_TYPE line as toString and has the same non-null pageType
		// requirement.
		StringBuilder sb = new StringBuilder();
		sb.append("PAGE_TYPE: " + PageType.toString(pageType.val()) + "\n");
		return sb.toString();
	}

	/**
	 * get the web source of page
	 * @return
	 */
	public String getSource() {
		return source;
	}

	/**
	 * get main content of the page
	 * @return
	 */
	public String getMainContent() {
		return mainContent;
	}

	/**
	 * set main content of the page
	 * @param mainContent
	 */
	public void setMainContent(String mainContent) {
		this.mainContent = mainContent;
	}

	public void setSource(String source) {
		this.source = source;
	}



	public List<PageImageInfo> getMayPageImageInfos() {
		return mayPageImageInfos;
	}

	public void setMayPageImageInfos(List<PageImageInfo> mayPageImageInfos) {
		this.mayPageImageInfos = mayPageImageInfos;
	}
	
	public LayoutType getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(LayoutType layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * 带下载图片列表
	 *
	 * 会过滤掉一些真实的无效图片
	 */
	public List<TextSegment.ElementInfo> getRealImages() {
		// Returns null rather than an empty list when the image-page bit (4) is not set. Otherwise
		// segments must be non-null.
		if (!ifImagePage())
			return null;

		List<TextSegment.ElementInfo> list = new LinkedList<TextSegment.ElementInfo>();
		for (TextSegment ts : getTextSegments()) {
			for (TextSegment.ElementInfo ei : ts.getElementInfos()) {
				// 50 is the element code of an image
				if (ei.getCode() == 50) {
					/**
					 * 有用的图片
					 */
					if (ei.isRealImage())
						list.add(ei);
				}
			}
		}
		return list;
	}
}
