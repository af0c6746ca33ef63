package toolbox.ps.summary;

/**
 * TagScanner calls beginText once, then text once per span in order, then endText.
 */
public interface TagHandler {
	/**
	 * 通知Handler，将要开始处理一段新文本。
	 * 
	 * @param text 完整文本
	 */
	public void beginText(String text);

	/**
	 * 通知Handler，有被标注的文字，或有缺省标注的文字。
	 * 
	 * @param tag 标注
	 * @param text 完整文本
	 * @param start 文字起点
	 * @param end 文字终点的下一个位置
	 */
	public void text(char tag, String text, int start, int end);

	/**
	 * 通知Handler，结束处理。
	 */
	public void endText();

	/**
	 * 获取Handler筛选后的文字。
	 * 
	 * @return 筛选后的文字
	 */
	public String getFilteredText();
}
