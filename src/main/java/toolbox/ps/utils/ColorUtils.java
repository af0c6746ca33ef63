/*
 * Static color helpers that route every distance through one shared ColorDistance, so its cache
 * serves all callers.
 */
package toolbox.ps.utils;

public class ColorUtils {
	
	/**
	 * Declared before the static block so it exists when that block computes DEFAULT_FONT_BG_DIFF.
	 */
	private static ColorDistance colorDistance = new ColorDistance();
	
	public final static double DEFAULT_FONT_BG_DIFF;
	
	static {
		DEFAULT_FONT_BG_DIFF = ColorUtils.getNormalizedDistance(0x000000, 0xffffff);
	}
	
	/**
	 * Drops the top byte and left-pads to six hex digits: 0xff00ab12 becomes "00ab12".
	 */
	public static String toHexString(int color) {
		color = color & 0x00ffffff;
		StringBuilder sb = new StringBuilder();
		String hexString = Integer.toHexString(color);
		for (int i = 0; i < 6 - hexString.length(); i++) {
			sb.append('0');
		}
		sb.append(hexString);
		return sb.toString();
	}
	
	public static double getDistance(int color1, int color2) {
		return colorDistance.getDistance(color1, color2);
	}
	
	/**
	 * Scales into [0, 1]: a distance of 37.5 gives 0.375, and anything over 100 gives 1.0.
	 */
	public static double getNormalizedDistance(int color1,int color2){
		double distance = colorDistance.getDistance(color1, color2);
		if(distance>100.0){
			distance = 1.0;
		}else{
			distance = distance/100.0;
		}
		return distance;
	}
	
	/**
	 * A null or empty palette falls back to gray, black and blue; ties keep the earlier entry
	 * because the comparison is strict.
	 */
	public static int normalize(int[] standardColors, int color) {
		if (standardColors == null || standardColors.length == 0) {
			standardColors = new int[] { 0x808080, 0x000000, 0x0000ff };
		}
		
		double minDistance = colorDistance.getDistance(standardColors[0], color);
		int minIndex = 0;
		
		for (int i = 1; i < standardColors.length; i++) {
			double distance = colorDistance.getDistance(standardColors[i], color);
			if (distance < minDistance) {
				minDistance = distance;
				minIndex = i;
			}
		}
		
		return standardColors[minIndex];
	}
	
	
	/**
	 * Swaps the low and high bytes and drops the top byte: 0x112233 becomes 0x332211.
	 */
	public static int bgr2rgb(int bgr) {
		return ((bgr & 0xff0000) >> 16) + (bgr & 0x00ff00) + ((bgr & 0x0000ff) << 16);
	}
}
