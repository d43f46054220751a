/*
 * Card pairs two Word objects with an image and a list of parent families, and stores them as
 * three kinds of file: a ".card" file listing family ids, a JPEG under IMAGE_PATH, and word files
 * written by Word. initializeCards scans the card folder so that the word-based constructor hands
 * out ids above every saved one. The id-only constructor rebuilds a card from disk and resolves
 * each family id through Family.getFamily, so the family tree must already be loaded. Each
 * constructor except the empty one appends the card to the static cards list. save and delete
 * write or remove all three files, and delete also detaches the card from its parent families.
 */
package model;

import exceptions.CardNotFoundException;
import exceptions.FamilyNotFoundException;

import gui.components.CardPanel;

import java.awt.image.BufferedImage;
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
import java.util.List;
import java.util.Objects;

import media.FileHandling;

import net.coobird.thumbnailator.Thumbnails;

public class Card {
    private static final String EXTENSION = ".card";
    public static final File PATH = new File(App.BASE_PATH + "/cards/cardfile/");
    public static final File IMAGE_PATH = new File(App.BASE_PATH + "/cards/img/");
    public static final String IMAGE_EXTENSION = ".jpg";
    /**
     * Next id handed out by the word-based constructor; it stays 0 until initializeCards runs.
     */
    private static int currentId;
    /**
     * Boxed so that a card built by the empty constructor can have no id, which save and
     * checkConsistency test for.
     */
    private Integer id;
    private Word word1;
    private Word word2;
    private BufferedImage image;
    private ArrayList<Family> parentFamilies;

    public static void initializeCards() {
        try {
            final List<File> cardFiles = FileHandling.getFileList(PATH, EXTENSION);
            // The scan starts at 1, so an empty folder sets currentId to 2; files 3.card and
            // 7.card set it to 8.
            int maxId = 1;
            for (File f : cardFiles) {
                try {
                    // Takes the text before ".card" as the id, e.g. "12.card" gives 12; a name
                    // such as "a.card" throws NumberFormatException and is skipped.
                    final int fId = Integer.valueOf(f.getName().substring(0, f.getName().indexOf(EXTENSION)));
                    if (fId > maxId) {
                        maxId = fId;
                    }
                } catch (NumberFormatException e) {
                    //Do nothing, just ignore garbage names (not integer only ones)
                }
            }
            currentId = maxId + 1;
            App.LOGGER.info("Card current id set at " + currentId);
        } catch (FileNotFoundException e) {
            // On a missing folder currentId keeps its earlier value.
            App.LOGGER.severe("Card folder not found");
        }
    }

    /**
     * Creates an empty card
     */
    public Card() {
        // An empty card gets no id and is not put in the cards list, so save writes nothing for
        // it.
        this.word1 = new Word();
        this.word2 = new Word();
        this.image = null;
        this.parentFamilies = new ArrayList<>();
    }

    public static ArrayList<Card> cards = new ArrayList<>();

    /**
     * Creates a new card
     *
     * @param word1          The first word
     * @param word2          The second word
     * @param image          The image
     * @param parentFamilies an array containing its parent families
     */
    public Card(Word word1, Word word2, BufferedImage image, List<Family> parentFamilies) {
        // Post-increment: the card takes the current value and the counter moves on for the next
        // card.
        this.id = currentId++;
        cards.add(this);
        this.word1 = word1;
        this.word2 = word2;
        this.image = image;
        this.parentFamilies = new ArrayList<>();
        // Copies the caller's list so that later changes to it do not reach this card.
        this.parentFamilies.addAll(parentFamilies);
    }

    /**
     * Creates a card with a specific ID
     *
     * @param cardId         Card ID to attribute
     * @param word1          The first word
     * @param word2          The second word
     * @param image          The image
     * @param parentFamilies an array containing its parent families
     */
    public Card(int cardId, Word word1, Word word2, BufferedImage image, List<Family> parentFamilies) {
        // currentId is left as it is, so choosing a free id is up to the caller.
        this.id = cardId;
        cards.add(this);
        this.word1 = word1;
        this.word2 = word2;
        this.image = image;
        this.parentFamilies = new ArrayList<>();
        this.parentFamilies.addAll(parentFamilies);
    }

    /**
     * Loads a card from its file and its words files
     *
     * @param id the card id
     * @throws CardNotFoundException if the card file, its image or a word file cannot be read
     */
    public Card(int id) throws CardNotFoundException {
        // A card that cannot be read stops loading before anything is added to the card list.
        final File path = new File(PATH + File.separator + id + EXTENSION);
        if (!path.exists()) {
            throw new CardNotFoundException();
        }
        try {
            // Open the db file
            FileInputStream fstream = new FileInputStream(path);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            // Read first file line
            if ((strLine = br.readLine()) == null || strLine.trim().equals("")) {
                br.close(); // Close the file descriptor
                throw new CardNotFoundException();
            }
            this.id = id;
            File imageFile = new File(IMAGE_PATH + File.separator + id + IMAGE_EXTENSION);
            // The image is read from "<id>.jpg" and scaled to CardPanel.IMAGE_SIZE; a read failure
            // surfaces as IOException and becomes CardNotFoundException.
            this.image = Thumbnails.of(imageFile).size(CardPanel.IMAGE_SIZE.width, CardPanel.IMAGE_SIZE.height).asBufferedImage();

            // Both words are loaded from their own files, keyed by this card id and a position.
            this.word1 = new Word(id, Word.WordPosition.FIRST);
            this.word2 = new Word(id, Word.WordPosition.SECOND);
            // The line has the form "familiesId:3,5,end": the text after the colon is "3,5,end",
            // which splits into ["3","5","end"], and the loop stops at "end".
            strLine = strLine.split(":")[1];
            String[] result = strLine.split(",");
            parentFamilies = new ArrayList<>();
            for (int i = 0; !"end".equals(result[i]); i++) {
                // Entries written as "null" are skipped rather than parsed.
                if (!result[i].equals("null")) {
                    try {
                        // An unknown family id is reported and left out; the card still loads with
                        // its other families.
                        parentFamilies.add(Family.getFamily(Integer.parseInt(result[i])));
                    } catch (FamilyNotFoundException e) {
                        System.err.println("Cannot find family " + result[i] + " while trying to add it to " + this + " parent families");
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("Card loading : null family detected");
                }
            }
            // Close the db file
            br.close();
            cards.add(this);

        } catch (FileNotFoundException e) {
            System.err.println("Card loading : File not found");
            throw new CardNotFoundException();
        } catch (IOException e) {
            System.err.println("Card loading : Error while loading a card " + id);
            throw new CardNotFoundException();
        }
    }

    /**
     * Writes the image, then both words, then the card file; an IOException at any step is logged
     * and the later steps are skipped.
     */
    public void save() {
        System.out.println("Card saving : saving card " + id + ";" + parentFamilies.size() + " parent families");
        for (Family f : parentFamilies) {
            System.out.println(f);
        }
        // A card with no id is only printed, never written.
        if (id == null) {
            return;
        }
        final File cardFile = new File(PATH + File.separator + id + EXTENSION);
        final File imageFile = new File(IMAGE_PATH + File.separator + id + IMAGE_EXTENSION);
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            // The stored image is scaled to CardPanel.IMAGE_SIZE before writing, so a reload gives
            // the same size.
            Thumbnails.of(image).size(CardPanel.IMAGE_SIZE.width, CardPanel.IMAGE_SIZE.height).toFile(imageFile);
            word1.save(id, Word.WordPosition.FIRST);
            word2.save(id, Word.WordPosition.SECOND);

            if (cardFile.exists()) {
                if (cardFile.delete()) {
                    System.out.println("Card saving : card " + cardFile + " overwrited");
                }
            }
            cardFile.createNewFile();
            final PrintWriter cardWriter = new PrintWriter(new FileWriter(cardFile));
            final ArrayList<Family> familiesToRemove = new ArrayList<>();
            // Example: families [3,5,3] collect [3,3], because 3 sits at index 0 and index 2;
            // removal then leaves [5,3], which is written as "familiesId:5,3,end".
            for (Family f : parentFamilies) {
                // Only repeated families are collected here; each removal by value drops its first
                // copy while another is left, so a family listed twice ends up listed once.
                if (parentFamilies.indexOf(f) != parentFamilies.lastIndexOf(f)) {
                    familiesToRemove.add(f);
                }
            }
            for (Family f : familiesToRemove) {
                if (parentFamilies.indexOf(f) != parentFamilies.lastIndexOf(f)) {
                    parentFamilies.remove(f);
                }
            }
            // Same "familiesId:...,end" format the loading constructor parses; null families are
            // left out.
            cardWriter.print("familiesId:");
            for (Family f : parentFamilies) {
                if (f != null) {
                    cardWriter.print(f.getId() + ",");
                }
            }
            cardWriter.println("end");
            cardWriter.close();

        } catch (IOException e) {
            App.LOGGER.severe("Error while saving card " + id);
        }
    }

    /**
     * Checks whether a card contains the right elements to be saved.
     *
     * @return true if the card is valid.
     */
    public boolean checkConsistency() {
        // The image is not checked, so a card with no image still passes.
        if (this.id == null || this.parentFamilies == null || this.word1 == null || this.word2 == null) {
            return false;
        }
        return true;
    }

    public Integer getId() {
        return this.id;
    }

    public Word getWord1() {
        return this.word1;
    }

    public void setWord1(Word word1) {
        this.word1 = word1;
    }

    public Word getWord2() {
        return this.word2;
    }

    public void setWord2(Word word2) {
        this.word2 = word2;
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage bi) {
        this.image = bi;
    }

    public List<Family> getParentFamilies() {
        return this.parentFamilies;
    }

    public void addFamily(Family f) {
        // contains relies on Family.equals, so a second family with the same id is not added.
        if (!parentFamilies.contains(f)) {
            parentFamilies.add(f);
        }
    }

    /**
     * Removes both word files, the image and the card file, and removes the card from each parent
     * family; it returns false if any file deletion fails but still attempts the rest.
     */
    public boolean delete() {
        boolean success = true;
        // The non-short-circuit | makes both deletes run even when the first one fails.
        if (!word1.delete() | !word2.delete()) {
            success = false;
            System.err.println("Card deletion : word deletion error");
        }
        // The image file is deleted only when an image is held in memory.
        if (image != null) {
            File imageFile = new File(IMAGE_PATH + File.separator + this.id + IMAGE_EXTENSION);
            boolean imageDeleted = imageFile.delete();
            success = success && imageDeleted;
            if (!imageDeleted) {
                System.err.println("Card deletion : image deletion error");
            }
        }
        File cardFile = new File(PATH + File.separator + this.id + EXTENSION);
        System.err.println("");
        for (Family f : parentFamilies) {
            if (f != null) {
                // Each parent drops the card from its child cards and rewrites its own file.
                f.removeChildCard(this);
            }
        }
        boolean cardDeleted = cardFile.delete();
        success = success && cardDeleted;
        if (!cardDeleted) {
            System.err.println("Card deletion : card file deletion error");
        }
        if (!success) {
            System.err.println("Card deletion : card deletion failed");
        }
        return success;
    }

    @Override
    public String toString() {
        // A card is displayed as the text of its first word.
        return word1.getWord();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof Card)) {
            return false;
        }
        final Card c = (Card) o;
        boolean parentFamiliesEquality = true;
        // Families are compared position by position, so the same families in another order do not
        // match; a null on either side counts as a match.
        if (c.getParentFamilies().size() == this.getParentFamilies().size()) {
            for (int i = 0; i < this.getParentFamilies().size(); i++) {
                if (this.getParentFamilies() != null && c.getParentFamilies() != null && this.getParentFamilies().get(i) != null && c.getParentFamilies().get(i) != null && !(this.getParentFamilies().get(i).equals(c.getParentFamilies().get(i)))) {
                    parentFamiliesEquality = false;
                }
            }
        } else {
            parentFamiliesEquality = false;
        }
        // BufferedImage does not override equals, so images match only when both cards hold the
        // same image object.
        if (Objects.equals(c.getId(), this.getId()) && c.getImage().equals(this.getImage()) && c.getWord1().equals(this.getWord1()) && c.getWord2().equals(this.getWord2()) && parentFamiliesEquality) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal cards must have equal ids, so hashing on the id alone agrees with equals.
        return id;
    }
}
