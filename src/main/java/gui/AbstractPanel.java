/*
 * Base for the main content panels. It lays out a one-by-five row of equal buttons at the top and
 * derives a pale background from the given main color by desaturating, then lightening, it. The
 * constructor registers the panel as mouse listener on every top button and ends by calling
 * loadImages. Subclasses must supply loadImages and mouseClicked, which is left unimplemented
 * here.
 */
package gui;

import gui.components.CustomizedButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import media.ColorHandling;

@SuppressWarnings("serial")
public abstract class AbstractPanel extends JPanel implements MouseListener{
	/**
	 * 1024 / 5 gives 204-pixel cells after integer division, each 80 high.
	 */
	protected static final Dimension cellSize = new Dimension(
			BasicWindow.windowDimension.width / 5, 80);
	
	/**
	 * Two pixels narrower and six shorter than a cell, 202 by 74, so a label fits inside its
	 * button.
	 */
	private static final Dimension innerCellSize = new Dimension(
		AbstractPanel.cellSize.width - 2, AbstractPanel.cellSize.height - 6);

	protected JPanel topButtonPanel;
	protected CustomizedButton[] topCells;
	protected Color mainColor;
	protected Color backgroundColor;

	public AbstractPanel(Color c) {
		super();
		this.setLayout(new BorderLayout());
		this.mainColor = c;
		this.topButtonPanel = new JPanel(new GridLayout(1, 5, 0, 0));
		this.topButtonPanel.setSize(new Dimension(
				BasicWindow.windowDimension.width, AbstractPanel.cellSize.height));
		this.topButtonPanel.setBackground(backgroundColor);
		this.topCells = new CustomizedButton[5];
		// Height 619 - 40 = 579, the window minus the tab bar.
		this.setSize(new Dimension(BasicWindow.windowDimension.width,
				BasicWindow.windowDimension.height
						- BasicWindow.tabArea.height));
		// création de la couleur de fond
		backgroundColor = ColorHandling.saturate(c, -0.6f);
		// Second step of the background: after desaturating by 0.6, lighten by 0.4; button text
		// keeps the undiluted main color.
		backgroundColor = ColorHandling.enlight(backgroundColor, 0.4f);
		for (int i = 0; i < 5; i++) {
			this.topCells[i] = new CustomizedButton("", this.mainColor);
			this.topCells[i].setPreferredSize(AbstractPanel.cellSize);
			this.topCells[i].addMouseListener(this);
			this.topCells[i].setForeground(mainColor);
			this.topCells[i].setBackground(backgroundColor);
			this.topButtonPanel.add(this.topCells[i]);
		}
		this.setBackground(this.backgroundColor);
		this.add(this.topButtonPanel, BorderLayout.NORTH);
		// This runs before subclass field initializers, so loadImages must not rely on the
		// subclass's own fields being set.
		this.loadImages();
	}
	

	/**
	 * charge les images des boutons du haut
	 */
	protected abstract void loadImages();
	
	/**
	 * Permet la création des boutons de manière centralisée.
	 */
	public static JLabel createButtonLabel(String text, Icon image) {
		JLabel lab = null;
		if (image != null) {
			// With an icon, the text sits left of the image with a 10-pixel gap; without one, the
			// label holds centered text only.
			lab = new JLabel(text, image, SwingConstants.CENTER);
			lab.setHorizontalTextPosition(SwingConstants.LEFT);
			lab.setIconTextGap(10);
		} else {
			lab = new JLabel(text, SwingConstants.CENTER);
		}
		lab.setVerticalAlignment(SwingConstants.CENTER);
		lab.setForeground(Color.BLACK);
		lab.setPreferredSize(AbstractPanel.innerCellSize);
		return lab;
	}

	

	@Override
	public void mouseReleased(MouseEvent e) { }
	
	@Override
	public void mousePressed(MouseEvent e) {}
	
	@Override
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public void mouseEntered(MouseEvent e) {}

}
