package gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Flat button: a panel showing a text, lit in its main colour while the pointer is over it.
 * Callers add their own components into it and listen to it with a MouseListener; its text label
 * has no listener of its own, so a press on the text reaches the listeners of the button.
 */
@SuppressWarnings("serial")
public class CustomizedButton extends JPanel {
	private final Color mainColor;
	private final JLabel textPane;
	private boolean highlightable = true;
	private boolean highlighted = false;

	public CustomizedButton(String text, Color mainColor) {
		super(new GridBagLayout());
		this.mainColor = mainColor;
		this.textPane = new JLabel(text, SwingConstants.CENTER);
		this.add(this.textPane);
		this.setBorder(BorderFactory.createLineBorder(mainColor));
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				highlighted = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				highlighted = false;
				repaint();
			}
		});
	}

	/**
	 * @return the label showing the text of the button; its setText relabels the button
	 */
	public JLabel getTextPane() {
		return this.textPane;
	}

	/**
	 * A button that is not highlightable keeps its background when the pointer is over it.
	 */
	public void setHighlightable(boolean highlightable) {
		this.highlightable = highlightable;
		this.repaint();
	}

	/**
	 * The components inside follow the state of the button, so a disabled button looks disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component c : this.getComponents()) {
			c.setEnabled(enabled);
		}
		this.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.highlighted && this.highlightable && this.isEnabled()) {
			g.setColor(this.mainColor);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
	}
}
