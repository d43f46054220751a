/*
 * Family builds a tree of families, each holding child families and child cards keyed by id, and
 * mirrors that tree in one shared Swing DefaultTreeModel. initializeFamilies loads the root from
 * "1.fml", which recursively loads every descendant, builds the tree model, loads the cards of the
 * whole tree, and then sets currentId above the highest saved id. Each ".fml" file holds four
 * lines: the name, the parent id (0 for the root), the child family ids and the child card ids,
 * with both lists ending in "end". addFamilies and removeFamily change both the tree model and the
 * files. getFamily searches depth-first from rootFamily, so lookups only work once the root is
 * loaded.
 */
package model;

import exceptions.CardAlreadyInFamilyException;
import exceptions.CardNotFoundException;
import exceptions.FamilyConsistencyException;
import exceptions.FamilyNotFoundException;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import media.FileHandling;

import net.coobird.thumbnailator.Thumbnails;

public class Family {
    private static final String EXTENSION = ".fml";
    public static final File PATH = new File(App.BASE_PATH + "/families/");
    /**
     * The root is always stored as "1.fml"; a newly created root gets id 1 because currentId
     * starts at 1.
     */
    public static final File ROOT_FAMILY = new File(Family.PATH + "/1" + EXTENSION);
    public static Family rootFamily;
    /**
     * Shared by every JTree from getTreeInstance, so a change made through the model shows in all
     * of them.
     */
    public static DefaultTreeModel familyTreeModel;

    public static JTree getTreeInstance(Color backgroundColor) {
        // Each call makes a new view over the same shared model.
        JTree t = new JTree(familyTreeModel);
        t.setBackground(backgroundColor);
        if (t.getCellRenderer() instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) t.getCellRenderer();
            renderer.setTextNonSelectionColor(Color.black);
            renderer.setTextSelectionColor(Color.white);
            try {
                // The folder image is scaled to the default closed icon's size; an IOException
                // stops the remaining replacements and leaves those icons at their defaults.
                renderer.setClosedIcon(new ImageIcon(Thumbnails.of("resources/img/folder.png").size(renderer.getClosedIcon().getIconWidth(), renderer.getClosedIcon().getIconHeight()).asBufferedImage()));
                renderer.setOpenIcon(new ImageIcon(Thumbnails.of("resources/img/folder.png").size(renderer.getClosedIcon().getIconWidth(), renderer.getClosedIcon().getIconHeight()).asBufferedImage()));
                renderer.setLeafIcon(new ImageIcon(Thumbnails.of("resources/img/folder.png").size(renderer.getClosedIcon().getIconWidth(), renderer.getClosedIcon().getIconHeight()).asBufferedImage()));
            } catch (IOException e) {
            }
        }
        App.LOGGER.info("New tree instance created with color [" + backgroundColor.getRed() + "," + backgroundColor.getGreen() + "," + backgroundColor.getBlue() + "]");
        return t;
    }

    private static void createTree() {
        // Builds the nodes for the whole tree from the root down; rootFamily must already be set.
        familyTreeModel = new DefaultTreeModel(rootFamily.createNode());
    }

    public static boolean addFamilies(Family parent, Family... newFamilies) {
        for (Family f : newFamilies) {
            // Each new node is appended as the last child of the parent's node, which notifies
            // every tree view.
            familyTreeModel.insertNodeInto(f.createNode(), parent.getNode(), parent.getNode().getChildCount());
            parent.addChildFamily(f);
            // Each child is written first, then the parent once, so the parent's childFamilies
            // line lists every new child; the method always returns true.
            f.save();
        }
        parent.save();
        return true;
    }

    public static boolean removeFamily(Family f) {
        try {
            // The node is found through the tree by id; an unknown id skips both the node removal
            // and the parent update.
            familyTreeModel.removeNodeFromParent(Family.getFamily(f.getId()).getNode());
            // The parent drops the child and rewrites its file, so the family stays gone.
            f.parentFamily.childFamilies.remove(f.getId());
            f.parentFamily.save();
        } catch (FamilyNotFoundException e) {
            App.LOGGER.warning("Cannot find family " + f + " while trying to remove it from its parent");
        }
        return true;
    }

    public static void initializeFamilies() {
        // A missing or empty root file gives a new root family.
        if (ROOT_FAMILY.length() > 0) {
            try {
                // Loading the root loads every descendant family through the file constructor.
                rootFamily = new Family(null, 1);
            } catch (FamilyConsistencyException e) {
                // If this fails, rootFamily keeps its previous value.
                App.LOGGER.severe("Root family consitency error");
            }
            App.LOGGER.info("Root family loaded");
        } else {
            rootFamily = new Family(null, "Root family");
            rootFamily.save();
            App.LOGGER.info("Root family created");
        }
        createTree();
        // Cards are loaded only after the whole family tree exists, because loading a card
        // resolves its parent family ids through getFamily.
        rootFamily.loadCards();

        try {
            final List<File> familyFiles = FileHandling.getFileList(PATH, EXTENSION);
            // Same scheme as for cards: files 1.fml and 4.fml set currentId to 5.
            int maxId = 1;
            for (File f : familyFiles) {
                final int fId = Integer.valueOf(f.getName().substring(0, f.getName().indexOf(EXTENSION)));
                if (fId > maxId) {
                    maxId = fId;
                }
            }
            currentId = maxId + 1;
            App.LOGGER.info("Family current id set at " + currentId);
        } catch (FileNotFoundException e) {
            App.LOGGER.severe("Family folder not found");
        }
    }

    public static Family getFamily(int searchedId) throws FamilyNotFoundException {
        Family found = rootFamily.familySearchRec(searchedId, true);
        if (found == null) {
            throw new FamilyNotFoundException();
        }
        return found;
    }

    /**
     * Depth-first search over child families in HashMap order; with recursive false only this
     * family is checked.
     */
    private Family familySearchRec(int searchedId, boolean recursive) {
        if (searchedId == this.id) {
            return this;
        }
        if (recursive) {
            for (Family f : childFamilies.values()) {
                Family found = f.familySearchRec(searchedId, true);
                if (found != null) {
                    return found;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private Card cardSearchRec(int searchedId, boolean recursive) {
        // At each level only the direct child cards are checked before descending into child
        // families.
        if (childCards.containsKey(searchedId)) {
            return childCards.get(searchedId);
        }
        if (recursive) {
            for (Family f : childFamilies.values()) {
                Card found = f.cardSearchRec(searchedId, true);
                if (found != null) {
                    return found;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Starts at 1, so the first family created before initializeFamilies runs gets id 1.
     */
    private static int currentId = 1;
    int id;
    private String name;
    private Family parentFamily;
    /**
     * Keyed by card id, so a family holds at most one card per id.
     */
    private HashMap<Integer, Card> childCards;
    private HashMap<Integer, Family> childFamilies;
    /**
     * Set by createNode; addFamilies and removeFamily locate this family in the tree model through
     * it.
     */
    private DefaultMutableTreeNode node;

    /**
     * Only the file-loading constructor adds to this list; families created by name are not added.
     */
    public static ArrayList<Family> families = new ArrayList<>();

    /**
     * Loads a family contrusted from a file
     *
     * @param parent   Parent family
     * @param familyId Family id
     * @throws FamilyConsistencyException if the family file is empty or missing
     */
    public Family(Family parent, int familyId) throws FamilyConsistencyException {
        App.LOGGER.fine("Loading family with id " + familyId);
        // The family is listed before its file is read, so it stays in the list even if loading
        // then fails.
        families.add(this);
        this.id = familyId;
        this.parentFamily = parent;
        this.childCards = new HashMap<>();
        this.childFamilies = new HashMap<>();

        final File path = new File(PATH + File.separator + familyId + EXTENSION);
        try {
            // Open the db file
            FileInputStream fstream = new FileInputStream(path);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String lineRead;
            // Get name
            if ((lineRead = reader.readLine()) == null) {
                fstream.close();
                reader.close();
                throw new FamilyConsistencyException();
            }
            // The first line "name:Animals" gives the name "Animals".
            name = lineRead.split(":")[1];
            // Check parent
            lineRead = reader.readLine();
            // The second line, e.g. "parentFamily:3", is only checked against the given parent; a
            // mismatch is logged and the given parent is kept.
            lineRead = lineRead.split(":")[1];
            if ("0".equals(lineRead)) {
                if (parentFamily != null)
                    App.LOGGER.warning("Family " + familyId + " (" + name + ")" + " loaded with a parent (" + parentFamily.getId() + ") different from the saved one (no parent - root family)");
            } else {
                final int parentId = Integer.parseInt(lineRead);
                if (parentFamily == null)
                    App.LOGGER.warning("Family " + familyId + " (" + name + ")" + " loaded with a parent (no parent - root family) different from the saved one (" + parentId + ")");
                else if (parentFamily.getId() != parentId)
                    App.LOGGER.warning("Family " + familyId + " (" + name + ")" + " loaded with a parent (" + parentFamily.getId() + ") different from the saved one (" + parentId + ")");
            }
            lineRead = reader.readLine();
            lineRead = lineRead.split(":")[1];
            // "childFamilies:end" means no children; "childFamilies:4,7,end" loads families 4 and
            // 7.
            if (!lineRead.equals("end")) {
                String[] result = lineRead.split(",");
                for (int i = 0; !"end".equals(result[i]); i++) {
                    try {
                        // Each child loads its whole subtree before the next sibling is read.
                        Family f = new Family(this, Integer.parseInt(result[i]));
                        addChildFamily(f);
                    } catch (FamilyConsistencyException e) {
                        App.LOGGER.warning("Consistency error in family with id " + result[i]);
                    }
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(null, "File " + path.getAbsolutePath() + " not found.", "File not found", JOptionPane.ERROR_MESSAGE);
            App.LOGGER.severe(e.getMessage());
            // The parent skips a family whose file is missing.
            throw new FamilyConsistencyException();
        } catch (IOException e) {
            // Any other read error shows a dialog and leaves the family partly loaded without
            // throwing.
            JOptionPane.showMessageDialog(null, "Error while loading " + path.getAbsolutePath(), "Error", JOptionPane.ERROR_MESSAGE);
            App.LOGGER.severe(e.getMessage());
        }
    }


    /**
     * Creates a new family
     *
     * @param parent the parent family
     * @param name   the family name
     */
    public Family(Family parent, String name) {
        // Takes the next id but no node; createNode or addFamilies must supply one before the
        // family shows in the tree.
        this.id = currentId++;
        this.name = name;
        this.parentFamily = parent;
        this.childCards = new HashMap<>();
        this.childFamilies = new HashMap<>();
    }

    /**
     * Adds a node to the JTree and to all its children (using recursive call)
     */
    public DefaultMutableTreeNode createNode() {
        // A throwaway JTree holding only this node is used to find this node's path by name, and
        // the children's nodes are inserted under it recursively.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);
        JTree t = new JTree(node);
        DefaultTreeModel treeModel = (DefaultTreeModel) t.getModel();
        TreePath path = t.getNextMatch(this.name, 0, Position.Bias.Forward);
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        for (Family f : childFamilies.values()) {
            treeModel.insertNodeInto(f.createNode(), parentNode, parentNode.getChildCount());
        }
        // The node is kept so that getNode can return it to addFamilies and removeFamily.
        this.node = node;
        return node;
    }

    public DefaultMutableTreeNode getNode() {
        return node;
    }

    public boolean loadCards() {
        System.out.println("Family.loadCards : loading " + this + " cards");
        // Child families load their cards before this family does.
        for (Family f : childFamilies.values()) {
            f.loadCards();
        }


        BufferedReader reader = null;
        FileInputStream fstream = null;

        final File path = new File(PATH + File.separator + id + EXTENSION);
        try {
            fstream = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(new DataInputStream(fstream)));

            String lineRead = reader.readLine();
            // Skips the name, parent and childFamilies lines to reach "childCards:...".
            while (lineRead != null && !lineRead.split(":")[0].equals("childCards")) {
                // Skip lines until the childCards one
                lineRead = reader.readLine();
            }
            if (lineRead == null) {
                App.LOGGER.warning("childCards line not found in file " + path);
                reader.close();
                fstream.close();
                return false;
            }
            // "childCards:end" means the family has no cards, which counts as success.
            if (lineRead.split(":")[1].equals("end")) {
                App.LOGGER.fine("Family " + this + " has no child card");
                reader.close();
                fstream.close();
                return true;
            }
            Vector<Integer> cardVector = new Vector<Integer>();
            // Example: "childCards:12,15,12,end" splits into ["12","15","12","end"] and gives
            // cardVector [12,15].
            final String[] result = lineRead.split(":")[1].split(",");
            // The logged count is every entry except "end", so it includes duplicates and "null"
            // entries.
            App.LOGGER.fine("Family " + this + " has " + (result.length - 1) + " child cards");
            for (int i = 0; !"end".equals(result[i]); i++) {

                System.out.println("Family.loadCards [child card id read from file] : >" + result[i]);
                // Entries written as "null" and repeated ids are skipped.
                if (!(result[i].trim().equalsIgnoreCase("null")) && !cardVector.contains(Integer.parseInt(result[i]))) {
                    cardVector.add(Integer.parseInt(result[i]));
                }
            }
            reader.close();
            // Cards already held are replaced by those read from the file.
            childCards.clear();
            for (Integer i : cardVector) {
                Card c = null;
                try {
                    // Each id builds a new Card from disk, which also appends it to Card.cards, so
                    // a card listed in two families is loaded as two separate objects.
                    c = new Card(i);
                    addChildCard(c);
                } catch (CardAlreadyInFamilyException e) {
                    App.LOGGER.warning("Tried to load card " + c + " in family " + id + " (" + name + ") while it already contained it");
                } catch (CardNotFoundException e) {
                    App.LOGGER.severe("Card file " + i + ".card not found");
                }
            }
            reader.close();
            fstream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a read error both streams are closed and the method returns false.
        if (reader != null)
            try {
                reader.close();
            } catch (IOException ignore) {
            }
        if (fstream != null)
            try {
                fstream.close();
            } catch (IOException ignore) {
            }
        return false;
    }

    public void addChildFamily(Family f) {
        if (childFamilies.containsKey(f.getId())) {
            System.err.println("Family.addChildFamily : Adding family " + f.getName() + " to " + this.getName() + " but id already exists");
        }
        // A duplicate id is reported, and the new family replaces the old one.
        childFamilies.put(f.getId(), f);
    }

    public void addChildCard(Card c) throws CardAlreadyInFamilyException {
        if (childCards.containsKey(c.getId())) {
            throw new CardAlreadyInFamilyException();
        }
        childCards.put(c.getId(), c);
    }

    public void removeChildCard(Card c) {
        // The file is rewritten at once, so the removal is kept on disk.
        childCards.remove(c.getId());
        save();
    }

    public void save() {
        final File outputFile = new File(PATH + File.separator + getId() + EXTENSION);
        try {
            // The old file is deleted and recreated, then written in the four-line format the file
            // constructor and loadCards read, e.g. "childCards:12,15,end".
            outputFile.delete();
            outputFile.createNewFile();
            final PrintWriter writer = new PrintWriter(new FileWriter(outputFile));
            writer.println("name:" + getName());
            writer.println("parentFamily:" + (parentFamily == null ? 0 : parentFamily.getId()));
            writer.print("childFamilies:");
            for (Family f : childFamilies.values()) {
                if (f != null) {
                    writer.print(f.getId() + ",");
                }
            }
            writer.println("end");
            writer.print("childCards:");
            for (Card c : childCards.values()) {
                writer.print(c.getId() + ",");
            }
            writer.println("end");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Error while saving " + outputFile.getAbsolutePath(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Family> getChildFamilies() {
        // Returns a new list in HashMap order; changing it does not change the family.
        final List<Family> children = new ArrayList<>();
        for (Family f : childFamilies.values()) {
            children.add(f);
        }
        return children;
    }

    public List<Card> getChildCards() {
        // Also a new list, so callers must use addChildCard and removeChildCard to change the
        // family's cards.
        final List<Card> children = new ArrayList<>();
        for (Card c : this.childCards.values()) {
            children.add(c);
        }
        return children;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (this == object) return true;
        if (!(object instanceof Family)) {
            return false;
        }
        Family f = (Family) object;
        // Two families are equal when the id matches, as hashCode uses only the id.
        if (f.getId() != this.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
