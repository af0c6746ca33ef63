/*
 * Measures color difference as the Euclidean distance between three-component vectors from
 * toolbox.misc.ColorUtils.cielab. Each color's vector is cached in a CacheMap of size 500, so
 * repeated colors skip the conversion.
 */
package toolbox.ps.utils;

import java.util.Map;

import toolbox.misc.CacheMap;

public class ColorDistance {
	private static final int COLOR_CACHE_SIZE = 500;
	
	private Map<Integer, double[]> cache;
	
	public ColorDistance() {
		cache = new CacheMap(COLOR_CACHE_SIZE);
	}
	
	public double getDistance(int c1, int c2) {
		double[] d1 = cache.get(c1);
		if (d1 == null) {
			d1 = new double[3];
			toolbox.misc.ColorUtils.cielab(c1, d1);
			cache.put(c1, d1);
		}
		
		double[] d2 = cache.get(c2);
		if (d2 == null) {
			d2 = new double[3];
			toolbox.misc.ColorUtils.cielab(c2, d2);
			cache.put(c2, d2);
		}
		
		double dd0 = d1[0] - d2[0];
		double dd1 = d1[1] - d2[1];
		double dd2 = d1[2] - d2[2];
		
		return Math.sqrt(dd0 * dd0 + dd1 * dd1 + dd2 * dd2);
	}
	
	public void clear() {
		cache.clear();
	}
}
