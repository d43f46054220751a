package gui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of the user interface, read from the bundle of the current language
 * (gui/messages_fr.properties or gui/messages_en.properties).
 */
public class Messages {
	private static final String BUNDLE_NAME = "gui.messages"; //$NON-NLS-1$

	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Locale.FRENCH);

	private Messages() {
	}

	/**
	 * Chooses the language of the strings: 1 for French, 2 for English. Other values leave the
	 * language unchanged.
	 */
	public static void setLanguage(int language) {
		if (language == 1) {
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Locale.FRENCH);
		} else if (language == 2) {
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ENGLISH);
		}
	}

	/**
	 * Returns the string of the key in the current language, or the key between '!' when the
	 * bundle lacks it.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
