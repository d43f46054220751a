package gui;

import exceptions.CardAlreadyInFamilyException;

import gui.components.CardPanel;
import gui.components.CustomizedButton;
import gui.components.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import media.ColorHandling;
import media.ImageHandling;
import model.App;
import model.Card;
import model.Family;
import model.FontType;
import model.Syllable;
import model.SyllableType;
import model.Word;

/**
 * Window in which a card is created or edited: its picture, chosen among the pictures of a
 * folder, its two words and their lettering, the syllables of its first word and its families,
 * beside a preview of the card. Closing it shows the parent window again, which reloads the
 * library.
 */
@SuppressWarnings("serial")
public class CardCreationWindow extends JDialog implements MouseListener, ActionListener, DocumentListener {

	private static final Dimension PREVIEW_SIZE = new Dimension(300, 450);
	private static final Dimension THUMBNAIL_SIZE = new Dimension(100, 100);

	private JFrame parent;
	/**
	 * The card being edited, null when a new card is created.
	 */
	private Card editedCard;
	/**
	 * Working card that the preview draws; it has no id and is never saved.
	 */
	private Card card;
	private Syllable syllable;

	private JPanel body;
	private CardPanel preview;
	private CustomizedButton chooseFolderButton;
	private JFileChooser folderChooser;
	private JPanel thumbnailsPanel;
	private List<File> imageFiles;
	private JTextField word1Field;
	private JComboBox<FontType> word1FontChoice;
	private JPanel syllablePanel;
	private JComboBox<SyllableType> syllableTypeChoice;
	private JTextField word2Field;
	private JComboBox<FontType> word2FontChoice;
	private JTree familyTree;
	private CustomizedButton saveButton;
	private CustomizedButton cancelButton;

	/**
	 * Opens the window on a new card.
	 */
	public CardCreationWindow(JFrame parent) {
		this(parent, null);
	}

	/**
	 * Opens the window filled with the card to edit, or on a new card when it is null.
	 */
	public CardCreationWindow(JFrame parent, Card c) {
		super(parent, Messages.getString(c == null ? "CardCreationWindow.Title.Create" : "CardCreationWindow.Title.Edit")); //$NON-NLS-1$ //$NON-NLS-2$
		this.parent = parent;
		this.editedCard = c;
		this.card = new Card();
		Color backgroundColor = ColorHandling.enlight(BasicWindow.CARD_CREATION_COLOR, 0.3f);

		body = new JPanel(new GridBagLayout());
		body.setBackground(backgroundColor);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);

		preview = new CardPanel(card);
		preview.setPreferredSize(PREVIEW_SIZE);
		gbc.gridheight = 9;
		body.add(preview, gbc);
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		body.add(new JLabel(Messages.getString("CardCreationWindow.JLbl.Picture")), gbc); //$NON-NLS-1$
		chooseFolderButton = new CustomizedButton(Messages.getString("CardCreationWindow.CustomBtn.ChooseFolder"), BasicWindow.CARD_CREATION_COLOR); //$NON-NLS-1$
		chooseFolderButton.setPreferredSize(new Dimension(220, 30));
		chooseFolderButton.setBackground(backgroundColor);
		chooseFolderButton.addMouseListener(this);
		body.add(chooseFolderButton, gbc);
		thumbnailsPanel = new JPanel(new GridLayout(0, 4, 2, 2));
		thumbnailsPanel.setBackground(backgroundColor);
		// The grid sits at the top of the scroll pane, so its rows keep the thumbnails' height.
		JPanel thumbnailsTop = new JPanel(new BorderLayout());
		thumbnailsTop.setBackground(backgroundColor);
		thumbnailsTop.add(thumbnailsPanel, BorderLayout.NORTH);
		JScrollPane thumbnailsScroll = new JScrollPane(thumbnailsTop, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		thumbnailsScroll.setPreferredSize(new Dimension(440, 215));
		thumbnailsScroll.getVerticalScrollBar().setUnitIncrement(30);
		body.add(thumbnailsScroll, gbc);
		folderChooser = new JFileChooser();
		folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		folderChooser.setDialogTitle(Messages.getString("CardCreationWindow.CustomBtn.ChooseFolder")); //$NON-NLS-1$

		body.add(new JLabel(Messages.getString("CardCreationWindow.JLbl.Word1")), gbc); //$NON-NLS-1$
		word1Field = new JTextField();
		word1FontChoice = new JComboBox<FontType>(FontType.values());
		body.add(wordRow(word1Field, word1FontChoice, backgroundColor), gbc);
		body.add(new JLabel(Messages.getString("CardCreationWindow.JLbl.Syllables")), gbc); //$NON-NLS-1$
		syllablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		syllablePanel.setBackground(backgroundColor);
		// A long word scrolls its toggles instead of widening the window.
		JScrollPane syllableScroll = new JScrollPane(syllablePanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		syllableScroll.setPreferredSize(new Dimension(300, 36));
		syllableScroll.setBorder(null);
		syllableTypeChoice = new JComboBox<SyllableType>(SyllableType.values());
		body.add(wordRow(syllableScroll, syllableTypeChoice, backgroundColor), gbc);
		body.add(new JLabel(Messages.getString("CardCreationWindow.JLbl.Word2")), gbc); //$NON-NLS-1$
		word2Field = new JTextField();
		word2FontChoice = new JComboBox<FontType>(FontType.values());
		body.add(wordRow(word2Field, word2FontChoice, backgroundColor), gbc);

		gbc.gridx = 2;
		gbc.gridy = 0;
		body.add(new JLabel(Messages.getString("CardCreationWindow.JLbl.Families")), gbc); //$NON-NLS-1$
		familyTree = Family.getTreeInstance(backgroundColor);
		for(int i = 0; i < familyTree.getRowCount(); i++) {
			familyTree.expandRow(i);
		}
		JScrollPane familyScroll = new JScrollPane(familyTree);
		familyScroll.setPreferredSize(new Dimension(220, 380));
		gbc.gridy = 1;
		gbc.gridheight = 7;
		gbc.fill = GridBagConstraints.BOTH;
		body.add(familyScroll, gbc);

		JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 0));
		buttons.setBackground(backgroundColor);
		saveButton = new CustomizedButton(Messages.getString("CardCreationWindow.CustomBtn.Save"), BasicWindow.CARD_CREATION_COLOR); //$NON-NLS-1$
		cancelButton = new CustomizedButton(Messages.getString("CardCreationWindow.CustomBtn.Cancel"), BasicWindow.CARD_CREATION_COLOR); //$NON-NLS-1$
		for(CustomizedButton button : new CustomizedButton[] {saveButton, cancelButton}) {
			button.setPreferredSize(new Dimension(100, 30));
			button.setBackground(backgroundColor);
			button.addMouseListener(this);
			buttons.add(button);
		}
		gbc.gridy = 8;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.LINE_END;
		body.add(buttons, gbc);

		// The fields are filled before the listeners are added, so filling them keeps the card's
		// syllable cells.
		syllable = new Syllable(""); //$NON-NLS-1$
		if(c != null) {
			word1Field.setText(c.getWord1().getWord());
			word1FontChoice.setSelectedItem(c.getWord1().getFontType());
			word2Field.setText(c.getWord2().getWord());
			word2FontChoice.setSelectedItem(c.getWord2().getFontType());
			syllable = new Syllable(word1Field.getText());
			Syllable saved = c.getWord1().getSyllable();
			for(int i = 0; i < Math.min(saved.getLength(), syllable.getLength()); i++) {
				syllable.setAt(i, saved.getAt(i));
			}
			syllableTypeChoice.setSelectedItem(saved.getType());
			card.setImage(c.getImage());
			for(Family f : c.getParentFamilies()) {
				if(f != null) {
					familyTree.addSelectionPath(new TreePath(f.getNode().getPath()));
				}
			}
		}
		DefaultListCellRenderer typeRenderer = new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// FontType and SyllableType values are shown by their keys, e.g. "FontType.CURSIVE".
				return super.getListCellRendererComponent(list, value == null ? "" : Messages.getString(value.getClass().getSimpleName() + "." + value), index, isSelected, cellHasFocus); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		for(JComboBox<?> choice : new JComboBox<?>[] {word1FontChoice, syllableTypeChoice, word2FontChoice}) {
			choice.setRenderer(typeRenderer);
			choice.addActionListener(this);
		}
		word1Field.getDocument().addDocumentListener(this);
		word2Field.getDocument().addDocumentListener(this);
		rebuildSyllableToggles();
		refreshCard();

		this.getContentPane().add(body, BorderLayout.CENTER);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// BasicWindow reloads the cards of the selected family when it is shown.
				CardCreationWindow.this.parent.setVisible(true);
			}
		});
		this.pack();
		this.setResizable(false);
		this.setLocationRelativeTo(parent);
		this.setVisible(true);
	}

	/**
	 * A row holding a component and, on its right, the choice that goes with it.
	 */
	private static JPanel wordRow(Component component, JComboBox<?> choice, Color backgroundColor) {
		JPanel row = new JPanel(new BorderLayout(5, 0));
		row.setBackground(backgroundColor);
		row.add(component, BorderLayout.CENTER);
		row.add(choice, BorderLayout.EAST);
		return row;
	}

	/**
	 * One toggle per character of the first word; a pressed toggle ends a syllable after its
	 * character.
	 */
	private void rebuildSyllableToggles() {
		syllablePanel.removeAll();
		String word = word1Field.getText();
		for(int i = 0; i < syllable.getLength(); i++) {
			JToggleButton toggle = new JToggleButton(word.substring(i, i + 1), syllable.getAt(i));
			toggle.setMargin(new Insets(2, 2, 2, 2));
			toggle.setActionCommand(Integer.toString(i));
			toggle.addActionListener(this);
			syllablePanel.add(toggle);
		}
		syllablePanel.revalidate();
		syllablePanel.repaint();
	}

	/**
	 * Builds the working card's words from the fields, so the preview shows them.
	 */
	private void refreshCard() {
		syllable.setType((SyllableType) syllableTypeChoice.getSelectedItem());
		Word word1 = new Word(word1Field.getText(), (FontType) word1FontChoice.getSelectedItem());
		word1.setSyllable(syllable);
		card.setWord1(word1);
		card.setWord2(new Word(word2Field.getText(), (FontType) word2FontChoice.getSelectedItem()));
		preview.repaint();
	}

	/**
	 * Asks for a folder and shows its .jpg and .png pictures; the id of each thumbnail is the index
	 * of its file in imageFiles.
	 */
	private void chooseFolder() {
		if(folderChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		List<Image> thumbnails = new ArrayList<Image>();
		try {
			imageFiles = ImageHandling.getThumbnailsFromFolder(thumbnails, folderChooser.getSelectedFile(), THUMBNAIL_SIZE);
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, Messages.getString("CardCreationWindow.MsgDial.FolderNotFound") + folderChooser.getSelectedFile(), Messages.getString("CardCreationWindow.CustomBtn.ChooseFolder"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		thumbnailsPanel.removeAll();
		for(int i = 0; i < thumbnails.size(); i++) {
			ImagePanel ip = new ImagePanel(thumbnails.get(i));
			ip.setId(i);
			ip.setBackground(thumbnailsPanel.getBackground());
			ip.addMouseListener(this);
			thumbnailsPanel.add(ip);
		}
		thumbnailsPanel.revalidate();
		thumbnailsPanel.repaint();
	}

	/**
	 * Refuses a card without picture, first word or family; otherwise writes it and its families.
	 */
	private void save() {
		List<Family> families = new ArrayList<Family>();
		if(familyTree.getSelectionPaths() != null) {
			for(TreePath path : familyTree.getSelectionPaths()) {
				families.add((Family) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
			}
		}
		String refusal = null;
		if(card.getImage() == null) {
			refusal = "CardCreationWindow.MsgDial.NoPicture"; //$NON-NLS-1$
		} else if(word1Field.getText().trim().isEmpty()) {
			refusal = "CardCreationWindow.MsgDial.NoWord"; //$NON-NLS-1$
		} else if(families.isEmpty()) {
			// A card in no family would be shown nowhere.
			refusal = "CardCreationWindow.MsgDial.NoFamily"; //$NON-NLS-1$
		}
		if(refusal != null) {
			JOptionPane.showMessageDialog(this, Messages.getString(refusal), Messages.getString("CardCreationWindow.MsgDialTitle.CannotSave"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			return;
		}
		Card savedCard;
		if(editedCard == null) {
			savedCard = new Card(card.getWord1(), card.getWord2(), card.getImage(), families);
		} else {
			// The edited card is rewritten under its id and leaves the families no longer ticked.
			savedCard = new Card(editedCard.getId(), card.getWord1(), card.getWord2(), card.getImage(), families);
			for(Family f : editedCard.getParentFamilies()) {
				if(f != null && !families.contains(f)) {
					f.removeChildCard(savedCard);
				}
			}
		}
		savedCard.save();
		for(Family f : families) {
			try {
				f.addChildCard(savedCard);
			} catch (CardAlreadyInFamilyException e) {
				App.LOGGER.fine("Card " + savedCard.getId() + " already in family " + f); //$NON-NLS-1$ //$NON-NLS-2$
			}
			f.save();
		}
		dispose();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(e.getSource().equals(chooseFolderButton)) {
			chooseFolder();
		}
		if(e.getSource().equals(saveButton)) {
			save();
		}
		if(e.getSource().equals(cancelButton)) {
			dispose();
		}
		if(e.getComponent() instanceof ImagePanel) {
			File imageFile = imageFiles.get(((ImagePanel) e.getComponent()).getId());
			try {
				// The picture is read whole and fitted into the card's picture area.
				card.setImage(ImageHandling.scale(ImageIO.read(imageFile), CardPanel.IMAGE_SIZE));
				preview.repaint();
			} catch (IOException e1) {
				App.LOGGER.warning("Cannot read picture " + imageFile); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof JToggleButton) {
			syllable.toggle(Integer.parseInt(e.getActionCommand()));
		}
		refreshCard();
	}

	/**
	 * A change of the first word starts its syllable cells afresh.
	 */
	private void wordChanged(DocumentEvent e) {
		if(e.getDocument() == word1Field.getDocument()) {
			syllable = new Syllable(word1Field.getText());
			rebuildSyllableToggles();
		}
		refreshCard();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		wordChanged(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		wordChanged(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}
}
