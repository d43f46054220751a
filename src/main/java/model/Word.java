/*
 * Holds one word of a card with its color, font type and syllable cells, and writes or reads them
 * as three "key:value" lines in a file named from the card id and position, such as 5_a.wrd. Only
 * the first word of a card also saves and loads a Syllable file, so a second word read from disk
 * has no syllables.
 */
package model;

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

import javax.swing.JOptionPane;

public class Word {

	/* Static members */
	private static final String EXTENSION = ".wrd";
	public static final File PATH = new File(App.BASE_PATH+File.separator+"cards/word/");

	/* Additional types */
	public enum WordPosition {
		FIRST, SECOND
	}

	private String word;
	private Color color;
	private FontType fontType;
	private File path;
	private Syllable syllables;

	/* Constructors */

	// Default constructor, create empty word
	public Word() {
		word = "";
		color = Color.BLACK;
		fontType = FontType.UPPER_CASE;
		syllables = new Syllable();
	}

	// Create a new word by string
	public Word(String word, FontType type) {
		this();
		// The stored text is already transformed, while the Syllable is built from the raw
		// argument and gets one cell per character.
		this.word = type.transform(word);
		syllables = new Syllable(word);
		fontType = type;
	}

	// Load the word by file
	public Word(int idCard, WordPosition wp) throws FileNotFoundException {
		// FIRST maps to "a" and SECOND to "b", the same suffixes Syllable uses, so both files of
		// card 5's first word start with 5_a.
		String pos = wp == WordPosition.FIRST ? "a" : "b";
		path = new File(PATH + File.separator + idCard + "_" + pos + EXTENSION);
		try {
			FileInputStream fstream = new FileInputStream(path);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine = br.readLine();
			// The limit of 2 keeps colons inside the word, so "word:a:b" gives "a:b". A bare
			// "word:" splits into one piece and leaves word null, because this constructor does
			// not call this().
			if (strLine.split(":").length > 1)
				word = strLine.split(":", 2)[1];
			strLine = br.readLine();
			// Reads back the signed ARGB int written by save, and true keeps its alpha byte.
			color = new Color(Integer.parseInt(strLine.split(":")[1]), true);
			strLine = br.readLine();
			fontType = FontType.stringToFontType(strLine.split(":")[1]);
			br.close();
			// For the second word syllables stays null, and delete then removes only the word
			// file.
			if (wp == WordPosition.FIRST)
				syllables = new Syllable(idCard, wp);
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, "File " + path.getAbsolutePath()
					+ " not found.", "File not found", JOptionPane.ERROR_MESSAGE);
			// Rethrown after the dialog so the caller learns the card is missing, while other IO
			// errors are only reported and leave the fields read so far.
			throw e;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error while loading " + path.getAbsolutePath(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/* Getters and setters */

	public String getWord() {
		return word;
	}

	/* Another methods */

	/* The saving method */
	public void save(int idCard, WordPosition wp) {
		String pos = wp == Word.WordPosition.FIRST ? "a" : "b";
		path = new File(PATH + File.separator + idCard + "_" + pos + EXTENSION);
		try {
			if (path.exists()) {
				path.delete();
			}
			path.createNewFile();
			PrintWriter wordWriter = new PrintWriter(new FileWriter(path));
			wordWriter.println("word:" + word);
			wordWriter.println("color:" + color.getRGB());
			wordWriter.println("fontType:" + fontType);
			wordWriter.close();
			// Runs only after the word file is closed, so an IO error on the word file means no
			// syllable file is written.
			if (wp == WordPosition.FIRST)
				syllables.save(idCard, wp);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error while saving " + path.getAbsolutePath(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public Syllable getSyllable() {
		return syllables;
	}

	public void setSyllable(Syllable s) {
		syllables = s;
	}

	@Override
	public String toString() {
		return word;
	}

	public FontType getFontType() {
		return fontType;
	}

	public void setFontType(FontType fontType) {
		this.fontType = fontType;
	}

	/**
	 * For the first word both files must be removed; the syllable file is removed even if the word
	 * file could not be deleted.
	 */
	public boolean delete() {
		if (syllables != null) {
			if (path.delete() & syllables.delete()) {
				return true;
			}
			return false;
		} else {
			return path.delete();
		}

	}
}
