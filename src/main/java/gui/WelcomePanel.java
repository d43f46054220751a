/*
 * Builds the welcome screen as three stacked layers inside a JLayeredPane. Layer 1 is a grid of a
 * sample card, the title, a description with three buttons and a language selector, and a credits
 * row. Layer 2 is a transparent, absolutely positioned overlay of four arrow images, each with a
 * caption. Layer 3 is an about panel that stays hidden until the About button is clicked and is
 * hidden again by its own previous button. Choosing a language updates Messages and the "lang"
 * property, then asks the owning window to refresh; refreshStrings re-reads every translatable
 * text from Messages under the same keys the constructor used.
 */
package gui;

import gui.components.CustomizedButton;
import gui.components.LanguageComboBox;
import gui.components.MultiLineTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import model.App;

/**
 * Classe decrivant le panneau d'accueil du logiciel
 */
public class WelcomePanel extends JPanel implements MouseListener, ActionListener, ItemListener {

	/**
	 * With the 1024 px window this gives 1024 / 5 - 2 = 202 by 58, and innerCellSize below becomes
	 * 200 by 52.
	 */
	private static final Dimension cellSize = new Dimension(BasicWindow.windowDimension.width / 5 - 2, 58);
	/**
	 * Two pixels narrower and six pixels shorter than cellSize; createButtonLabel uses it as the
	 * preferred size of every label it builds.
	 */
	private static final Dimension innerCellSize = new Dimension(cellSize.width - 2, cellSize.height - 6);

	protected Color mainColor;
	/**
	 * One colour shared by the panel, all three layers' backgrounds and most components, so the
	 * layers blend into one surface.
	 */
	protected Color backgroundColor;
	/**
	 * One third of the main area width, at the full main area height.
	 */
	static final Dimension panelSize = new Dimension(BasicWindow.mainArea.width / 3, BasicWindow.mainArea.height);

	/**
	 * Kept only so itemStateChanged can cast it to BasicWindow, so the parent passed in must be a
	 * BasicWindow or a language change throws ClassCastException.
	 */
	private JFrame owner;

	/**
	 * Children are drawn by layer number, higher on top (1 grid, 2 arrows, 3 about). JLayeredPane
	 * has no layout manager, so each child needs explicit bounds.
	 */
	private final JLayeredPane body;
	private final JPanel bodyBackPanel;

	// Panneau de premier plan de la page d'accueil, contenant les fleches et leurs textes.
	private final JPanel arrowFrontPanel;

	private JPanel leftPanel;
	private final JLabel cardSampleLabel;
	private JPanel centerPanel;
	private final JLabel appNameLabel;
	private final JPanel emptyPanel;
	private final JPanel rightPanel;
	private final JTextArea aimTextArea;
	private final CustomizedButton helpButton;
	private final CustomizedButton licenceButton;
	private final CustomizedButton aboutButton;
	private JLabel languageLabel;
	private JComboBox<?> languageComboBox;
	private final JPanel bottomPanel;
	private JLabel nameLabel;
	private JLabel[] arrowPanels;
	private MultiLineTextArea[] arrowMultiLine;

	private AboutPanel aboutFramePanel;

	/**
	 * Constructeur de la page d'accueil
	 * @param parent fenetre parente
	 */
	public WelcomePanel(JFrame parent) {
		super(new BorderLayout());
		owner = parent;
		// Height is the window height minus the tab area, so the panel fills the space below the
		// tabs.
		this.setSize(new Dimension(BasicWindow.windowDimension.width, BasicWindow.windowDimension.height - BasicWindow.tabArea.height));

		backgroundColor = new Color(255, 240, 188);
		this.setBackground(backgroundColor);
		body = new JLayeredPane();
		// Clicks on the layered pane reach mouseClicked too, but they match neither source checked
		// there and are ignored.
		body.addMouseListener(this);
		GridBagConstraints gbc = new GridBagConstraints();

		bodyBackPanel = new JPanel(new GridBagLayout());
		bodyBackPanel.setBackground(backgroundColor);
		// Without these bounds the back panel would have zero size inside the layered pane and
		// would not be visible.
		bodyBackPanel.setBounds(new Rectangle(0, 0, BasicWindow.mainArea.width, BasicWindow.mainArea.height));

		leftPanel = new JPanel(new GridBagLayout());
		leftPanel.setBackground(backgroundColor);

		cardSampleLabel = AbstractPanel.createButtonLabel("", new ImageIcon("resources/img/sample_card.jpg"));
		// Overrides whatever preferred size createButtonLabel set, giving the sample card image a
		// fixed 250 by 410 slot.
		cardSampleLabel.setPreferredSize(new Dimension(250, 410));
		cardSampleLabel.setBorder(new LineBorder(Color.BLACK));

		gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		leftPanel.add(cardSampleLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.weightx = 0.40;
		// This column takes 0.40 of the extra width: with all weights at 0.40 + 0.30 + 0.45 =
		// 1.15, that is about 35 percent of any width beyond preferred sizes.
		gbc.insets = new Insets(0, 0, 0, 0);
		// The left column takes 0.40 of the extra width, the center 0.30 and the right 0.45.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 0;
		gbc.weighty = 1;
		bodyBackPanel.add(leftPanel, gbc);

		centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBackground(backgroundColor);

		appNameLabel = new JLabel("CARD MAKER");
		appNameLabel.setFont(appNameLabel.getFont().deriveFont(40f));
		appNameLabel.setPreferredSize(new Dimension(300, 50));
		appNameLabel.setBackground(backgroundColor);

		gbc = new GridBagConstraints();
		// The title gets no extra height, while the empty panel below it has weighty 1 and absorbs
		// it, pinning the title to the top of the center column.
		gbc.weighty = 0;
		gbc.gridy = 0;
		centerPanel.add(appNameLabel, gbc);

		emptyPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		centerPanel.add(emptyPanel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.30;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		bodyBackPanel.add(centerPanel, gbc);

		rightPanel = new JPanel(new GridBagLayout());
		rightPanel.setBorder(new LineBorder(Color.BLACK));
		rightPanel.setBackground(backgroundColor);

		aimTextArea = new JTextArea(Messages.getString("WelcomePanel.MultiLineTxt.AppAim"));
		aimTextArea.setWrapStyleWord(true);
		aimTextArea.setLineWrap(true);
		// Read-only, unfocusable and borderless, so the wrapped description reads as static text
		// rather than an input field.
		aimTextArea.setEditable(false);
		aimTextArea.setBackground(backgroundColor);
		aimTextArea.setFocusable(false);
		aimTextArea.setBorder(BorderFactory.createEmptyBorder());
		aimTextArea.setPreferredSize(new Dimension(250, 300));

		aimTextArea.setFont(aimTextArea.getFont().deriveFont(Font.BOLD, 18));
		aimTextArea.setBorder(BorderFactory.createEmptyBorder());
		gbc = new GridBagConstraints();
		// Spans the three columns used by the Help, Licence and About buttons on the row below.
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		rightPanel.add(aimTextArea, gbc);

		helpButton = new CustomizedButton(Messages.getString("WelcomePanel.CustomBtn.Help"), Color.LIGHT_GRAY);
		helpButton.setBackground(backgroundColor);
		helpButton.setPreferredSize(new Dimension(60, 30));
		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.gridx = 0;
		rightPanel.add(helpButton, gbc);

		licenceButton = new CustomizedButton(Messages.getString("WelcomePanel.CustomBtn.Licence"), Color.LIGHT_GRAY);
		licenceButton.setBackground(backgroundColor);
		licenceButton.setPreferredSize(new Dimension(60, 30));
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		rightPanel.add(licenceButton, gbc);

		aboutButton = new CustomizedButton(Messages.getString("WelcomePanel.CustomBtn.About"), Color.LIGHT_GRAY);
		aboutButton.setBackground(backgroundColor);
		aboutButton.setPreferredSize(new Dimension(70, 30));
		// Routes clicks on About to mouseClicked, which shows the about layer.
		aboutButton.addMouseListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		rightPanel.add(aboutButton, gbc);

		languageLabel = new JLabel(Messages.getString("WelcomePanel.JLbl.Language"));
		languageLabel.setBackground(backgroundColor);
		// Reuses the About button's constraints object, so only gridx, gridy and the 20-pixel top
		// inset change; the combo box below reuses it again and inherits row 2 and that inset.
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(20, 0, 0, 0);
		rightPanel.add(languageLabel, gbc);

		final LanguageComboBox languageSelector = new LanguageComboBox();
		// Only the inner combo box is kept; the LanguageComboBox wrapper is not stored.
		languageComboBox = languageSelector.getLanguageList();
		languageComboBox.setBackground(backgroundColor);
		languageComboBox.addItemListener(this);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		rightPanel.add(languageComboBox, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0.45;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// The margin keeps the bordered right column clear of the window edges and the credits
		// row.
		gbc.insets = new Insets(45, 20, 40, 20);
		bodyBackPanel.add(rightPanel, gbc);

		bottomPanel = new JPanel();
		bottomPanel.setBackground(backgroundColor);
		// Fixed text not taken from Messages, so refreshStrings leaves it unchanged on a language
		// switch.
		nameLabel = new JLabel("Alex Martin, Sam Durand, Chris Bernard, Jo Petit, Lou Moreau");
		bottomPanel.add(nameLabel);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		// Spans all three columns; weighty 0 keeps it at its preferred height so the upper row
		// takes all extra height.
		gbc.gridwidth = 3;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		bodyBackPanel.add(bottomPanel, gbc);

		body.add(bodyBackPanel, new Integer(1));

		// Null layout: each arrow and caption is placed only by its setBounds call.
		arrowFrontPanel = new JPanel(null);
		arrowFrontPanel.setBounds(new Rectangle(0, 0, BasicWindow.mainArea.width, BasicWindow.mainArea.height));
		arrowFrontPanel.setBackground(new Color(0, 0, 0, 0));
		// A transparent colour plus setOpaque(false) lets the back layer show through everywhere
		// except the arrows and captions.
		arrowFrontPanel.setOpaque(false);

		// Arrow i is paired with caption i; refreshStrings writes the captions by the same indexes
		// and keys.
		arrowMultiLine = new MultiLineTextArea[4];
		arrowPanels = new JLabel[4];

		arrowPanels[0] = AbstractPanel.createButtonLabel("", new ImageIcon("resources/img/arrow.png"));
		// Each arrow spans x 140 to 601 and its caption starts at x 470, so the caption covers the
		// arrow's right end; rows sit at y 148, 337, 390 and 418, and the last two are only 28
		// pixels apart for 27-pixel arrows.
		arrowPanels[0].setBounds(new Rectangle(140, 148, 461, 27));
		arrowFrontPanel.add(arrowPanels[0]);

		arrowMultiLine[0] = new MultiLineTextArea(Messages.getString("WelcomePanel.MultiLineTxt.ChoosePic"));
		arrowMultiLine[0].setFont(arrowMultiLine[0].getFont().deriveFont(20f));
		arrowMultiLine[0].setBounds(new Rectangle(470, 148, 200, 30));
		arrowMultiLine[0].setBackground(backgroundColor);
		arrowFrontPanel.add(arrowMultiLine[0]);

		arrowPanels[1] = AbstractPanel.createButtonLabel("", new ImageIcon("resources/img/arrow.png"));
		arrowPanels[1].setBounds(new Rectangle(140, 337, 461, 27));
		arrowFrontPanel.add(arrowPanels[1]);

		// DispWord2 sits at index 1 and DispWord1 at index 2; refreshStrings keeps that same
		// pairing.
		arrowMultiLine[1] = new MultiLineTextArea(Messages.getString("WelcomePanel.MultiLineTxt.DispWord2"));
		arrowMultiLine[1].setBounds(new Rectangle(470, 337, 200, 30));
		arrowMultiLine[1].setFont(arrowMultiLine[1].getFont().deriveFont(20f));
		arrowMultiLine[1].setBackground(backgroundColor);
		arrowFrontPanel.add(arrowMultiLine[1]);

		arrowPanels[2] = AbstractPanel.createButtonLabel("", new ImageIcon("resources/img/arrow.png"));
		arrowPanels[2].setBounds(new Rectangle(140, 390, 461, 27));
		arrowFrontPanel.add(arrowPanels[2]);

		arrowMultiLine[2] = new MultiLineTextArea(Messages.getString("WelcomePanel.MultiLineTxt.DispWord1"));
		arrowMultiLine[2].setBounds(new Rectangle(470, 390, 200, 30));
		arrowMultiLine[2].setFont(arrowMultiLine[2].getFont().deriveFont(20f));
		arrowMultiLine[2].setBackground(backgroundColor);
		arrowFrontPanel.add(arrowMultiLine[2]);

		arrowPanels[3] = AbstractPanel.createButtonLabel("", new ImageIcon("resources/img/arrow.png"));
		arrowPanels[3].setBounds(new Rectangle(140, 418, 461, 27));
		arrowFrontPanel.add(arrowPanels[3]);

		arrowMultiLine[3] = new MultiLineTextArea(Messages.getString("WelcomePanel.MultiLineTxt.PlaceSyll"));
		arrowMultiLine[3].setBounds(new Rectangle(470, 418, 200, 30));
		arrowMultiLine[3].setFont(arrowMultiLine[3].getFont().deriveFont(20f));
		arrowMultiLine[3].setBackground(backgroundColor);
		arrowFrontPanel.add(arrowMultiLine[3]);

		body.add(arrowFrontPanel, new Integer(2));

		// Panneau a propos
		aboutFramePanel = new AboutPanel();
		// Clicks on the about panel's previous button reach mouseClicked, which hides the panel
		// again.
		aboutFramePanel.getPreviousButton().addMouseListener(this);
		body.add(aboutFramePanel, new Integer(3));
		// Covers the whole main area on the top layer, so while visible it hides the grid and
		// arrows beneath it.
		aboutFramePanel.setBounds(new Rectangle(0, 0, BasicWindow.mainArea.width, BasicWindow.mainArea.height));
		aboutFramePanel.setVisible(false);

		this.add(body, BorderLayout.CENTER);
	}

	/**
	 * Permet de cree un label cliquable
	 * @param text texte du bouton
	 * @param image image du bouton
	 * @return lab bouton label cree
	 */
	protected static JLabel createButtonLabel(String text, Icon image) {
		JLabel lab = null;
		if (image != null) { // cas il y a une image dans le bouton
			// With an image the text is placed left of the icon with a 10-pixel gap; without one
			// the label is centred text only.
			lab = new JLabel(text, image, SwingConstants.CENTER);
			lab.setHorizontalTextPosition(SwingConstants.LEFT);
			lab.setIconTextGap(10);
		} else { // cas il n'y a pas d'image dans le bouton
			lab = new JLabel(text, SwingConstants.CENTER);
		}
		lab.setVerticalAlignment(SwingConstants.CENTER);
		lab.setForeground(Color.BLACK);
		lab.setPreferredSize(innerCellSize);
		return lab;
	}

	@Override
	/**
	 * Permet d'afficher le panneau "A Propos" lorsqu'on clique sur son bouton et de le masquer lorsqu'on clique sur le bouton retour.
	 */
	public void mouseClicked(MouseEvent e) { // clic sur un des boutons du menu d'accueil
		// Each check compares the event source by identity, so a click matches at most one of the
		// two buttons.
		if (e.getSource().equals(aboutButton)) {
			aboutFramePanel.setVisible(true);
		}
		if (e.getSource().equals(aboutFramePanel.getPreviousButton())) {
			aboutFramePanel.setVisible(false);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Permet de rafraichir les elements du panneau
	 */
	public void refreshStrings() {
		// Must run after Messages.setLanguage so each getString returns the newly chosen language.
		arrowMultiLine[0].setText(Messages.getString("WelcomePanel.MultiLineTxt.ChoosePic"));
		arrowMultiLine[1].setText(Messages.getString("WelcomePanel.MultiLineTxt.DispWord2"));
		arrowMultiLine[2].setText(Messages.getString("WelcomePanel.MultiLineTxt.DispWord1"));
		arrowMultiLine[3].setText(Messages.getString("WelcomePanel.MultiLineTxt.PlaceSyll"));
		aimTextArea.setText(Messages.getString("WelcomePanel.MultiLineTxt.AppAim"));
		// These buttons show their text through an inner text pane, so the text is set there and
		// not on the button itself.
		helpButton.getTextPane().setText(Messages.getString("WelcomePanel.CustomBtn.Help"));
		licenceButton.getTextPane().setText(Messages.getString("WelcomePanel.CustomBtn.Licence"));
		aboutButton.getTextPane().setText(Messages.getString("WelcomePanel.CustomBtn.About"));
		languageLabel.setText(Messages.getString("WelcomePanel.JLbl.Language"));
		// Repaints so the new texts appear without waiting for another repaint.
		this.repaint();
	}

	@Override
	/**
	 * Permet de changer la langue du programme.
	 */
	public void itemStateChanged(ItemEvent e) {
		// A selection change fires DESELECTED for the old item and SELECTED for the new one;
		// acting only on SELECTED handles each change once. Index 0 selects language 1 and saves
		// "fr", index 1 selects language 2 and saves "en"; any other index changes nothing, yet
		// the owner is still asked to refresh.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (languageComboBox.getSelectedIndex() == 0) {
				Messages.setLanguage(1);
				App.setProperty("lang", "fr");
			} else if (languageComboBox.getSelectedIndex() == 1) {
				Messages.setLanguage(2);
				App.setProperty("lang", "en");
			}
			((BasicWindow) owner).refreshLanguage();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {}
}
