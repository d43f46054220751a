package media;

import java.awt.Color;

public class ColorHandling {
	/**
	 * Enlights a color (lowers its luminosity if the amount parameter is negative)
	 * @param c The color to lighten
	 * @param amount max = 1.0 ; min = -1.0
	 * @return lighter Color
	 */
	public static Color enlight(Color c, float amount) {
		if (amount < -1.0 || amount > 1.0) throw new IllegalArgumentException("The amount parameter must be between -1.0 and 1.0");
		
		// Each of the red, green and blue components, in the range 0.0 to 1.0, is shifted by the
		// same amount and then clamped, so amount 0.5 turns (0.2, 0.6, 0.9) into (0.7, 1.0, 1.0).
		// Any alpha is dropped.
		float[] comp = c.getRGBColorComponents(null);
		for (int i=0; i<comp.length; ++i) {
			comp[i] += amount;
			if (comp[i] > 1.0f) comp[i] = 1.0f;
			if (comp[i] < 0.0f) comp[i] = 0.0f;
		}
		return new Color(comp[0], comp[1], comp[2]);
	}
	
	/**
	 * Saturates a color (lowers its saturation if the amount parameter is negative)
	 * @param c The color to saturate
	 * @param amount max = 1.0 ; min = -1.0
	 * @return saturated Color
	 */
	public static Color saturate(Color c, float amount) {
		if (amount < -1.0 || amount > 1.0) throw new IllegalArgumentException("The amount parameter must be between -1.0 and 1.0");
		
		float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
		// Only saturation is shifted and clamped to 0.0 to 1.0, while hue and brightness are kept.
		hsb[1] += amount;
		if (hsb[1] > 1.0f) hsb[1] = 1.0f;
		if (hsb[1] < 0.0f) hsb[1] = 0.0f;
		
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}
}
