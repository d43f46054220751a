package model;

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

public class Syllable {

	/* Static members */
	private static final String EXTENSION = ".slb";
	/**
	 * Cards are stored as "<id>_a.slb" or "<id>_b.slb" under this folder, matching the word files.
	 */
	public static final File PATH = new File(App.BASE_PATH+File.separator+"cards/syllable/");

	/* Properties */
	private int cellNumber;
	/**
	 * Length equals cellNumber after any constructor runs; one flag per character of the word.
	 */
	private boolean[] cells;
	private SyllableType type;
	private File path;

	/* Constructeurs */

	// Default constructor
	public Syllable() {
		cells = new boolean[0];
		type = SyllableType.BRACE;
	}
	
	// Constructor by String, which means create a new empty syllable
	public Syllable(String w) {
		this();
		// The cell count is the length of the string given, not of the transformed word.
		cellNumber = w.length();
		cells = new boolean[cellNumber];
	}

	/*
	 * Constructor by file
	 * 
	 * idCard - the card to load wp - Word.WordPosition, does this syllable
	 * belong to the first or the second word?
	 */
	public Syllable(int idCard, Word.WordPosition wp) {
		String pos = wp == Word.WordPosition.FIRST ? "a" : "b";
		path = new File(PATH + File.separator + idCard + "_" + pos + EXTENSION);
		try {
			FileInputStream fstream = new FileInputStream(path);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine = br.readLine();
			// Expects the lines "cellNumber:n", "cells:true,false,..." and "type:NAME" in that
			// order, as save writes them.
			cellNumber = Integer.parseInt(strLine.split(":")[1]);
			strLine = br.readLine();
			// The limit keeps the empty list of a word with no cell, e.g. "cells:".
			strLine = strLine.split(":", -1)[1];
			String[] result = strLine.split(",");
			cells = new boolean[cellNumber];
			// Reading n values from the trailing comma list works because split drops the empty
			// last entry, e.g. "true,false," gives two values.
			for (int i = 0; i < cellNumber; i++) {
				cells[i] = Boolean.valueOf(result[i]);
			}
			strLine = br.readLine();
			type = SyllableType.stringToSylType(strLine.split(":")[1]);
			br.close();
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, "File " + path.getAbsolutePath()
					+ " not found.", "File not found", JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error while loading " + path.getAbsolutePath(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/* Another methods */
	
	/*
	 * Saves the syllable, does not save the word of which this syllable is part of
	 * 
	 * id the id of the card wp the position of the owner word
	 */
	public void save(int id, Word.WordPosition wp) {
		String pos = wp == Word.WordPosition.FIRST ? "a" : "b";
		path = new File(PATH + File.separator + id + "_" + pos + EXTENSION);
		try {
			// The file is recreated, so any earlier content is fully replaced.
			if (path.exists()) {
				path.delete();
			}
			path.createNewFile();
			PrintWriter sylWriter = new PrintWriter(new FileWriter(path));
			sylWriter.println("cellNumber:" + cellNumber);
			sylWriter.print("cells:");
			for (int i = 0; i < cellNumber; i++) {
				sylWriter.print(cells[i] + ",");
			}
			sylWriter.println();
			sylWriter.println("type:" + type);
			sylWriter.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error while saving " + path.getAbsolutePath(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/* Getters and setters */

	public boolean delete() {
		// A syllable never loaded nor saved has no file, so there is nothing to delete.
		return path == null || path.delete();
	}
	
	/*
	 * Get the value of the cell at the specified index
	 */
	public boolean getAt(int index) {
		if (index >= 0 && index < cells.length) {
			return cells[index];
		}
		throw new IllegalArgumentException("Index out of bounds (" + index + ")");
	}

	/*
	 * Inverse the value of the cell at the specified index
	 */
	public void toggle(int index) {
		if (index < 0 || index >= cells.length) {
			throw new ArrayIndexOutOfBoundsException(index);
		} else
			cells[index] = !cells[index];
	}

	public void setAt(int index, boolean value) {
		if (index < 0 || index >= cells.length) {
			throw new ArrayIndexOutOfBoundsException(index);
		} else
			cells[index] = value;
	}

	public int getLength() {
		return cellNumber;
	}

	/**
	 * Returns the live array, so changes by the caller alter this syllable.
	 */
	public boolean[] getCells() {
		return cells;
	}

	public SyllableType getType() {
		return type;
	}

	public void setType(SyllableType type) {
		this.type = type;
	}

}
