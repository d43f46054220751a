/*
 * Drives the running program through its card creation window and checks the files a save leaves
 * in the card, word, syllable, image and family folders. Each test starts from freshStart with two
 * root families, Animaux and Ferme, and a pictures folder holding two generated images. useWindow
 * records the main window and its card library panel, then opens the card library tab. The helpers
 * pick a picture, fill in the words, fonts and ticked families. The tests then save, restart or
 * start the app anew, and read the files back or look the cards up in the reloaded families.
 */
package gui;

import static gui.ProgramDriver.*;
import static org.junit.Assert.*;

import gui.components.CardPanel;
import gui.components.CustomizedTab;
import gui.components.ImagePanel;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import model.App;
import model.Card;
import model.Family;
import model.FontType;
import model.SyllableType;
import model.Word;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 7, 8 and 14: creating and editing a card in the card creation window, and finding the
 * library as it was saved after a restart.
 */
public class CardCreationWindowTest {
	/**
	 * A folder beside the base path, so it is not one of the library folders; it is wiped and
	 * refilled before each test.
	 */
	private static final File PICTURES = new File(App.BASE_PATH.getParentFile(), "pictures");

	private BasicWindow window;
	private CardLibraryPanel library;
	private Family animals;
	private Family farm;

	@Before
	public void startWithTwoFamilies() throws Exception {
		window = freshStart();
		animals = new Family(Family.rootFamily, "Animaux");
		farm = new Family(Family.rootFamily, "Ferme");
		onEdt(() -> Family.addFamilies(Family.rootFamily, animals, farm));
		// Wiped first so that thumbnails left by an earlier test never add to the two that
		// pickPicture waits for.
		deleteTree(PICTURES);
		PICTURES.mkdirs();
		// A landscape red JPEG and a portrait blue PNG, so the picture kept on a card can be told
		// apart by its colour.
		ImageIO.write(filled(Color.RED, 300, 200), "jpg", new File(PICTURES, "red.jpg"));
		ImageIO.write(filled(Color.BLUE, 200, 300), "png", new File(PICTURES, "blue.png"));
		useWindow(window);
	}

	/**
	 * Must be called again after any restart, since the library panel and the tabs belong to the
	 * window it is given; the card library tab is clicked so its cells and thumbnails show.
	 */
	private void useWindow(BasicWindow w) throws Exception {
		window = w;
		library = onEdt(() -> find(w, CardLibraryPanel.class, p -> true));
		click(onEdt(() -> find(w, CustomizedTab.class, t -> t.id == BasicWindow.CARD_PANEL_ID)));
	}

	@After
	public void tearDown() throws Exception {
		stop();
	}

	private static BufferedImage filled(Color color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().setColor(color);
		image.getGraphics().fillRect(0, 0, width, height);
		return image;
	}

	/**
	 * Returns the first showing card creation window, or null when none shows; the tests use this
	 * to tell whether Save or Cancel closed it.
	 */
	private CardCreationWindow openedWindow() throws Exception {
		return onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof CardCreationWindow && w.isShowing()) {
					return (CardCreationWindow) w;
				}
			}
			return null;
		});
	}

	/**
	 * Matches the label against the message of the current language, so the lookup does not depend
	 * on which language is chosen.
	 */
	private static JLabel label(CardCreationWindow w, String key) throws Exception {
		return onEdt(() -> find(w, JLabel.class, l -> Messages.getString(key).equals(l.getText())));
	}

	/**
	 * Picks the picture of the given index among the thumbnails of the pictures folder.
	 */
	private static void pickPicture(CardCreationWindow w, int index) throws Exception {
		// The folder chooser is answered by choose, so this click uses the three-argument form, as
		// the tests do wherever a dialog follows.
		click(label(w, "CardCreationWindow.CustomBtn.ChooseFolder"), 1, false);
		choose(PICTURES);
		List<ImagePanel> thumbnails = List.of();
		// Polls every 50 ms for at most 100 rounds, about five seconds, until both pictures of the
		// folder show as thumbnails; if they never do, get throws and the test fails.
		for (int i = 0; i < 100 && thumbnails.size() < 2; i++) {
			Thread.sleep(50);
			thumbnails = onEdt(() -> findAll(w, ImagePanel.class, p -> true));
		}
		click(thumbnails.get(index));
	}

	@SuppressWarnings("unchecked")
	private static void fill(CardCreationWindow w, String word1, FontType font1, String word2, FontType font2, Family... families) throws Exception {
		onEdt(() -> {
			// Fields and combo boxes are taken in window order: field 0 is the first word and
			// field 1 the second, combo 0 is the first word's font and combo 2 the second word's
			// font; combo 1 is the syllable type, which the first test sets itself.
			List<JTextField> fields = findAll(w, JTextField.class, f -> true);
			List<JComboBox<Object>> choices = (List<JComboBox<Object>>) (List<?>) findAll(w, JComboBox.class, c -> true);
			fields.get(0).setText(word1);
			choices.get(0).setSelectedItem(font1);
			fields.get(1).setText(word2);
			choices.get(2).setSelectedItem(font2);
			JTree tree = find(w, JTree.class, t -> true);
			// Clearing first makes the given families the only ticked ones; passing none leaves
			// nothing ticked, as the no-family case needs.
			tree.clearSelection();
			for (Family f : families) {
				tree.addSelectionPath(new TreePath(f.getNode().getPath()));
			}
			return null;
		});
	}

	private static String read(File folder, String name) throws Exception {
		return Files.readString(new File(folder, name).toPath());
	}

	@Test
	public void aNewCardIsWrittenWithWhatWasChosenAndShownInItsFamilies() throws Exception {
		// Cell 0 of the library's top row opens the window for a new card.
		click(onEdt(() -> library.topCells[0]));
		CardCreationWindow w = openedWindow();
		pickPicture(w, 1);
		fill(w, "chat", FontType.CURSIVE, "cat", FontType.UPPER_CASE, animals, farm);
		onEdt(() -> {
			// Ticking the toggle labelled h, the second letter of chat, gives the cells
			// false,true,false,false that are read back from 2_a.slb.
			find(w, JToggleButton.class, t -> "h".equals(t.getText())).doClick();
			findAll(w, JComboBox.class, c -> true).get(1).setSelectedItem(SyllableType.CURVE);
			return null;
		});
		click(label(w, "CardCreationWindow.CustomBtn.Save"));
		assertNull(openedWindow());

		// The first card of a fresh start is expected under id 2, and it is the only card file.
		assertEquals(List.of("2.card"), List.of(Card.PATH.list()));
		String familiesLine = read(Card.PATH, "2.card");
		assertTrue(familiesLine.contains(animals.getId() + ",") && familiesLine.contains(farm.getId() + ","));
		// The first word is stored as Chat under CURSIVE and the second as CAT under UPPER_CASE:
		// the text is written as the chosen font shows it.
		assertEquals("word:Chat\ncolor:-16777216\nfontType:CURSIVE\n", read(Word.PATH, "2_a.wrd"));
		assertEquals("word:CAT\ncolor:-16777216\nfontType:UPPER_CASE\n", read(Word.PATH, "2_b.wrd"));
		assertEquals("cellNumber:4\ncells:false,true,false,false,\ntype:CURVE\n", read(model.Syllable.PATH, "2_a.slb"));
		// Thumbnail 1 is expected to be the blue picture: its pixel at 120,180 has a blue byte
		// over 200, and its height equals the card image height.
		BufferedImage picture = ImageIO.read(new File(Card.IMAGE_PATH, "2.jpg"));
		assertEquals(CardPanel.IMAGE_SIZE.height, picture.getHeight());
		assertTrue("the blue picture", (picture.getRGB(120, 180) & 0xff) > 200);
		for (Family f : new Family[] { animals, farm }) {
			assertTrue(read(Family.PATH, f.getId() + ".fml").contains("childCards:2,end"));
			// Selecting each family in the library tree must show exactly one thumbnail with id 2.
			onEdt(() -> {
				find(library, JTree.class, t -> true).setSelectionPath(new TreePath(f.getNode().getPath()));
				assertEquals(1, findAll(library, ImagePanel.class, p -> p.getId() == 2).size());
				return null;
			});
		}
	}

	@Test
	public void anEditedCardIsRewrittenUnderItsIdAndLeavesTheFamiliesNoLongerTicked() throws Exception {
		Card saved = saveCard("chat", "cat", animals, farm);
		// The restart reloads the library, so the family object is fetched again by id before its
		// node is used in the new tree.
		useWindow(restart());
		animals = Family.getFamily(animals.getId());
		onEdt(() -> {
			find(library, JTree.class, t -> true).setSelectionPath(new TreePath(animals.getNode().getPath()));
			return null;
		});
		// Selecting the card's thumbnail enables cell 1, which opens the window on that card.
		click(onEdt(() -> find(library, ImagePanel.class, p -> p.getId() == saved.getId())));
		click(onEdt(() -> library.topCells[1]));
		CardCreationWindow w = openedWindow();
		onEdt(() -> {
			assertEquals("chat", find(w, JTextField.class, f -> true).getText());
			// One toggle per letter of chat and both families ticked show that the window was
			// filled from the saved card.
			assertEquals(4, findAll(w, JToggleButton.class, t -> true).size());
			assertEquals(2, find(w, JTree.class, t -> true).getSelectionCount());
			return null;
		});
		pickPicture(w, 1);
		fill(w, "chien", FontType.LOWER_CASE, "dog", FontType.LOWER_CASE, animals);
		click(label(w, "CardCreationWindow.CustomBtn.Save"));

		int id = saved.getId();
		// The edit keeps the card's id: there is still a single card file, its families line now
		// names Animaux only, and Ferme's file no longer lists the card.
		assertEquals(List.of(id + ".card"), List.of(Card.PATH.list()));
		assertEquals("familiesId:" + animals.getId() + ",end\n", read(Card.PATH, id + ".card"));
		assertTrue(read(Word.PATH, id + "_a.wrd").startsWith("word:chien\n"));
		assertTrue((ImageIO.read(new File(Card.IMAGE_PATH, id + ".jpg")).getRGB(120, 180) & 0xff) > 200);
		assertTrue(read(Family.PATH, farm.getId() + ".fml").contains("childCards:end"));
		assertTrue(read(Family.PATH, animals.getId() + ".fml").contains("childCards:" + id + ",end"));
	}

	/**
	 * No picture, an empty first word or no family: refused with a message, nothing written.
	 */
	@Test
	public void saveIsRefusedWithoutPictureFirstWordOrFamily() throws Exception {
		click(onEdt(() -> library.topCells[0]));
		CardCreationWindow w = openedWindow();
		JLabel save = label(w, "CardCreationWindow.CustomBtn.Save");
		fill(w, "chat", FontType.LOWER_CASE, "", FontType.LOWER_CASE, animals);
		// The refusals are checked in turn: no picture yet, then a first word of one space, which
		// counts as empty, then no family ticked.
		click(save, 1, false);
		assertEquals(Messages.getString("CardCreationWindow.MsgDial.NoPicture"), answer(JOptionPane.OK_OPTION));
		pickPicture(w, 0);
		fill(w, " ", FontType.LOWER_CASE, "", FontType.LOWER_CASE, animals);
		click(save, 1, false);
		assertEquals(Messages.getString("CardCreationWindow.MsgDial.NoWord"), answer(JOptionPane.OK_OPTION));
		fill(w, "chat", FontType.LOWER_CASE, "", FontType.LOWER_CASE);
		click(save, 1, false);
		assertEquals(Messages.getString("CardCreationWindow.MsgDial.NoFamily"), answer(JOptionPane.OK_OPTION));
		// After the three messages the window is still open, and Cancel closes it without writing
		// any card file.
		settle();
		assertNotNull(openedWindow());
		click(label(w, "CardCreationWindow.CustomBtn.Cancel"));
		assertNull(openedWindow());
		assertEquals(0, Card.PATH.list().length);
	}

	@Test
	public void familiesCardsWordsSyllablesAndPicturesLoadBackAfterARestart() throws Exception {
		// Compagnie sits under Animaux, so after the restart it must be Animaux's first child and
		// not one of the two root families.
		Family pets = new Family(animals, "Compagnie");
		onEdt(() -> Family.addFamilies(animals, pets));
		Card saved = saveCard("chat", "cat", pets, farm);
		// Changes made on the card object after saveCard reach the disk only through the save call
		// below.
		saved.getWord1().getSyllable().setAt(1, true);
		saved.getWord1().getSyllable().setType(SyllableType.DOT_AND_CURVE);
		// A family listed twice is written once.
		saved.getParentFamilies().add(farm);
		saved.save();

		restart();
		Family loadedPets = Family.getFamily(pets.getId());
		assertEquals("Compagnie", loadedPets.getName());
		assertSame(loadedPets, Family.getFamily(animals.getId()).getChildFamilies().get(0));
		assertEquals(2, Family.rootFamily.getChildFamilies().size());
		Card loaded = loadedPets.getChildCards().get(0);
		assertEquals(saved.getId(), loaded.getId());
		assertEquals(java.util.Set.of(pets.getId(), farm.getId()), loaded.getParentFamilies().stream().map(Family::getId).collect(java.util.stream.Collectors.toSet()));
		assertEquals("chat", loaded.getWord1().getWord());
		assertEquals(FontType.UPPER_CASE, loaded.getWord2().getFontType());
		assertArrayEquals(new boolean[] { false, true, false, false }, loaded.getWord1().getSyllable().getCells());
		assertEquals(SyllableType.DOT_AND_CURVE, loaded.getWord1().getSyllable().getType());
		// The loaded picture's width is the saved one's times 360/200; for example, 100 px saved
		// gives 180 px loaded.
		assertEquals(saved.getImage().getWidth() * 360 / 200, loaded.getImage().getWidth());
	}

	/**
	 * A missing family file, an empty or blank card file, a missing picture or word file: each is
	 * skipped and the rest loads, a first word with no syllable cell among it.
	 */
	@Test
	public void aDamagedLibraryLoadsWhatItCan() throws Exception {
		// The card that must survive has an empty first word, so its syllable has no cell.
		Card good = saveCard("", "vide", animals);
		// One card file holds only a line break, and the next holds no bytes at all.
		Files.write(new File(Card.PATH, saveCard("a", "b", animals).getId() + ".card").toPath(), "\n".getBytes());
		Files.write(new File(Card.PATH, saveCard("g", "h", animals).getId() + ".card").toPath(), new byte[0]);
		new File(Card.IMAGE_PATH, saveCard("c", "d", animals).getId() + ".jpg").delete();
		int noWord = saveCard("e", "f", animals).getId();
		new File(Word.PATH, noWord + "_b.wrd").delete();
		new File(Family.PATH, farm.getId() + ".fml").delete();

		// App.main is called directly so that each load message can be answered before mainWindow
		// is awaited.
		stop();
		App.main(new String[0]);
		// The messages come in this order: the missing family file first, then the missing word
		// file once per card load.
		assertTrue(answer(JOptionPane.OK_OPTION).endsWith(farm.getId() + ".fml not found."));
		// The start loads the cards twice: once with the families, once as the window shows.
		assertTrue(answer(JOptionPane.OK_OPTION).endsWith(noWord + "_b.wrd not found."));
		assertTrue(answer(JOptionPane.OK_OPTION).endsWith(noWord + "_b.wrd not found."));
		mainWindow();
		// Ferme's file is gone, so only Animaux remains under the root, and of its five cards only
		// the undamaged one loads.
		assertEquals(List.of("Animaux"), Family.rootFamily.getChildFamilies().stream().map(Family::getName).collect(java.util.stream.Collectors.toList()));
		Family loaded = Family.getFamily(animals.getId());
		assertEquals(List.of(good.getId()), loaded.getChildCards().stream().map(Card::getId).collect(java.util.stream.Collectors.toList()));
		assertEquals(0, loaded.getChildCards().get(0).getWord1().getSyllable().getLength());
		assertTrue("the Debugger lists whole cards", Card.cards.stream().allMatch(c -> c.getWord1() != null));
	}
}
