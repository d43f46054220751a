package gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab of the main window's tab bar. Its label has no listener of its own, so a click anywhere on
 * the tab reaches the listeners of the tab with the tab as its component.
 */
@SuppressWarnings("serial")
public class CustomizedTab extends JPanel {
	/**
	 * Size of a tab; its height fills the 40 px tab bar of the main window.
	 */
	public static final Dimension TAB_SIZE = new Dimension(200, 40);
	/**
	 * Identifies the page that the tab shows (BasicWindow.CARD_PANEL_ID, FAMILY_PANEL_ID...).
	 */
	public final int id;
	private final JLabel textLabel;
	private boolean selected;

	public CustomizedTab(String text, int id) {
		super(new GridBagLayout());
		this.id = id;
		this.textLabel = new JLabel(text);
		this.add(this.textLabel);
		this.setPreferredSize(TAB_SIZE);
		this.setSelected(false);
	}

	/**
	 * The current tab is open towards the page under it and written in bold; the others are
	 * underlined and faded.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		this.textLabel.setFont(this.textLabel.getFont().deriveFont(selected ? Font.BOLD : Font.PLAIN));
		this.setBorder(selected ? BorderFactory.createMatteBorder(1, 1, 0, 1, Color.BLACK)
				: BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		this.repaint();
	}

	public void setText(String text) {
		this.textLabel.setText(text);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!this.selected) {
			g.setColor(new Color(255, 255, 255, 110));
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
	}
}
