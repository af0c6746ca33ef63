/* Replacement for the outside toolbox.misc.ColorUtils: converts sRGB (D65) colors to CIELAB. */
package toolbox.misc;

public class ColorUtils {

	/** Fills out with L* (0..100), a*, b* of the low 24 bits of rgb (0xRRGGBB). */
	public static void cielab(int rgb, double[] out) {
		double r = linear(rgb >> 16), g = linear(rgb >> 8), b = linear(rgb);
		double x = f((0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / 0.95047);
		double y = f(0.2126729 * r + 0.7151522 * g + 0.0721750 * b);
		double z = f((0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / 1.08883);
		out[0] = 116 * y - 16;
		out[1] = 500 * (x - y);
		out[2] = 200 * (y - z);
	}

	private static double linear(int c) {
		double v = (c & 0xff) / 255.0;
		return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
	}

	private static double f(double t) {
		return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
	}
}
