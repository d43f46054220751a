/*
 * Pairs each of three lettering styles with a case rule and a TrueType font read from
 * resources/font, and getLabel combines the two into a Swing label. The constant names are also
 * the text that stringToFontType reads back, for example from the fontType line of a word file.
 */
package model;

import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;

public enum FontType{

	LOWER_CASE(0),
	UPPER_CASE(1),
	CURSIVE(2);
	
	private int id;
	
	private FontType(int id){
		this.id = id;
	}
	
	public int getTypeId(){
		return this.id;
	}
	
	/**
	 * Matches the constant name without regard to case, so "cursive" gives CURSIVE; any other text
	 * gives null.
	 */
	public static FontType stringToFontType(String str){
		if (str.equalsIgnoreCase(LOWER_CASE.toString()))
			return LOWER_CASE;
		else if (str.equalsIgnoreCase(UPPER_CASE.toString()))
			return UPPER_CASE;
		else if (str.equalsIgnoreCase(CURSIVE.toString()))
			return CURSIVE;
		return null;
	}
	
	public Font getFont(){
		// The font file is read again on every call; any failure is logged and replaced by a
		// logical font at the same size, 38.
		switch (this) {
		case LOWER_CASE:
			try {
				Font f = Font.createFont(Font.TRUETYPE_FONT, new File("resources/font/MAIAN.TTF"));
				return f.deriveFont(Font.BOLD, 38f);
			} catch (Exception e) {
				System.err.println("Error while loading font "+this);
				return new Font("monospaced", Font.PLAIN, 38);
			}
		case UPPER_CASE:
			try {
				Font f = Font.createFont(Font.TRUETYPE_FONT, new File("resources/font/Instruction.ttf"));
				return f.deriveFont(Font.BOLD, 38f);
			} catch (Exception e) {
				System.err.println("Error while loading font "+this);
				return new Font("monospaced", Font.PLAIN, 38);
			}
		case CURSIVE:
			try {
				Font f = Font.createFont(Font.TRUETYPE_FONT, new File("resources/font/cursivestandart.ttf"));
				return f.deriveFont(Font.PLAIN, 38f);
			} catch (Exception e) {
				System.err.println("Error while loading font "+this);
				return new Font("serif", Font.PLAIN, 38);
			}
		default:
			return null;
		}
	}
	
	public JLabel getLabel(String s, float size){
		JLabel label = new JLabel(transform(s));
		// deriveFont(float) changes only the size, so the style chosen in getFont, such as bold,
		// is kept.
		label.setFont(getFont().deriveFont(size));
		return label;
	}
	
	public String transform(String s){
		if (s==null) s = "";
		switch(this){
			case LOWER_CASE:
				return s.toLowerCase();
			case UPPER_CASE:
				return s.toUpperCase();
			case CURSIVE:
				// Capitalises only the first letter, so "hELLO" becomes "Hello"; a text of one
				// character or none falls through and is returned unchanged.
				if (s.length()>1)
					return s.substring(0, 1).toUpperCase().concat(s.substring(1).toLowerCase());
			default:
				break;
			
		}
		return s;
	}
	
}
