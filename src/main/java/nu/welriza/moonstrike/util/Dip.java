/*
 * Multiplies values by a stored density, zero until set() is called; getInt truncates.
 */
package nu.welriza.moonstrike.util;

public class Dip {
	private static float dip;

	public static float getFloat(float p) {
		return dip * p;
	}

	public static int getInt(float p) {
		return (int) (dip * p);
	}

	public static void set(float density) {
		dip = density;
	}
}
