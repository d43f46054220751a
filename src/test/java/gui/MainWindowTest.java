/*
 * Checks the running program's start: the Debugger window, the main window's tabs and welcome
 * page, the about panel, the language switch kept in cardmaker.conf, and that every message key
 * used in the sources exists in both bundles. The window tests read labels and tabs through find
 * and findAll and compare them with French texts, French being the language of a fresh start. Two
 * tests break the stored root family or the conf before starting anew. The Debugger test captures
 * standard output while its buttons print the loaded library.
 */
package gui;

import static gui.ProgramDriver.*;
import static org.junit.Assert.*;

import gui.components.CustomizedTab;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import model.App;
import model.Card;
import model.Family;
import model.FontType;
import model.SyllableType;
import model.Word;
import model.Syllable;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 1 to 4: the start, the welcome page and its about panel, the language switch and the
 * Debugger window.
 */
public class MainWindowTest {

	@After
	public void tearDown() throws Exception {
		stop();
	}

	/**
	 * Looks up the showing frame titled Debugger, and fails the test with an AssertionError when
	 * none is found.
	 */
	private static JFrame debugger() {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && "Debugger".equals(f.getTitle())) {
				return (JFrame) f;
			}
		}
		throw new AssertionError("no Debugger window");
	}

	/**
	 * Gathers the non-empty label texts of the showing tabs; a tab with no such label adds
	 * nothing, which is why three tabs yield two texts below.
	 */
	private static List<String> tabTexts(BasicWindow window) {
		return findAll(window, CustomizedTab.class, CustomizedTab::isShowing).stream()
				.flatMap(t -> findAll(t, JLabel.class, l -> l.getText() != null && !l.getText().isEmpty()).stream())
				.map(JLabel::getText).collect(Collectors.toList());
	}

	@Test
	public void startOpensTheDebuggerAndTheMainWindowOnTheWelcomePage() throws Exception {
		BasicWindow window = freshStart();
		onEdt(() -> {
			// The Debugger's buttons that carry text are expected in this order.
			assertEquals(List.of("Loaded families", "Loaded cards", "Reinit everything"), findAll(debugger(), JButton.class, b -> !b.getText().isEmpty()).stream().map(JButton::getText).collect(Collectors.toList()));
			assertEquals("Card Maker", window.getTitle());
			assertEquals(3, findAll(window, CustomizedTab.class, CustomizedTab::isShowing).size());
			assertEquals(List.of("Bibliothèque de cartes", "Bibliothèque de familles"), tabTexts(window));
			assertTrue(find(window, WelcomePanel.class, p -> true).isShowing());
			assertFalse(find(window, CardLibraryPanel.class, p -> true).isShowing());
			return null;
		});
	}

	/**
	 * An empty root family file gives a new root; a conf file that cannot be read gives French.
	 */
	@Test
	public void startsOverAnEmptyRootFamilyFileAndAnUnreadableConf() throws Exception {
		freshStart();
		// Emptying the root family file and putting a folder where cardmaker.conf was leaves
		// neither file readable for the next start.
		Files.write(Family.ROOT_FAMILY.toPath(), new byte[0]);
		File conf = new File(App.BASE_PATH, "cardmaker.conf");
		conf.delete();
		conf.mkdir();
		BasicWindow window = startAnew();
		// A new root with id 1 is built, and the tabs fall back to French.
		assertEquals("Root family", Family.getFamily(1).getName());
		assertEquals(List.of("Bibliothèque de cartes", "Bibliothèque de familles"), onEdt(() -> tabTexts(window)));
	}

	@Test
	public void aboutOpensOverTheWelcomePageAndPreviousHidesIt() throws Exception {
		BasicWindow window = freshStart();
		WelcomePanel welcome = onEdt(() -> find(window, WelcomePanel.class, p -> true));
		AboutPanel about = onEdt(() -> find(welcome, AboutPanel.class, p -> true));
		onEdt(() -> {
			List<String> texts = findAll(welcome, JTextComponent.class, JTextComponent::isShowing).stream()
					.map(JTextComponent::getText).collect(Collectors.toList());
			assertTrue(texts.contains(Messages.getString("WelcomePanel.MultiLineTxt.AppAim")));
			// The welcome page shows the app's aim and the four step texts, while the about panel
			// starts hidden.
			assertTrue(texts.containsAll(List.of("Choisir une image", "Second mot", "Premier mot", "Placer les syllabes")));
			assertFalse(about.isVisible());
			return null;
		});
		// The click lands on the button's text, which hands it to the button.
		click(onEdt(() -> find(welcome, JLabel.class, l -> "À propos".equals(l.getText()))));
		assertTrue(onEdt(about::isVisible));
		// The Previous button is clicked on its text pane, as the about button is clicked on its
		// label.
		click(onEdt(() -> about.getPreviousButton().getTextPane()));
		assertFalse(onEdt(about::isVisible));
	}

	@Test
	public void englishRelabelsThePagesAndIsKeptForTheNextStart() throws Exception {
		BasicWindow window = freshStart();
		onEdt(() -> {
			// Index 1 of the language combo is English, and the switch relabels the pages at once.
			find(window, JComboBox.class, c -> true).setSelectedIndex(1);
			return null;
		});
		onEdt(() -> {
			assertEquals(List.of("Card library", "Family library"), tabTexts(window));
			assertTrue(find(window, JLabel.class, l -> "Language:".equals(l.getText())).isShowing());
			assertFalse(findAll(window, JLabel.class, l -> "Family tree".equals(l.getText())).isEmpty());
			return null;
		});
		Properties conf = new Properties();
		// The choice is written to cardmaker.conf as lang=en, which the combo reads back to open
		// on English after the restart.
		conf.load(Files.newInputStream(new File(App.BASE_PATH, "cardmaker.conf").toPath()));
		assertEquals("en", conf.getProperty("lang"));

		BasicWindow restarted = restart();
		onEdt(() -> {
			assertEquals(1, find(restarted, JComboBox.class, c -> true).getSelectedIndex());
			assertEquals(List.of("Card library", "Family library"), tabTexts(restarted));
			return null;
		});
	}

	@Test
	public void debuggerPrintsTheLibraryAndReinitEmptiesIt() throws Exception {
		freshStart();
		Family animals = new Family(Family.rootFamily, "Animaux");
		onEdt(() -> Family.addFamilies(Family.rootFamily, animals));
		Card card = saveCard("chat", "cat", animals);
		restart();
		JFrame debugger = onEdt(MainWindowTest::debugger);
		// After the restart the Debugger's list already holds entries from the loaded library.
		assertTrue(onEdt(() -> find(debugger, JList.class, l -> true).getModel().getSize()) > 0);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer while the buttons print, and put back in finally
		// so that a failure does not leave it captured.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			onEdt(() -> {
				find(debugger, JButton.class, b -> "Loaded families".equals(b.getText())).doClick();
				find(debugger, JButton.class, b -> "Loaded cards".equals(b.getText())).doClick();
				return null;
			});
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text.contains("Root family"));
		assertTrue(text.contains("Animaux"));
		// A card is printed as id=, its id, a tab, then its first word.
		assertTrue(text.contains("id=" + card.getId() + "\t| word1=chat"));

		JButton reinit = onEdt(() -> find(debugger, JButton.class, b -> "Reinit everything".equals(b.getText())));
		// invokeLater keeps the test thread free: the click opens a modal confirmation that blocks
		// its caller until answer confirms it.
		javax.swing.SwingUtilities.invokeLater(reinit::doClick);
		assertEquals("Are you sure ?", answer(JOptionPane.OK_OPTION));
		settle();
		// Reinit must leave all five library folders empty.
		for (File folder : new File[] { Family.PATH, Card.PATH, Card.IMAGE_PATH, Word.PATH, Syllable.PATH }) {
			assertEquals(folder + " emptied", 0, folder.list().length);
		}
	}

	/**
	 * A key missing from a bundle shows as "!key!" in that language.
	 */
	@Test
	public void everyKeyOfTheCodeIsInBothBundles() throws Exception {
		// Captures the literal key of each Messages.getString call; keys built at run time are not
		// found this way.
		Pattern call = Pattern.compile("Messages\\s*\\.getString\\(\\s*\"([^\"]+)\"");
		List<String> keys;
		// The relative path assumes the tests run from the project folder.
		try (Stream<java.nio.file.Path> sources = Files.walk(new File("src/main/java").toPath())) {
			keys = sources.filter(p -> p.toString().endsWith(".java")).flatMap(p -> {
				try {
					Matcher m = call.matcher(Files.readString(p));
					return m.results().map(r -> r.group(1)).collect(Collectors.toList()).stream();
				} catch (java.io.IOException e) {
					throw new AssertionError(e);
				}
			}).collect(Collectors.toList());
		}
		for (Object value : Stream.concat(Stream.of(FontType.values()), Stream.of(SyllableType.values())).toArray()) {
			// Enum values are keyed by their class's simple name and their text, such as
			// FontType.CURSIVE.
			keys.add(value.getClass().getSimpleName() + "." + value);
		}
		// More than 60 keys shows that the source scan did find the code.
		assertTrue(keys.size() > 60);
		for (String bundle : new String[] { "fr", "en" }) {
			Properties messages = new Properties();
			// Each bundle is read as UTF-8 from beside the Messages class.
			messages.load(new java.io.InputStreamReader(Messages.class.getResourceAsStream("messages_" + bundle + ".properties"), "UTF-8"));
			for (String key : keys) {
				assertTrue(key + " in " + bundle, messages.containsKey(key));
			}
		}
	}
}
