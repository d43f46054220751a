/*
 * Drives the family library page: families are created through its input dialog and deleted
 * through its top cells, then both the family page's tree and the card library's tree are checked,
 * along with the .fml files. names lists a tree's node texts breadth first from the root, so a
 * parent always comes before its children. The deletion test builds its families in code and
 * restarts so they load from disk before the page is used.
 */
package gui;

import static gui.ProgramDriver.*;
import static org.junit.Assert.*;

import gui.components.CustomizedTab;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import model.Family;

import org.junit.After;
import org.junit.Test;

import exceptions.FamilyNotFoundException;

/**
 * Jobs 12 and 13: creating and deleting families in the family library.
 */
public class FamilyPanelTest {

	@After
	public void tearDown() throws Exception {
		stop();
	}

	/**
	 * Clicks the tab with the family page's id, then returns the page itself.
	 */
	private static FamilyPanel openFamilyPage(BasicWindow window) throws Exception {
		click(onEdt(() -> find(window, CustomizedTab.class, t -> t.id == BasicWindow.FAMILY_PANEL_ID)));
		return onEdt(() -> find(window, FamilyPanel.class, p -> true));
	}

	private static void select(FamilyPanel page, Family f) throws Exception {
		onEdt(() -> {
			find(page, JTree.class, t -> true).setSelectionPath(new TreePath(f.getNode().getPath()));
			return null;
		});
	}

	private static List<String> names(JTree tree) {
		List<String> names = new ArrayList<String>();
		java.util.Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			names.add(nodes.nextElement().toString());
		}
		return names;
	}

	private static void create(FamilyPanel page, String name) throws Exception {
		click(onEdt(() -> find(page, JLabel.class, l -> "Créer une famille".equals(l.getText()))), 1, false);
		// answer types the name into the input dialog and confirms it; the returned prompt must be
		// the family-name question.
		assertEquals(Messages.getString("FamilyPanel.InputDial.FamilyName"), answer(JOptionPane.OK_OPTION, name));
	}

	@Test
	public void aFamilyIsCreatedUnderTheSelectedOneInBothTreesAndOnDisk() throws Exception {
		BasicWindow window = freshStart();
		FamilyPanel page = openFamilyPage(window);
		// With nothing selected the first family goes under the root; selecting Animaux afterwards
		// makes Ferme its child.
		create(page, "Animaux");
		settle();
		Family animals = Family.rootFamily.getChildFamilies().get(0);
		select(page, animals);
		create(page, "Ferme");
		settle();
		Family farm = animals.getChildFamilies().get(0);

		JTree libraryTree = onEdt(() -> find(find(window, CardLibraryPanel.class, p -> true), JTree.class, t -> true));
		assertEquals(List.of("Root family", "Animaux", "Ferme"), onEdt(() -> names(libraryTree)));
		assertEquals(List.of("Root family", "Animaux", "Ferme"), onEdt(() -> names(find(page, JTree.class, t -> true))));
		// The root's file is 1.fml, and it lists the new family as its only child.
		assertTrue(Files.readString(new File(Family.PATH, "1.fml").toPath()).contains("childFamilies:" + animals.getId() + ",end"));
		assertEquals("name:Animaux\nparentFamily:1\nchildFamilies:" + farm.getId() + ",end\nchildCards:end\n",
				Files.readString(new File(Family.PATH, animals.getId() + ".fml").toPath()));

		// An empty name is refused with a message and no file is added: the root, Animaux and
		// Ferme files stay the only three.
		create(page, "");
		assertEquals(Messages.getString("FamilyPanel.MsgDial.EmptyName"), answer(JOptionPane.OK_OPTION));
		settle();
		assertEquals(3, Family.PATH.list().length);
	}

	@Test
	public void aDeletedFamilyLeavesBothTreesAndStaysGoneAfterARestart() throws Exception {
		freshStart();
		Family animals = new Family(Family.rootFamily, "Animaux");
		Family farm = new Family(animals, "Ferme");
		onEdt(() -> Family.addFamilies(Family.rootFamily, animals));
		onEdt(() -> Family.addFamilies(animals, farm));
		BasicWindow window = restart();
		FamilyPanel page = openFamilyPage(window);
		select(page, Family.rootFamily);
		// Cell 1, delete, is off while the root is selected.
		assertFalse("the root cannot be deleted", onEdt(() -> page.topCells[1].isEnabled()));

		// The family is looked up again by id, because restart reloaded the tree.
		select(page, Family.getFamily(farm.getId()));
		click(onEdt(() -> page.topCells[1]), 1, false);
		assertEquals(Messages.getString("FamilyPanel.ConfDial.DeleteFamily"), answer(JOptionPane.YES_OPTION));
		settle();
		JTree libraryTree = onEdt(() -> find(find(window, CardLibraryPanel.class, p -> true), JTree.class, t -> true));
		assertEquals(List.of("Root family", "Animaux"), onEdt(() -> names(libraryTree)));

		restart();
		assertEquals("Animaux", Family.getFamily(animals.getId()).getName());
		// After another restart Ferme must stay gone, so looking it up has to throw
		// FamilyNotFoundException.
		try {
			Family.getFamily(farm.getId());
			fail("the deleted family is back");
		} catch (FamilyNotFoundException expected) {
		}
	}
}
