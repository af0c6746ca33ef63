/*
 * Marks reader-comment areas of a page by relabelling its text segments. Adjacent TextSegments of
 * the same type are grouped, and each group gets a score alpha from how often keyword phrases
 * occur in its text. A comment block opens at the first group scoring over the threshold whose
 * following segment lies past the first MAIN_TEXT segment. Within that block the scores are
 * smoothed into alpha_hat. Groups above MU, and gaps inside dense runs of them, are labelled
 * COMMENT_TEXT through SegmentInfo, which writes the type back onto the parse info's segments.
 */
package toolbox.ps.html.analyzers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import toolbox.ps.html.commons.HtmlParseInfo;
import toolbox.ps.html.commons.ParsedLink;
import toolbox.ps.html.commons.SegmentType;
import toolbox.ps.html.commons.TextSegment;

public class CommentSegmentAnalyzer implements IAnalyzer{

	/**
	 * Groups with alpha above this open the comment block; one phrase from commentWords0 alone
	 * (alpha 0.8) clears it, one from commentWords1 alone (about 0.4) does not.
	 */
	private static final float COMMENT_SEG_PR_THRESHOLD = 0.5f;
	private static final float GAMMA = 0.8f;
	private static final float LAMBDA = 0.6f;
	/**
	 * Smoothed score a group must exceed to be labelled a comment.
	 */
	private static final float MU = 0.5f;
	/**
	 * Each phrase from this list found often enough multiplies beta by 1 - GAMMA, that is 0.2.
	 */
	private static final String[] commentWords0 = {"发表评论", "发表你的评论", "察看评论", "查看评论", "评论者", "评论日期", "更多评论", "网友点评", "网友评论", "留言", "回复：", "发言者", "发言标题", "发言内容", "最新评论" };
	/**
	 * Weaker cues: each phrase found multiplies beta by about 0.6, so two of them give an alpha of
	 * about 0.64.
	 */
	private static final String[] commentWords1 = {"提交", "的评论", "发表意见", "发言"};

	/**
	 * One run of adjacent TextSegments sharing a type, with its keyword score alpha and smoothed
	 * score alpha_hat.
	 */
	public class SegmentInfo {
		private ArrayList<TextSegment> segments = new ArrayList<TextSegment>();
		private SegmentType newType=null;
		private float alpha = 0;
		private float alpha_hat = 0;
		public void addSegment(TextSegment segment) {
			segments.add(segment);
		}
		
		public String getText() {
			StringBuilder text = new StringBuilder();
			for(TextSegment seg : segments) {
				// Every segment adds a trailing space, so the length used for keyword frequency
				// includes one extra character per segment.
				text.append(seg.getText() + " ");
			}
			return text.toString();
		}
		
		public void setNewType(SegmentType newType){
			this.newType=newType;
			// Recording the type also relabels the wrapped segments, under the rule in
			// setSegmentType.
			setSegmentType(newType);
		}
		public SegmentType getNewType(){
			return newType;
		}
		
		public SegmentType getPrevType() {
			return segments.get(0)==null?null:segments.get(0).getSegmentType();
		}
		
		public void setSegmentType(SegmentType newType){
			for(TextSegment seg : segments) {
				// When the group's alpha exceeds 0.5 every segment is relabelled; otherwise only
				// NORMAL_TEXT, LINK_TEXT and MAIN_TEXT segments are, and other types stay as they
				// were.
				if (alpha>0.5||seg.getSegmentType()==SegmentType.NORMAL_TEXT||seg.getSegmentType()==SegmentType.LINK_TEXT||seg.getSegmentType()==SegmentType.MAIN_TEXT)
				seg.setSegmentType(newType);
			}
		}
		
		public float getAlpha() {
			return alpha;
		}
		public void setAlpha(float alpha) {
			this.alpha = alpha;
		}
		
		public float getAlphaHat() {
			return alpha_hat;
		}
		public void setAlphaHat(float alpha_hat) {
			this.alpha_hat = alpha_hat;
		}

		public ArrayList<TextSegment> getSegments() {
			return segments;
		}
	}
	
	/**
	 * Groups from the latest analyze call, in page order; block indexes below refer to this list,
	 * not to TextSegment positions.
	 */
	private List<SegmentInfo> segments = new ArrayList<SegmentInfo>();
	
	/**
	 * Split pieces per character that a keyword must exceed to count; e.g. 3 pieces in 200
	 * characters give 0.015 and count, 2 in 300 give about 0.0067 and do not.
	 */
	static final float MIN_FREQ = 0.01f;

	/**
	 * Returns -1 for null, an empty list, or no MAIN_TEXT segment; -1 lets every group pass the
	 * position check in the first pass.
	 */
	public int findFirstMainSegment(List<TextSegment> segments) {

		if (segments == null || segments.size() == 0) {
			return -1;
		}
		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i).getSegmentType() == SegmentType.MAIN_TEXT) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void analyze(HtmlParseInfo parseInfo, Map<String, Object> references) {
		// A list that grew past 100 groups is replaced so its large backing array is not kept;
		// smaller ones are cleared and reused.
		if(segments.size()>100)
			segments=new ArrayList<SegmentInfo>();
		else
			segments.clear();
		SegmentInfo segmentInfo = null;
		TextSegment prev = null;
		int commentBlockBegin = -1;
		int commentBlockEnd = -1;
		int firstMainIndex = findFirstMainSegment(parseInfo.getTextSegments());
		//approximate guess
		for (int i = 0; i < parseInfo.getTextSegments().size(); i++) {
			TextSegment segment = parseInfo.getTextSegments().get(i);
			if (prev == null) {
				// 首个文本段
				segmentInfo = new SegmentInfo();
			} else if (prev.getSegmentType() != segment.getSegmentType()) {
				// alpha(Wi)
				float alpha = analyzeSegment(segmentInfo);
				// The first group's score is halved, e.g. 0.8 becomes 0.4, so one strong cue
				// cannot open a block there.
				if (segments.size()==0){
					alpha/=2;
				}
				segmentInfo.setAlpha(alpha);
				// commentBlockBegin is the index this group is about to receive in segments.
				if (i>firstMainIndex){
					if (commentBlockBegin == -1 && alpha > COMMENT_SEG_PR_THRESHOLD)
						commentBlockBegin = segments.size();
					if (commentBlockBegin >= 0 && alpha < COMMENT_SEG_PR_THRESHOLD && commentBlockEnd == -1)
						commentBlockEnd = segments.size();
				}
				segments.add(segmentInfo);
				segmentInfo = new SegmentInfo();
			}
			segmentInfo.addSegment(segment);
			prev = segment;
		}
		if (segmentInfo != null) {
			// same as above, for the last group
			float alpha = analyzeSegment(segmentInfo);
			if (segments.size()==0){
				alpha/=2;
			}
			segmentInfo.setAlpha(alpha);
			// The final group skips the MAIN_TEXT position check.
			if (commentBlockBegin==-1&&alpha>COMMENT_SEG_PR_THRESHOLD)
				commentBlockBegin=segments.size();
			if (commentBlockBegin>=0&&alpha<COMMENT_SEG_PR_THRESHOLD&&commentBlockEnd==-1)
				commentBlockEnd=segments.size();
			segments.add(segmentInfo);
		}

		// fine guess
		SegmentType newType=null;
		if (commentBlockBegin!=-1){
			int csb=-1;   //comment segment begin
			int cse=-1;
			// Refinement always runs from the opening group through the last group.
			commentBlockEnd= segments.size();
			for(int i=commentBlockBegin;i<commentBlockEnd;i++){
                segmentInfo=segments.get(i);
				float alpha_hat=segmentInfo.getAlpha();
				// A group with no keyword hit borrows from earlier groups in the block, weighted
				// 0.5 per step back and blended 0.4 to 0.6 with its own zero; e.g. one preceding
				// group at 0.8 gives about 0.32, below MU.
				if (alpha_hat==0){
					float s=0;
					for(int j=commentBlockBegin;j<i;j++){
						float x=(float) Math.pow(0.5, i-j);
						s+=x;
						alpha_hat+=x*segments.get(j).getAlpha();
					}
					alpha_hat=s==0?segmentInfo.getAlpha():(1-LAMBDA)*alpha_hat/s+LAMBDA*segmentInfo.getAlpha();
                }
				segmentInfo.setAlphaHat(alpha_hat);
                // csb and cse end up as the first and last groups above MU.
                if (alpha_hat>MU){
					if (csb==-1) csb=i;
					cse=i;
				}
			}
			if (csb>-1){
				int commentSegs=0;
                for(int i=csb;i<=cse;i++){
					segmentInfo=segments.get(i);
					float alpha_hat=segmentInfo.getAlphaHat();
					// An inner group below MU is kept only if its neighbours' average reaches MU;
					// the left neighbour may already have been raised in this loop.
					if (i>csb&&i<cse&&segmentInfo.getAlphaHat()<MU){
						alpha_hat=(segments.get(i-1).getAlphaHat()+segments.get(i+1).getAlphaHat())/2;
						if (alpha_hat<MU)continue;
						segmentInfo.setAlphaHat(alpha_hat);
					}
					commentSegs++;
					newType=SegmentType.COMMENT_TEXT;
					segmentInfo.setNewType(newType);
				}
				// If labelled groups exceed 40% but stay under 100% of cse - csb, every group
				// still below MU is raised to MU and labelled; e.g. csb 2, cse 6 with 3 labelled
				// gives 0.75.
				if ((cse-csb)>0 && (float) commentSegs / (cse - csb)>0.4 && (float) commentSegs / (cse - csb)<1){
					for(int i=csb;i<=cse;i++){
						segmentInfo=segments.get(i);
						float alpha_hat=segmentInfo.getAlphaHat();
						if (alpha_hat<MU){
							alpha_hat=MU;
							segmentInfo.setAlphaHat(alpha_hat);
							newType=SegmentType.COMMENT_TEXT;
							segmentInfo.setNewType(newType);
						}
					}
				}

				// The group right after the span is relabelled without recording newType or
				// alpha_hat.
				if (cse<segments.size()-1){
					segments.get(cse+1).setSegmentType(SegmentType.COMMENT_TEXT);
				}
			}
		}
		
	}
	
	/**
	 * Returns 1 - beta, where beta starts at 1 and shrinks for each listed phrase found often
	 * enough; the result lies in [0, 1).
	 */
	private float analyzeSegment(SegmentInfo segInfo) {
		// α(Wi)
		float beta = 1;
		String text = segInfo.getText();
		int len = text.length();
		for (String commentWord : commentWords0) {
			// A phrase that equals the anchor text of a link in the group is not counted.
			if (text.contains(commentWord)&&!isAnchor(segInfo,commentWord)) {
				String[] str = text.split(commentWord);
				// occ is the number of pieces split produces, not a direct hit count.
				int occ = str.length;
				if((float)occ/len>MIN_FREQ)
					beta*=1-GAMMA;
			}
		}
		for (String commentWord : commentWords1) {
			if(text.contains(commentWord)&&!isAnchor(segInfo,commentWord)){
				String[] str = text.split(commentWord);
				int occ = str.length;
				if((float)occ/len>MIN_FREQ)
					beta*=0.5999999940395355;
			}
		}

		return 1 - beta;
	}

	/**
	 * True when any link in the group has an anchor equal to the word.
	 */
	boolean isAnchor(SegmentInfo segInfo,String word){
		for(TextSegment segment:segInfo.getSegments()){
			for(ParsedLink link:segment.getLinks()){
				if (word.equals(link.getAnchor()))return true;
			}
		}
		return false;
	}
}
