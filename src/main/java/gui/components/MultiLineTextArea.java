package gui.components;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * Read-only text wrapped at word boundaries to the width of the area.
 */
@SuppressWarnings("serial")
public class MultiLineTextArea extends JTextArea {

	public MultiLineTextArea(String text) {
		super(text);
		this.setLineWrap(true);
		this.setWrapStyleWord(true);
		this.setEditable(false);
		this.setFocusable(false);
		this.setBorder(BorderFactory.createEmptyBorder());
	}
}
