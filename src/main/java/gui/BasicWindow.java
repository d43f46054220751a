/*
 * Main application frame: a fixed 1024 by 619 window whose content is a layered pane. The pane
 * holds a tab bar, a five-pixel colored strip beneath it and four content panels stacked at the
 * same bounds. Pressing a tab hides every panel, marks that tab selected, shows its panel and
 * repaints the tabs and strip in that panel's background color. displayBody builds the panels and
 * must run after the tabs exist, since it colors them. refreshLanguage rebuilds three panels and
 * relabels the tabs from Messages. Once the card panel exists, each setVisible call reloads its
 * selected family.
 */
package gui;

import gui.components.CustomizedTab;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import model.App;

@SuppressWarnings("serial")
public class BasicWindow extends JFrame implements MouseListener {
	// Couleurs principales utilisée pour créer le theme
	public static final Color CARD_MAIN_COLOR = new Color(83, 119, 136);
	public static final Color FAMILY_MAIN_COLOR = new Color(127, 159, 51);
	public static final Color WELCOME_MAIN_COLOR = new Color(215, 174, 127);
	public static final Color CARD_CREATION_COLOR = new Color(90, 153, 118);
	public static final Color GAME_MAIN_COLOR = new Color(144, 144, 144);
	public static final Color HOME_COLOR = new Color(255, 137, 0);
	public static final Color WINDOW_BACKGROUND_COLOR = new Color(228, 228, 228);
	
	// RELATIVE TO THE TAB IDs
	public static final int CARD_PANEL_ID = 0;
	public static final int FAMILY_PANEL_ID = 1;
	public static final int GAME_PANEL_ID = 2;
	public static final int HOME_ID = 3;
	public static final int PARAM_ID = 4;
	
	public static final Dimension windowDimension = new Dimension(
			1024, 619);
	/**
	 * The tab bar spans 1019 by 40 pixels at the top.
	 */
	public static final Rectangle tabArea = new Rectangle(0, 0,
			BasicWindow.windowDimension.width - 5, 40);
	/**
	 * Panels start at y 45, below the 40-pixel bar and the 5-pixel strip, and are 619 - 5 - 40 -
	 * 28 = 546 high and 1019 wide.
	 */
	public static final Rectangle mainArea = new Rectangle(0,
			BasicWindow.tabArea.height + 5,
			BasicWindow.windowDimension.width - 5,
			BasicWindow.windowDimension.height - 5 - BasicWindow.tabArea.height
					- 28);

	//calques contenant l'intégralité des composants affiché
	private final JLayeredPane mainContainer;
	
	//calque principal contenant les différentes onglets
	private JPanel tabPanel;
	//calque secondaire pour le remplissage du tabPanel
	private JPanel filler;
	//bordure colorée
	private JPanel backgroundPanel;
	
	//différentes étants mises à jour selon le panel affiché
	private CustomizedTab tab1;
	private CustomizedTab tab2;
	private CustomizedTab tab3;
	private CustomizedTab tabHome;
	
	//différentes panels dont la visibilité est mise à jour 
	private CardLibraryPanel cardPanel;
	private FamilyPanel familyPanel;
	private GamePanel gamePanel;
	private WelcomePanel welcomePanel;
	
	/*
	 * Constructors
	 */
	public BasicWindow() {
		super();

		/*
		 * Configuration de la fenêtre principale
		 */
		this.setSize(BasicWindow.windowDimension.width,
				BasicWindow.windowDimension.height);
		this.setTitle("Card Maker");
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setResizable(false);
		// A missing logo only logs a warning, and the window opens without the custom icon.
		try {
			Image i = ImageIO.read(new File("resources/img/logo.png"));
			this.setIconImage(i);
		} catch (IOException e) {
			App.LOGGER.warning("logo not found");
		}
		// Passing null centers the window on the screen.
		this.setLocationRelativeTo(null);
		// The window is shown before the panels exist; the setVisible override skips the card
		// reload while cardPanel is still null.
		this.setVisible(true);
		this.addMouseListener(this);

		/*
		 * Création du calque principal
		 */
		this.mainContainer = new JLayeredPane();
		this.setContentPane(this.mainContainer);

		/*
		 * Création de la barre avec les onglets
		 */
		this.tabPanel = new JPanel(new GridBagLayout());
		this.tab1 = new CustomizedTab(Messages
				.getString("BasicWindow.CustomTab.CardLib"),
				BasicWindow.CARD_PANEL_ID);
		this.tab2 = new CustomizedTab(Messages
				.getString("BasicWindow.CustomTab.FamLib"),
				BasicWindow.FAMILY_PANEL_ID);
		this.tab3 = new CustomizedTab(Messages
				.getString("BasicWindow.CustomTab.Games"),
				BasicWindow.GAME_PANEL_ID);
		this.tabHome = new CustomizedTab("", BasicWindow.HOME_ID);
		// Makes the home tab square, as wide as the tab height, then swaps its default content for
		// the home icon.
		this.tabHome.setPreferredSize(new Dimension(CustomizedTab.TAB_SIZE.height, CustomizedTab.TAB_SIZE.height));
		this.tabHome.removeAll();
		this.tabHome.add(new JLabel(new ImageIcon("resources/img/home.png")));
		this.tab1.addMouseListener(this);
		this.tab2.addMouseListener(this);
		this.tab3.addMouseListener(this);
		this.tabHome.addMouseListener(this);
		// One constraints object is reused and only gridx changes for the tabs, so they keep their
		// natural width; the filler alone gets weightx 1.0 and fill BOTH to take the rest of the
		// row.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		this.tabPanel.add(tabHome, gbc);
		tabHome.setSelected(true);
		gbc.gridx = 1;
		this.tabPanel.add(tab1, gbc);
		gbc.gridx = 2;
		this.tabPanel.add(tab2, gbc);
		this.filler = new JPanel();
		// A one-pixel black bottom border draws a baseline under the empty part of the bar.
		this.filler.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				Color.BLACK));
		gbc.gridx = 3;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		this.tabPanel.add(this.filler, gbc);
		this.tabPanel.setBounds(BasicWindow.tabArea);
		this.mainContainer.add(this.tabPanel, JLayeredPane.DEFAULT_LAYER);
		this.tabPanel.setBackground(WINDOW_BACKGROUND_COLOR);
		this.filler.setBackground(WINDOW_BACKGROUND_COLOR);
		this.backgroundPanel = new JPanel();
		this.backgroundPanel.setPreferredSize(windowDimension);
		// Five-pixel strip from y 40, filling the gap between the tab bar and mainArea;
		// setWindowColor paints it.
		this.backgroundPanel.setBounds(0, BasicWindow.tabArea.height, BasicWindow.windowDimension.width, 5);
		this.backgroundPanel.setVisible(true);
		this.mainContainer.add(backgroundPanel,JLayeredPane.DEFAULT_LAYER);
		// end of Creation of the Tab Bar
		this.displayBody();
		this.setWindowColor(WELCOME_MAIN_COLOR);
		// mousePressed reads only getComponent, so the other event fields are left at zero.
		this.mousePressed(new MouseEvent(this.tabHome, 0, 0, 0, 0, 0, 0,
				false));
		this.requestFocus();
	}
	
	public void displayBody(){
		// Removes every layered child except the tab bar, the current welcome panel and the strip,
		// so a repeated call drops the old card, family and game panels before new ones are added.
		for(Component c:this.mainContainer.getComponents()){
			if(!c.equals(this.tabPanel)&&!c.equals(this.welcomePanel)&&!c.equals(this.backgroundPanel)){
				this.mainContainer.remove(c);
			}
		}
		this.mainContainer.revalidate();
		/*
		 * Création du cardPanel
		 */
		this.cardPanel = new CardLibraryPanel(this);
		// All panels share mainArea, so visibility alone decides which one is seen; the three
		// non-home panels start hidden.
		this.cardPanel.setBounds(BasicWindow.mainArea);
		this.cardPanel.setVisible(false);
		
		this.familyPanel = new FamilyPanel(this);
		this.familyPanel.setBounds(BasicWindow.mainArea);
		this.familyPanel.setVisible(false);

		this.gamePanel = new GamePanel();
		this.gamePanel.setBounds(BasicWindow.mainArea);
		this.gamePanel.setVisible(false);
		
		this.welcomePanel = new WelcomePanel(this);
		this.welcomePanel.setBounds(BasicWindow.mainArea);

		this.mainContainer.add(this.gamePanel, JLayeredPane.DEFAULT_LAYER);
		this.mainContainer.add(this.familyPanel, JLayeredPane.DEFAULT_LAYER);
		this.mainContainer.add(this.cardPanel,JLayeredPane.DEFAULT_LAYER);
		this.mainContainer.add(welcomePanel, JLayeredPane.DEFAULT_LAYER);
		tab1.setBackground(welcomePanel.getBackground());
		tab2.setBackground(welcomePanel.getBackground());
		tab3.setBackground(welcomePanel.getBackground());
		tabHome.setBackground(welcomePanel.getBackground());
		// Puts the welcome panel on top within the shared default layer.
		this.mainContainer.moveToFront(welcomePanel);
	}
	
	public void refreshLanguage(){
		//refresh language for every CustomizedTab
		//refresh language for every panel
		this.mainContainer.remove(this.cardPanel);
		this.mainContainer.remove(this.familyPanel);
		this.mainContainer.remove(this.gamePanel);
		this.cardPanel = new CardLibraryPanel(this);
		this.cardPanel.setBounds(BasicWindow.mainArea);
		this.cardPanel.setVisible(false);
		
		this.familyPanel = new FamilyPanel(this);
		this.familyPanel.setBounds(BasicWindow.mainArea);
		this.familyPanel.setVisible(false);

		this.gamePanel = new GamePanel();
		this.gamePanel.setBounds(BasicWindow.mainArea);
		// The rebuilt panels start hidden, so none of them shows until a tab is pressed again.
		this.gamePanel.setVisible(false);
		
		this.mainContainer.add(this.gamePanel, JLayeredPane.DEFAULT_LAYER);
		this.mainContainer.add(this.familyPanel, JLayeredPane.DEFAULT_LAYER);
		this.mainContainer.add(this.cardPanel,JLayeredPane.DEFAULT_LAYER);
		welcomePanel.refreshStrings();
		tab1.setText( Messages.getString("BasicWindow.CustomTab.CardLib"));
		tab2.setText(Messages.getString("BasicWindow.CustomTab.FamLib"));
		tab3.setText(Messages.getString("BasicWindow.CustomTab.Games"));
		this.repaint();
	}
	
	@Override
	public void setVisible(boolean tf){
		super.setVisible(tf);
		// This is null during the constructor's early call. After that, every show or hide asks
		// the selected family to reload its cards, then passes that family to the card panel.
		if(cardPanel!=null){
			this.cardPanel.getSelectedFamily().loadCards();
			this.cardPanel.loadCards(this.cardPanel.getSelectedFamily());
		}
	}

	
	
	public void setWindowColor(Color c){
		// Colors the four tabs and the strip under the bar; the panels keep their own backgrounds.
		tab1.setBackground(c);
		tab2.setBackground(c);
		tab3.setBackground(c);
		tabHome.setBackground(c);
		backgroundPanel.setBackground(c);
	}


	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e){
		// An exact class comparison, so only plain CustomizedTab instances switch panels; presses
		// on the frame itself are ignored.
		if (e.getComponent().getClass() == CustomizedTab.class) {
			this.cardPanel.setVisible(false);
			this.familyPanel.setVisible(false);
			this.gamePanel.setVisible(false);
			// All four panels are hidden first, so only the one chosen below is visible
			// afterwards.
			this.welcomePanel.setVisible(false);
			CustomizedTab ct = (CustomizedTab) e.getComponent();
			AbstractPanel selectedPanel = null;
			// The selection flags cover the home tab and the first two tabs; the pressed one is
			// set and the others are cleared.
			for (CustomizedTab tab : new CustomizedTab[] {tab1,tab2,tabHome}) {
				if (!tab.equals(ct)) {
					tab.setSelected(false);
				} else {
					tab.setSelected(true);
				}
			}
			// Example: pressing the family tab (id 1) shows familyPanel and recolors with its
			// background; the home id leaves selectedPanel null, so the else branch uses the
			// welcome panel's color.
			switch (ct.id) {
			case BasicWindow.CARD_PANEL_ID:
				this.cardPanel.setVisible(true);
				selectedPanel = this.cardPanel;
				break;
			case BasicWindow.FAMILY_PANEL_ID:
				this.familyPanel.setVisible(true);
				selectedPanel = this.familyPanel;
				break;
			case BasicWindow.GAME_PANEL_ID:
				this.gamePanel.setVisible(true);
				selectedPanel = this.gamePanel;
				break;
			case BasicWindow.HOME_ID:
				this.welcomePanel.setVisible(true);
			}
			if(selectedPanel != null){
				this.setWindowColor(selectedPanel.getBackground());
			}else{
				this.setWindowColor(welcomePanel.getBackground());
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
