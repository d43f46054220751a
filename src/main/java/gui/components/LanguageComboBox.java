package gui.components;

import gui.Messages;

import javax.swing.JComboBox;

import model.App;

/**
 * Language choice of the welcome page: index 0 is French and index 1 English, as
 * WelcomePanel.itemStateChanged maps them.
 */
public class LanguageComboBox {
	private final JComboBox<String> languageList;

	public LanguageComboBox() {
		this.languageList = new JComboBox<String>(new String[] {
				Messages.getString("LanguageComboBox.French"), //$NON-NLS-1$
				Messages.getString("LanguageComboBox.English") }); //$NON-NLS-1$
		// The list opens on the language kept in the conf file.
		this.languageList.setSelectedIndex("en".equals(App.CONF.get("lang")) ? 1 : 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public JComboBox<String> getLanguageList() {
		return this.languageList;
	}
}
