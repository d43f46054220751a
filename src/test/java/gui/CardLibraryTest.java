/*
 * Drives the card library page of the running program over one family, Animaux, which holds two
 * saved cards, chat/cat and chien/dog. The setup saves the cards and restarts so they load from
 * disk, then opens the card library tab and selects Animaux in its tree. Thumbnails are split by
 * the selection column: grid returns those outside it and selection those inside, while cardIn
 * picks one by card id. The tests click, double-click and use the top cells, then check the
 * thumbnails, the files left on disk and the PDF and JPG files exported into a folder beside the
 * base path.
 */
package gui;

import static gui.ProgramDriver.*;
import static org.junit.Assert.*;

import gui.components.CardPanel;
import gui.components.CustomizedTab;
import gui.components.ImagePanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import model.App;
import model.Card;
import model.Family;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 5, 6, 9, 10 and 11: browsing, selecting, deleting and exporting the cards of a family.
 */
public class CardLibraryTest {
	private static final File EXPORTS = new File(App.BASE_PATH.getParentFile(), "exports");

	private BasicWindow window;
	private CardLibraryPanel library;
	private Family animals;
	private Card cat;
	private Card dog;

	@Before
	public void startOnTwoCards() throws Exception {
		freshStart();
		Family created = new Family(Family.rootFamily, "Animaux");
		onEdt(() -> Family.addFamilies(Family.rootFamily, created));
		cat = saveCard("chat", "cat", created);
		dog = saveCard("chien", "dog", created);
		// Cleared so that an export from an earlier test cannot trigger the overwrite question or
		// add numbered JPG names.
		deleteTree(EXPORTS);
		window = restart();
		// Fetched again by id because restart reloads the families.
		animals = Family.getFamily(created.getId());
		library = onEdt(() -> find(window, CardLibraryPanel.class, p -> true));
		click(onEdt(() -> find(window, CustomizedTab.class, t -> t.id == BasicWindow.CARD_PANEL_ID)));
		onEdt(() -> {
			find(library, JTree.class, t -> true).setSelectionPath(new TreePath(animals.getNode().getPath()));
			return null;
		});
	}

	@After
	public void tearDown() throws Exception {
		stop();
	}

	private JPanel selectionColumn() throws Exception {
		// The column is found as the parent of its French heading, French being the language of a
		// fresh start.
		return onEdt(() -> (JPanel) find(library, JLabel.class, l -> "Cartes sélectionnées".equals(l.getText())).getParent());
	}

	private List<ImagePanel> grid() throws Exception {
		JPanel column = selectionColumn();
		return onEdt(() -> findAll(library, ImagePanel.class, p -> !column.isAncestorOf(p)));
	}

	private List<ImagePanel> selection() throws Exception {
		JPanel column = selectionColumn();
		return onEdt(() -> findAll(column, ImagePanel.class, p -> true));
	}

	private ImagePanel cardIn(List<ImagePanel> panels, Card c) {
		// get throws when no panel carries the card's id.
		return panels.stream().filter(p -> p.getId() == c.getId()).findFirst().get();
	}

	@Test
	public void aFamilyShowsItsCardsAsThumbnails() throws Exception {
		List<ImagePanel> grid = grid();
		assertEquals(List.of(cat.getId(), dog.getId()), grid.stream().map(ImagePanel::getId).sorted().collect(Collectors.toList()));
		assertEquals(CardPanel.LIBRARY_SIZE, grid.get(0).getPreferredSize());
		assertTrue(onEdt(() -> find(library, JLabel.class, l -> l.getText().contains("\"Animaux\"")).isShowing()));
	}

	@Test
	public void clicksSelectAndDoubleClicksFillTheSelectionColumn() throws Exception {
		// Cell 1, edit, stays off until a card is selected; a click enables it and cell 2, delete.
		assertFalse(onEdt(() -> library.topCells[1].isEnabled()));
		ImagePanel catPanel = cardIn(grid(), cat);
		click(catPanel);
		assertTrue(onEdt(() -> library.topCells[1].isEnabled() && library.topCells[2].isEnabled()));
		doubleClick(catPanel);
		assertEquals(1, selection().size());
		// Double-clicking a thumbnail in the column removes it again.
		doubleClick(selection().get(0));
		assertEquals(0, selection().size());

		click(onEdt(() -> find(library, JLabel.class, l -> "Tout ajouter".equals(l.getText()))));
		assertEquals(2, selection().size());
		click(onEdt(() -> find(library, JLabel.class, l -> "Vider".equals(l.getText()))));
		assertEquals(0, selection().size());
		// With an empty selection both export cells, 3 and 4, are off.
		assertFalse(onEdt(() -> library.topCells[3].isEnabled() || library.topCells[4].isEnabled()));

		onEdt(() -> {
			find(library, JRadioButton.class, b -> "Non".equals(b.getText())).doClick();
			return null;
		});
		assertFalse(onEdt(selectionColumn()::isVisible));
	}

	@Test
	public void deleteRemovesTheCardFilesAndTheFamilyNoLongerListsIt() throws Exception {
		click(cardIn(grid(), cat));
		// No confirmation is answered here: the delete is expected to take effect on the click
		// alone.
		click(onEdt(() -> library.topCells[2]));
		int id = cat.getId();
		for (File f : new File[] { new File(Card.PATH, id + ".card"), new File(Card.IMAGE_PATH, id + ".jpg"),
				new File(model.Word.PATH, id + "_a.wrd"), new File(model.Word.PATH, id + "_b.wrd"), new File(model.Syllable.PATH, id + "_a.slb") }) {
			assertFalse(f + " deleted", f.exists());
		}
		String familyFile = Files.readString(new File(Family.PATH, animals.getId() + ".fml").toPath());
		assertTrue(familyFile.contains("childCards:" + dog.getId() + ",end"));
		assertEquals(List.of(dog.getId()), grid().stream().map(ImagePanel::getId).collect(Collectors.toList()));
	}

	/**
	 * Four cards make a full row and a row holding the fourth card alone.
	 */
	@Test
	public void pdfHoldsEverySelectedCardThreeToARow() throws Exception {
		JLabel addAll = onEdt(() -> find(library, JLabel.class, l -> "Tout ajouter".equals(l.getText())));
		click(addAll);
		// Clicking add-all twice gives four entries, each of the two cards twice, since the
		// selection keeps duplicates.
		click(addAll);
		assertEquals(4, selection().size());
		File pdf = new File(EXPORTS, "cards.pdf");
		EXPORTS.mkdirs();
		// An empty cards.pdf already exists, so giving the name cards, without extension, must
		// raise the overwrite question, which is answered yes.
		Files.write(pdf.toPath(), new byte[0]);
		click(onEdt(() -> library.topCells[3]), 1, false);
		choose(new File(EXPORTS, "cards"));
		assertEquals(Messages.getString("CardLibraryPanel.ConfDial.FileAlreadyExistOverWrite"), answer(JOptionPane.YES_OPTION));
		settle();

		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		// 842 pt is the height of an A4 page.
		assertEquals(842f, reader.getPageSize(1).getHeight(), 1f);
		List<Integer> cardsPerRow = new ArrayList<Integer>();
		// Each image stream in the file is taken as one row of cards, and the places drawn in it
		// are counted.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject object = reader.getPdfObject(i);
			if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE))) {
				cardsPerRow.add(cardsDrawnIn((PRStream) object));
			}
		}
		cardsPerRow.sort(null);
		assertEquals(List.of(1, 3), cardsPerRow);
	}

	/**
	 * Counts the card places of a row image, 179 pt wide from x = 15, that hold a dark pixel.
	 */
	private static int cardsDrawnIn(PRStream image) throws Exception {
		// Assumes decoded 8-bit RGB, three bytes per pixel, so index (y * width + x) * 3 is the
		// red byte. Place 1, for example, spans x from 194 to 372.
		int width = image.getAsNumber(PdfName.WIDTH).intValue();
		int height = image.getAsNumber(PdfName.HEIGHT).intValue();
		byte[] rgb = PdfReader.getStreamBytes(image);
		int cards = 0;
		for (int place = 0; place < 3; place++) {
			boolean drawn = false;
			for (int y = 0; y < height && !drawn; y++) {
				for (int x = 15 + place * 179; x < 15 + (place + 1) * 179 && !drawn; x++) {
					// A red byte below 128 counts as dark, and the scan of a place stops at the
					// first such pixel.
					drawn = (rgb[(y * width + x) * 3] & 0xff) < 128;
				}
			}
			cards += drawn ? 1 : 0;
		}
		return cards;
	}

	@Test
	public void jpgExportWritesEachCardOnceUnderItsFirstWordWithoutOverwriting() throws Exception {
		click(onEdt(() -> find(library, JLabel.class, l -> "Tout ajouter".equals(l.getText()))));
		// Add-all followed by a double-click on the chat thumbnail gives three entries: chat twice
		// and chien once.
		doubleClick(cardIn(grid(), cat));
		assertEquals(3, selection().size());
		File folder = new File(EXPORTS, "jpg");
		for (int export = 0; export < 2; export++) {
			click(onEdt(() -> library.topCells[4]), 1, false);
			choose(folder);
			// The folder does not exist on the first pass, so only then is its creation asked.
			if (export == 0) {
				assertTrue(answer(JOptionPane.YES_OPTION).endsWith(" n'existe pas. Voulez-vous le créer ?"));
			}
			assertEquals(Messages.getString("CardLibraryPanel.MsgDial.PresentMoreThanOnce"), answer(JOptionPane.OK_OPTION));
			settle();
		}
		// Each export writes each card once under its first word and warns about the duplicate;
		// the second run adds a 2 to the names instead of overwriting, giving four files.
		assertEquals(List.of("chat.jpg", "chat2.jpg", "chien.jpg", "chien2.jpg"), List.of(folder.list()).stream().sorted().collect(Collectors.toList()));
		BufferedImage exported = ImageIO.read(new File(folder, "chat.jpg"));
		assertEquals(CardPanel.DEFAULT_SIZE.width, exported.getWidth());
		assertEquals(CardPanel.DEFAULT_SIZE.height, exported.getHeight());
	}
}
