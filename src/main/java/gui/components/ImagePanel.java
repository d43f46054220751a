package gui.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel showing an image at the image's own size, with an id that tells its callers which card
 * or file it stands for.
 */
@SuppressWarnings("serial")
public class ImagePanel extends JPanel {
	private final Image image;
	private int id;

	public ImagePanel(Image image) {
		this.image = image;
		this.setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(this.image, 0, 0, null);
	}
}
