/*
 * Builds a two-column information screen. The left column stacks a placeholder picture label, two
 * name lines and a localized back button; the right column shows localized text in a multi-line
 * area. Both columns sit in a GridBagLayout body placed at the BorderLayout center. The mouse and
 * action handlers do nothing, so the owner attaches the back button's behavior through its getter.
 */
package gui;

import gui.components.CustomizedButton;
import gui.components.MultiLineTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class AboutPanel extends JPanel implements MouseListener, ActionListener {
	/**
	 * One background shared by the body, both columns, the button and the text area, so the screen
	 * reads as one colored surface.
	 */
	protected Color mainColor = new Color(255, 240, 188);
	private JPanel body = new JPanel(new GridBagLayout());
	private JPanel leftPanel;
	private JLabel groupPics;
	private JLabel groupNameLine1;
	private JLabel groupNameLine2;
	private CustomizedButton previousButton;
	private JPanel rightPanel;
	private MultiLineTextArea aboutTextArea;
	
	public AboutPanel() {
		super(new BorderLayout());
		this.body.setBackground(mainColor);
		// The body goes to the BorderLayout center, which stretches it to fill the panel, so this
		// size only feeds the panel's own preferred-size calculation.
		this.body.setPreferredSize(new Dimension(200,200));
		GridBagConstraints gbc = new GridBagConstraints();
		/**
		 * Left panel (group picture, names and previous button)
		 */
		this.leftPanel = new JPanel(new GridBagLayout());
		this.leftPanel.setBackground(mainColor);
		this.groupPics = new JLabel("PHOTO DE GROUPE ICI");
		this.groupPics.setFont(this.groupPics.getFont().deriveFont(30.0f));
		// A fresh constraints object per component stops settings such as insets from carrying
		// into the next cell.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		this.leftPanel.add(this.groupPics, gbc);
		this.groupNameLine1 = new JLabel(
				"Alice Martin | Bruno Leroy | Claire Dubois");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		// The 50-pixel top inset separates the names from the picture; the button at row 3 gets
		// the same gap.
		gbc.insets = new Insets(50,0,0,0);
		this.leftPanel.add(this.groupNameLine1, gbc);
		this.groupNameLine2 = new JLabel("Denis Moreau | Emma Petit");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		this.leftPanel.add(this.groupNameLine2, gbc);
		this.previousButton = new CustomizedButton(
				Messages.getString("AboutPanel.CustomBtn.previous"),
				Color.LIGHT_GRAY);
		this.previousButton.setFont(this.previousButton.getFont().deriveFont(30.0f));
		this.previousButton.setBackground(mainColor);
		this.previousButton.setPreferredSize(new Dimension(80, 30));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(50,0,0,0);
		this.leftPanel.add(this.previousButton,gbc);
		
		/**
		 * Right panel (about text)
		 */
		this.rightPanel = new JPanel(new GridBagLayout());
		this.rightPanel.setBackground(mainColor);
		this.aboutTextArea = new MultiLineTextArea(Messages
				.getString("AboutPanel.multiLineTxt.about"));
		this.aboutTextArea.setFont(this.aboutTextArea.getFont().deriveFont(20.0f));
		this.aboutTextArea.setBackground(mainColor);
		// The right column's GridBagLayout shows the area at its preferred size, so this fixes the
		// width at which the text wraps.
		this.aboutTextArea.setPreferredSize(new Dimension(350,370));
		this.rightPanel.add(this.aboutTextArea);
		
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		// Weights 0.4 and 0.6 split extra width 40/60 between the columns; weighty 1.0 with fill
		// BOTH gives both the full height.
		gbc.weightx = 0.4;
		gbc.weighty = 1.0;
		this.body.add(this.leftPanel, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		gbc.weightx = 0.6;
		this.body.add(this.rightPanel, gbc);
		this.add(body);
	}
	
	/**
	 * Getter for the previous button
	 * @return the previous button
	 */
	public CustomizedButton getPreviousButton(){
		// The panel never registers itself on this button, so the owner must attach any listener
		// here.
		return this.previousButton;
	}
	
	/**
	 * Empty handlers: mouse events and actions reaching this panel have no effect.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {}
	
	@Override
	public void mousePressed(MouseEvent e) {}
	
	@Override
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public void mouseEntered(MouseEvent e) {}
	
	@Override
	public void mouseClicked(MouseEvent e) {}
	
	@Override
	public void actionPerformed(ActionEvent e) {}
	
}
