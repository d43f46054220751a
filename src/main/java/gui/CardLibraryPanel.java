/*
 * Browses cards by family and builds an exportable selection from them. Choosing a node in the
 * family tree sets the selected family, reloads its cards and redraws the middle grid. Mouse
 * presses on the top cells, the two selection buttons and the card images drive creating, editing,
 * deleting, selecting, and exporting to PDF or JPG. The handlers share selectedFamily,
 * selectedCard with its highlighted panel, and the selectedCards list, whose positions match the
 * ids of the panels in the right-hand grid. The yes/no radio pair toggles that right-hand panel
 * and, with it, the width of the card grid.
 */
package gui;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import gui.components.CardPanel;
import gui.components.CustomizedButton;
import gui.components.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import model.App;
import model.Card;
import model.Family;

import net.coobird.thumbnailator.Thumbnails;

public class CardLibraryPanel extends AbstractPanel implements ActionListener, TreeSelectionListener {

	private JFrame parent;
	private JPanel body;
	
	private JPanel familyTreePanel;
	private JLabel familyLab;
	private JScrollPane familyScroll;
	private JTree familyTree;
	
	private JPanel cardsPanel;
	private JLabel cardsLab;
	private JPanel cardsArray;
	private JScrollPane cardsScroll;
	
	/**
	 * Ordered and may hold the same card more than once. Each card's position here is the id given
	 * to its panel in selectedCardsArray, and removal relies on that.
	 */
	private ArrayList<Card> selectedCards;
	private JPanel selectedCardsPanel;
	private JLabel selectedCardsLab;
	private JPanel selectedCardsArray;
	private JScrollPane selectedCardsScroll;
	
	private CustomizedButton clearSelectedCards;
	private CustomizedButton addAllFamilyCards;
	
	/**
	 * Mirrors the yes/no radio choice. When true the card grid uses 4 columns, because the
	 * selection panel takes up width; when false it uses 6.
	 */
	private boolean printPanelEnabled;
	
	private JLabel createCardLabel;
	private JLabel modifyCardLabel;
	private JLabel deleteCardLabel;
	
	private JLabel saveAsPDFLabel;
	private JLabel saveAsJPGLabel;
	
	private JFileChooser pdfSaveFileChooser;
	private JFileChooser folderSaveFileChooser;
	
	private JLabel displaySelectedCardsLabel;
	private ButtonGroup displaySelectedCardsChoices;
	private JRadioButton displaySelectedCardsChoice1;
	private JRadioButton displaySelectedCardsChoice2;

	private Icon createIcon;
	private Icon modifyIcon;
	private Icon printIcon;
	
	/**
	 * The single card highlighted in the middle grid. Edit and delete act on it, and it is set
	 * only by a click on a card image.
	 */
	private Card selectedCard;
	/**
	 * The panel now carrying the selection border. The hover handlers leave this panel's border
	 * alone so the highlight survives mouse movement.
	 */
	private ImagePanel selectedCardPanel;
	
	private Family selectedFamily;
	
	private JFrame owner;
	
	/**
	 * The constructor passes these icons to createButtonLabel, so they must be loaded before those
	 * labels are built.
	 */
	@Override
	protected void loadImages() {
		createIcon = new ImageIcon(System.getProperty("user.dir")+File.separator+"resources/img/create.png");
		modifyIcon = new ImageIcon(System.getProperty("user.dir")+File.separator+"resources/img/modify.png");
		printIcon = new ImageIcon(System.getProperty("user.dir")+File.separator+"resources/img/print.png");
	}
	
	public CardLibraryPanel(JFrame parentWindow) {
		super(BasicWindow.CARD_MAIN_COLOR);
		
		owner = parentWindow;
		// The button row inherited from AbstractPanel is dropped and replaced by one with six
		// cells instead of the default layout.
		remove(topButtonPanel);
		revalidate();
		
		topButtonPanel = new JPanel(new GridLayout(1, 6, 0, 0));
		topButtonPanel.setSize(new Dimension(BasicWindow.windowDimension.width, cellSize.height));
		topButtonPanel.setBackground(backgroundColor);
		
		topCells = new CustomizedButton[6];
		// Six cells share the width of five default cells: 5 * 204 / 6 = 170 px each.
		Dimension size = new Dimension(5*cellSize.width/6, cellSize.height);
		// Cell roles: 0 create, 1 edit, 2 delete, 3 export PDF, 4 export JPG, and 5 holds the
		// yes/no choice for showing the selection panel.
		for(int i = 0; i < 6; i++) {
			topCells[i] = new CustomizedButton("",mainColor);
			topCells[i].setPreferredSize(size);
			topCells[i].addMouseListener(this);
			topCells[i].setForeground(mainColor);
			topCells[i].setBackground(backgroundColor);
			topButtonPanel.add(topCells[i]);
		}
		add(topButtonPanel, BorderLayout.NORTH);
		this.parent = parentWindow;
		// The three columns share spare width by weightx: tree 1.5, cards 3 and selection 1.8, so
		// the card grid gets the largest share.
		body = new JPanel(new GridBagLayout());
		body.setPreferredSize(BasicWindow.mainArea.getSize());
		GridBagConstraints gbc = new GridBagConstraints();
		
		this.add(body, BorderLayout.CENTER);
		body.setBackground(this.backgroundColor);
		
		selectedFamily = Family.rootFamily;

		familyTreePanel = new JPanel(new GridBagLayout());
		familyTreePanel.setBackground(this.backgroundColor);
		
		familyLab = new JLabel(Messages.getString("CardLibraryPanel.JLbl.FamilyTree")); //$NON-NLS-1$
		familyLab.setFont(familyLab.getFont().deriveFont(Font.BOLD));
		gbc.gridy = 0;
		gbc.weighty = 0d;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.LINE_START;
		familyTreePanel.add(familyLab, gbc);
		
		// The tree comes from Family with this panel's background, and single selection guarantees
		// one family at a time for valueChanged.
		familyTree = Family.getTreeInstance(backgroundColor);
		familyTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		familyTree.addTreeSelectionListener(this);
		
		familyScroll = new JScrollPane(familyTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		familyScroll.getVerticalScrollBar().setUnitIncrement(30);
		familyScroll.setBounds(0,0,180,500);
		gbc.gridy = 1;
		gbc.weighty = 1d;
		gbc.weightx = 1d;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		familyTreePanel.add(familyScroll, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1d;
		gbc.weightx = 1.5;
		body.add(familyTreePanel, gbc);
		

		
		cardsPanel = new JPanel(new GridBagLayout());
		cardsPanel.setBackground(this.backgroundColor);
		cardsLab = new JLabel(Messages.getString("CardLibraryPanel.JLbl.CardInRoot")); //$NON-NLS-1$
		cardsLab.setFont(cardsLab.getFont().deriveFont(Font.BOLD));
		gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1d;
		gbc.weighty = 0d;
		gbc.anchor = GridBagConstraints.ABOVE_BASELINE_LEADING;
		gbc.insets = new Insets(5, 5, 0, 5);
		cardsPanel.add(cardsLab, gbc);
		cardsArray = new JPanel(new GridBagLayout());
		cardsArray.setBackground(this.backgroundColor);
		// Horizontal scrolling is turned off so the card grid wraps by rowWidth in loadCards
		// rather than growing sideways.
		cardsScroll = new JScrollPane(cardsArray, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		cardsScroll.getVerticalScrollBar().setUnitIncrement(30);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.weighty = 1d;
		gbc.fill = GridBagConstraints.BOTH;
		cardsPanel.add(cardsScroll, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1d;
		gbc.weightx = 3d;
		body.add(cardsPanel, gbc);
		

		
		selectedCardsPanel = new JPanel(new GridBagLayout());
		selectedCardsPanel.setBackground(backgroundColor);
		selectedCards = new ArrayList<Card>();
		selectedCardsLab = new JLabel(Messages.getString("CardLibraryPanel.JLbl.SelectedCards")); //$NON-NLS-1$
		selectedCardsLab.setFont(selectedCardsLab.getFont().deriveFont(Font.BOLD));
		gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.weightx = 1d;
		gbc.weighty = 0d;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.BASELINE_LEADING;
		gbc.insets = new Insets(5, 5, 5, 5);
		selectedCardsPanel.add(selectedCardsLab,gbc);
		selectedCardsArray = new JPanel(new GridBagLayout());
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1d;
		gbc.weightx = 2d;
		gbc.insets = new Insets(0, 5, 0, 5);
		selectedCardsScroll = new JScrollPane(selectedCardsArray, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		selectedCardsPanel.add(selectedCardsScroll,gbc);
		selectedCardsScroll.getVerticalScrollBar().setUnitIncrement(30);
		selectedCardsArray.setBackground(backgroundColor);
		// Adds every child card of the current family to the selection, even cards already there,
		// so duplicates are possible.
		addAllFamilyCards = new CustomizedButton(Messages.getString("CardLibraryPanel.CustomBtn.AddAllCards"),mainColor); //$NON-NLS-1$
		addAllFamilyCards.setBackground(backgroundColor);
		addAllFamilyCards.addMouseListener(this);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weighty = 0;
		gbc.weightx = 1d;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		selectedCardsPanel.add(addAllFamilyCards, gbc);
		clearSelectedCards = new CustomizedButton(Messages.getString("CardLibraryPanel.CustomBtn.ClearSelection"),mainColor); //$NON-NLS-1$
		clearSelectedCards.setBackground(backgroundColor);
		clearSelectedCards.addMouseListener(this);
		gbc.gridx = 1;
		gbc.weighty = 0;
		selectedCardsPanel.add(clearSelectedCards, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1d;
		gbc.weightx = 1.8;
		body.add(selectedCardsPanel, gbc);
		
		createCardLabel = createButtonLabel(Messages.getString("CardLibraryPanel.Str.CreateNewCard"), createIcon); //$NON-NLS-1$
		topCells[0].add(createCardLabel);
		modifyCardLabel = createButtonLabel(Messages.getString("CardLibraryPanel.Str.EditCard"), modifyIcon); //$NON-NLS-1$
		topCells[1].add(modifyCardLabel);
		// Edit and delete stay disabled until a card in the middle grid is clicked; PDF and JPG
		// stay disabled until the selection is non-empty.
		topCells[1].setEnabled(false);
		deleteCardLabel = createButtonLabel(Messages.getString("CardLibraryPanel.Str.DeleteCard"), null); //$NON-NLS-1$
		topCells[2].add(deleteCardLabel);
		topCells[2].setEnabled(false);
		saveAsPDFLabel = createButtonLabel(Messages.getString("CardLibraryPanel.Str.SaveSelectedCardPDF"),printIcon); //$NON-NLS-1$
		topCells[3].add(saveAsPDFLabel);
		topCells[3].setEnabled(false);
		saveAsJPGLabel = createButtonLabel(Messages.getString("CardLibraryPanel.Str.SaveSelectedCardJPG"),printIcon); //$NON-NLS-1$
		topCells[4].add(saveAsJPGLabel);
		topCells[4].setEnabled(false);

		displaySelectedCardsLabel = createButtonLabel(Messages.getString("CardLibraryPanel.Str.DispSelectedCards"),null); //$NON-NLS-1$
		displaySelectedCardsLabel.setVerticalAlignment(SwingConstants.TOP);
		displaySelectedCardsLabel.setPreferredSize(new Dimension(150, 90));
		displaySelectedCardsLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		displaySelectedCardsChoices = new ButtonGroup();
		
		displaySelectedCardsChoice1 = new JRadioButton(Messages.getString("CardLibraryPanel.JRadBtn.Yes"), true); //$NON-NLS-1$
		displaySelectedCardsChoice1.setActionCommand("y"); //$NON-NLS-1$
		displaySelectedCardsChoice1.addActionListener(this);
		// The radio buttons take cell 4's foreground colour as their background so they blend into
		// the button row.
		displaySelectedCardsChoice1.setBackground(topCells[4].getForeground());
		displaySelectedCardsChoices.add(displaySelectedCardsChoice1);
		displaySelectedCardsChoice2 = new JRadioButton(Messages.getString("CardLibraryPanel.JRadBtn.No"), false); //$NON-NLS-1$
		displaySelectedCardsChoice2.setActionCommand("n"); //$NON-NLS-1$
		displaySelectedCardsChoice2.addActionListener(this);
		displaySelectedCardsChoice2.setBackground(topCells[4].getForeground());
		displaySelectedCardsChoices.add(displaySelectedCardsChoice2);
		topCells[5].setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.BOTH;
		topCells[5].add(displaySelectedCardsLabel, gbc);
		gbc.gridy = 1;
		topCells[5].add(displaySelectedCardsChoice1, gbc);
		gbc.gridy = 2;
		topCells[5].add(displaySelectedCardsChoice2, gbc);
		// Cell 5 only hosts the radio buttons, so it is excluded from hover highlighting.
		topCells[5].setHighlightable(false);
		
		body.addMouseListener(this);
		
		printPanelEnabled = true;
		selectedCardsPanel.setVisible(true);
	
		// Fills the grid for the root family right away, before the tree selection below triggers
		// its own reload.
		this.loadCards(selectedFamily);

		// The selection listener was registered earlier, so selecting row 0 fires valueChanged,
		// which refreshes the root family's cards and the grid label.
		familyTree.setSelectionRow(0);
		// getRowCount grows as rows expand, so this loop also reaches nested families and the
		// whole tree ends up expanded.
		for(int i  = 0; i < familyTree.getRowCount(); i++) {
			familyTree.expandRow(i);
		}

		pdfSaveFileChooser = new JFileChooser();
		pdfSaveFileChooser.setDialogTitle(Messages.getString("CardLibraryPanel.DialTitle.ChooseSavePlace")); //$NON-NLS-1$
		pdfSaveFileChooser.setFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return "PDF files"; //$NON-NLS-1$
			}
			
			@Override
			public boolean accept(File f) {
				// Only names ending in the exact lower-case ".pdf" are listed; saveAsPDF adds the
				// extension itself when the user omits it.
				if(f.getName().endsWith(".pdf")) { //$NON-NLS-1$
					return true;
				}  
				return false;
			}
		});
		
		folderSaveFileChooser = new JFileChooser();
		folderSaveFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		folderSaveFileChooser.setDialogTitle(Messages.getString("CardLibraryPanel.DialTitle.ChooseFolder")); //$NON-NLS-1$
	}
	
	/**
	 * Rebuilds the middle grid from the family's child cards, laid out in rowWidth columns and
	 * padded with fixed-size blank panels. It clears the current card selection and disables edit
	 * and delete, since the old card panels are discarded.
	 */
	public void loadCards(Family f) {
		cardsArray.removeAll();
		cardsArray.revalidate();
		selectedCard = null;
		topCells[1].setEnabled(false);
		topCells[2].setEnabled(false);
		Dimension fillerSize = new Dimension(120, 180); 
		int rowWidth = printPanelEnabled ? 4 : 6;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		int i = 0;
		// An empty family still gets five 120x180 fillers (i from 1 to 5) so the grid keeps some
		// size instead of collapsing.
		if(f.getChildCards().isEmpty()) {
			gbc.insets = new Insets(0, 0, 0, 0);
			for(i = 1; i%6 != 0; i++) {
				JPanel j = new JPanel();
				j.setPreferredSize(fillerSize);
				j.setBackground(backgroundColor);
				gbc.gridx = i%rowWidth;
				gbc.gridy = i/rowWidth;
				cardsArray.add(j,gbc);
			}
			cardsArray.setBackground(backgroundColor);
			cardsArray.repaint();
			this.repaint();
		}
		else {
			for(Card c : f.getChildCards()) {
				// Cards failing checkConsistency are skipped and do not use up a grid slot, so
				// positions stay contiguous.
				if(c.checkConsistency()) {
					gbc.gridx = i%rowWidth;
					gbc.gridy = i/rowWidth;
					ImagePanel ip = new CardPanel(c).getPanelRepresentation(CardPanel.LIBRARY_SIZE);
					ip.addMouseListener(this);
					if(selectedCard !=null && selectedCard.equals(c)) {
						ip.setBorder(BorderFactory.createEtchedBorder(Color.black, Color.white));
					}
					cardsArray.add(ip,gbc);
					i++;
				}
			}
			// pad the grid with empty fillers up to a multiple of six cells
			gbc.insets = new Insets(0, 0, 0, 0);
			// Padding counts to a multiple of six whatever rowWidth is. For example, 7 cards with
			// rowWidth 4 become 12 slots, which is three full rows of four.
			while(i%6 != 0) {
				JPanel j = new JPanel();
				j.setPreferredSize(fillerSize);
				j.setBackground(backgroundColor);
				gbc.gridx = i%rowWidth;
				gbc.gridy = i/rowWidth;
				cardsArray.add(j,gbc);
				i++;
			}
		}
		
		// Expanding the tree again keeps every family visible after a reload.
		for(int j = 0; j < familyTree.getRowCount(); j++) {
			familyTree.expandRow(j);
		}
		familyTree.repaint();
		cardsArray.setBackground(backgroundColor);
		cardsArray.repaint();
		this.repaint();
	}
	
	/**
	 * Appends the card and places its panel at the next slot of a two-column grid. The panel's id
	 * is set to its list position so a later double-click can remove exactly this entry.
	 */
	private void addCardToSelection(Card c) {
		selectedCards.add(c);
		int i = selectedCards.size()-1;
		int rowWidth = 2;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = i%rowWidth;
		gbc.gridy = i/rowWidth;
		ImagePanel ip = new CardPanel(c).getPanelRepresentation(CardPanel.LIBRARY_SIZE);
		ip.setId(i);
		ip.addMouseListener(this);
		gbc.insets = new Insets(2, 2, 2, 2);
		selectedCardsArray.add(ip,gbc);
		
		selectedCardsPanel.revalidate();
		selectedCardsPanel.repaint();
		// Scrolls near the new entry. For the 6th card (i = 5) the target y is (2 + 10) × card
		// height.
		selectedCardsArray.scrollRectToVisible(new Rectangle(0, (i/2+10)*CardPanel.LIBRARY_SIZE.height,10, 10));
		// A non-empty selection enables both export cells.
		topCells[3].setEnabled(true);
		topCells[4].setEnabled(true);
	}
	
	/**
	 * The panel id is the card's index in selectedCards. Rebuilding afterwards renumbers every
	 * panel so ids match positions again after the shift.
	 */
	private void removeCardFromSelection(ImagePanel ip) {
		int index = ip.getId();
		selectedCards.remove(index);
		rebuildSelectionPanel();
		if(selectedCards.size() == 0) {
			topCells[3].setEnabled(false);
			topCells[4].setEnabled(false);
		}
	}
	
	/**
	 * Recreates every selection panel from the list, giving each its new index as id.
	 */
	private void rebuildSelectionPanel() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		selectedCardsArray.removeAll();
		selectedCardsArray.revalidate();
		int i = 0;
		int rowWidth = 2;
		for(Card c : selectedCards) {
			ImagePanel ip = new CardPanel(c).getPanelRepresentation(CardPanel.LIBRARY_SIZE);
			ip.setId(i);
			ip.addMouseListener(this);

			gbc.gridx = i%rowWidth;
			gbc.gridy = i/rowWidth;
			selectedCardsArray.add(ip,gbc);
			i++;
		}
		// An empty selection gets a tiny 2x2 filler so the grid still holds a component.
		if(selectedCards.size() == 0 ) {
			JPanel j = new JPanel();
			j.setPreferredSize(new Dimension(2, 2));
			j.setBackground(backgroundColor);
			selectedCardsArray.add(j,new GridBagConstraints());
		}
		selectedCardsPanel.repaint();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}

	/**
	 * All clicks are handled on press, and getClickCount detects the double press that adds or
	 * removes a card. Several source checks can run for one event because the tests are
	 * independent ifs.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if(e.getSource().equals(topCells[0])) {
			new CardCreationWindow(parent);
		}
		if(e.getSource().equals(topCells[1]) && selectedCard!=null) {
			for(Family f: selectedCard.getParentFamilies()) {
				System.out.println("CardLibrary.mousePressed [selected card's parent families] : selected card fam "+f); //$NON-NLS-1$
			}
			new CardCreationWindow(parent,selectedCard);
		}
		if(e.getSource().equals(topCells[2]) && selectedCard!=null) {
			// The card is removed from the family's list before delete() runs, and the 200 ms
			// pause comes before the grid is rebuilt from that list.
			selectedFamily.getChildCards().remove(selectedCard);
			selectedCard.delete();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {}
			this.loadCards(selectedFamily);
		}
		if(e.getSource().equals(topCells[3]) && selectedCards.size() > 0 ) {
			saveAsPDF();
		}
		if(e.getSource().equals(topCells[4]) && selectedCards.size() > 0) {
			saveAsJPG();
		}
		if(e.getSource().equals(addAllFamilyCards)) {
			for(Card c : selectedFamily.getChildCards()) {
				addCardToSelection(c);
			}
		}
		if(e.getSource().equals(clearSelectedCards)) {
			// A fresh list replaces the old one, so the rebuild below renders the empty-state
			// filler and panel ids start again at 0.
			selectedCards = new ArrayList<Card>();
			selectedCardsArray.removeAll();
			rebuildSelectionPanel();
			topCells[3].setEnabled(false);
			topCells[4].setEnabled(false);
		}
		// Card images in the middle grid carry the card's id, matched against the family's child
		// cards. Images in the selection grid carry their list position instead, which is why the
		// two are told apart by ancestry.
		if(e.getComponent() instanceof ImagePanel) {
			ImagePanel ip = (ImagePanel) e.getComponent();
			if( !selectedCardsArray.isAncestorOf(e.getComponent()) ) {
				Card selected = null;
				for(Card c : selectedFamily.getChildCards()) {
					if(c.getId() == ip.getId()) {
						selected = c;
						break;
					}
				}

				if(selected !=null && selected != selectedCard) {
					selectedCard = selected;
					// Only the previous highlight is cleared, so at most one middle-grid panel
					// keeps the selection border.
					if(selectedCardPanel != null) 
						selectedCardPanel.setBorder(BorderFactory.createEmptyBorder());
					selectedCardPanel = ip;
					selectedCardPanel.setBorder(BorderFactory.createEtchedBorder(Color.black, Color.white));
					topCells[1].setEnabled(true);
					topCells[2].setEnabled(true);
				}
				// A double press on a middle-grid card adds it to the selection, even when it is
				// already the highlighted card.
				if(e.getClickCount() == 2) {
					addCardToSelection(selected);
				}
			}
			else {
				if(e.getClickCount() == 2) {
					removeCardFromSelection(ip);
				}
			}
		}
	}

	/**
	 * Writes the selected cards to an A4 PDF, three per row image, then opens the file with the
	 * desktop's default application.
	 */
	private void saveAsPDF() {
		int result = pdfSaveFileChooser.showSaveDialog(this);
		if(result == JFileChooser.APPROVE_OPTION) {
			// Appends ".pdf" unless the chosen name already ends with it, so "cards" becomes
			// "cards.pdf".
			File saveLocation = new File(pdfSaveFileChooser.getSelectedFile()+(pdfSaveFileChooser.getSelectedFile().getName().endsWith(".pdf") ? "" : ".pdf")); //$NON-NLS-1$ //$NON-NLS-2$
			if(saveLocation.exists()) {
				result = JOptionPane.showConfirmDialog(this,Messages.getString("CardLibraryPanel.ConfDial.FileAlreadyExistOverWrite"),Messages.getString("CardLibraryPanel.ConfDialTitle.FileAlreadyExist"),JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
				// Declining to overwrite reopens the chooser through a recursive call; returning
				// afterwards stops this call from also writing.
				if(result != JOptionPane.YES_OPTION) {
					saveAsPDF();
					return;
				}
				else {
					saveLocation.delete();
				}
			}
			try {
				int margin = 20;
				Document canvas = new Document(PageSize.A4, margin, margin, margin, margin);
				FileOutputStream fos = new FileOutputStream(saveLocation);
				PdfWriter writer = PdfWriter.getInstance(canvas,fos);
				writer.setCompressionLevel(2);
				canvas.open();
				// A4 is 595 pt wide, so one centimetre is about 28.3 pt and a 6.3 × 8.9 cm card
				// becomes about 178 × 252 pt.
				float cm = canvas.getPageSize().getWidth()/21f;
				Dimension printedCardSize = new Dimension((int) Math.round(cm * 6.3), (int) Math.round(cm * 8.9));
				int cardIndex = 0;
				// one image holds a row of three cards, added once full or after the last card
				BufferedImage row = new BufferedImage(Math.round(canvas.getPageSize().getWidth()), Math.round((canvas.getPageSize().getHeight()/3)-20), BufferedImage.TYPE_INT_RGB);
				Graphics g = row.getGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, row.getWidth(), row.getHeight());
				int i = 0;
				for(Card c : selectedCards) {
					System.out.println((++i)+" adding"); //$NON-NLS-1$
					g.drawImage(new CardPanel(c).getRepresentation(printedCardSize), 15+(cardIndex%3)*printedCardSize.width, 0, null);
					cardIndex++;
					// A row image is added to the document after each third card and after the last
					// one, then cleared for the next row.
					if(cardIndex%3  ==0 || cardIndex == selectedCards.size()) {
						Image img = Image.getInstance(row, null);
						try {
							canvas.add(img);
						} catch (DocumentException e) {
							e.printStackTrace();
						}
						g.fillRect(0, 0, row.getWidth(), row.getHeight());
					}
				}
				if(selectedCards.size() == 0) { 
					canvas.newPage();
					g.setColor(Color.white);
					g.drawRect(10, 10, 50, 50);
					Image img = Image.getInstance(row,null);
					canvas.add(img);
					
				}
				try {
					canvas.close();			
					writer.close();
				} catch (Exception e) {
					App.LOGGER.severe("canvas / writer exception while creating pdf"); //$NON-NLS-1$
				}
				if(saveLocation.exists()) {
					if(Desktop.isDesktopSupported()) {
						Desktop.getDesktop().open(saveLocation);
					}
					else {
						App.LOGGER.info("Cannot open explorer window : Awt Desktop is not supported!"); //$NON-NLS-1$
					}
				}
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(this,
					    "The file "+saveLocation+" is opened in another application and cannot be overwrited.",
					    "Unable to overwrite file",
					    JOptionPane.ERROR_MESSAGE);
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Exports each distinct selected card as a JPG into a chosen folder and then opens that
	 * folder.
	 */
	private void saveAsJPG() {
		int result = folderSaveFileChooser.showSaveDialog(this);
		if(result == JFileChooser.APPROVE_OPTION) {
			File saveLocation = folderSaveFileChooser.getSelectedFile();
			// A missing folder is created only after confirmation; declining reopens the chooser
			// through a recursive call.
			if(!saveLocation.exists()) {
				result = JOptionPane.showConfirmDialog(this,Messages.getString("CardLibraryPanel.ConfDial.TheFolder")+saveLocation+Messages.getString("CardLibraryPanel.ConfDial.DoesNotExist"),Messages.getString("CardLibraryPanel.ConfDialTitle.FolderDoesNotExist"),JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(result != JOptionPane.YES_OPTION) {
					saveAsJPG();
					return;
				}
				else {
					saveLocation.mkdirs();
				}
			}
			/* we now know that we have a valid folder */
			HashMap<Integer,Card> uniqueList = new HashMap<Integer, Card>();
			boolean doubloonExists = false;
			for(Card c : selectedCards) {
				if(!uniqueList.containsKey(c.getId())) {
					uniqueList.put(c.getId(),c);
				}
				else {
					doubloonExists = true;
				}
			}
			if(doubloonExists) {
				JOptionPane.showMessageDialog(this, Messages.getString("CardLibraryPanel.MsgDial.PresentMoreThanOnce"), Messages.getString("CardLibraryPanel.MsgDialTitle.Doubloons"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// HashMap iteration order is unspecified, so when two cards share a first word, which
			// one receives a numeric suffix can vary.
			for(Card c : uniqueList.values()) {
				// Files are named after the card's first word in lower case. If "cat.jpg" and
				// "cat2.jpg" exist, the loop settles on "cat3.jpg".
				File outputFile = new File(saveLocation+File.separator+c.getWord1().getWord().toLowerCase());
				if(new File(outputFile+".jpg").exists()) { //$NON-NLS-1$
					int j = 2;
					while(new File(outputFile.toString()+j+".jpg").exists()) { //$NON-NLS-1$
						j++;
					}
					outputFile = new File(outputFile.toString()+j+".jpg"); //$NON-NLS-1$
				}
				else {
					outputFile = new File(outputFile+".jpg"); //$NON-NLS-1$
				}
				try {
					// Scale 1 writes the card image at CardPanel.DEFAULT_SIZE, and Thumbnailator
					// picks the JPEG format from the ".jpg" extension. A failure skips only that
					// card.
					Thumbnails.of(new CardPanel(c).getRepresentation(CardPanel.DEFAULT_SIZE)).scale(1d).toFile(outputFile);
				} catch (IOException e) {
					App.LOGGER.warning(Messages.getString("CardLibraryPanel.Warn.SaveFailed")+c+" (id="+c.getId()+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			try {
				Desktop.getDesktop().open(saveLocation);
			} catch (IOException e) {}
		}
	}
	
	public Family getSelectedFamily() {
		return selectedFamily;
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		if(e.getComponent() instanceof ImagePanel) {
			ImagePanel ip = (ImagePanel) e.getComponent();
			if(!ip.equals(selectedCardPanel)) {
				ip.setBorder(BorderFactory.createEtchedBorder(Color.white, Color.black));
			}
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if(e.getComponent() instanceof ImagePanel) {
			ImagePanel ip = (ImagePanel) e.getComponent();
			if(!ip.equals(selectedCardPanel)) {
				ip.setBorder(BorderFactory.createEmptyBorder());
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(displaySelectedCardsChoices.getSelection().getActionCommand().equals("y")) { //$NON-NLS-1$
			printPanelEnabled = true;
		}
		else {
			printPanelEnabled = false;
		}
		selectedCardsPanel.setVisible(printPanelEnabled);
		// Reloading is needed because rowWidth in loadCards depends on printPanelEnabled; it also
		// clears the highlighted card.
		if(selectedFamily!=null) {
			loadCards(selectedFamily);
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                ((JTree) e.getSource()).getLastSelectedPathComponent();
		// The selected node becomes null when the tree's selection is cleared, and that case is
		// ignored.
		if (node == null) 
			return;
		selectedFamily = (Family) node.getUserObject();
		// The family refreshes its own card list before the grid is rebuilt from it.
		selectedFamily.loadCards();
		loadCards(selectedFamily);
		cardsLab.setText(Messages.getString("CardLibraryPanel.Str.CardsContained")+selectedFamily+"\" : "); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
