/*
 * Lists the four marks a syllable can carry, each with a numeric id. stringToSylType matches a
 * name read from a syllable file, such as "dot_and_curve", without regard to case and returns null
 * when nothing matches.
 */
package model;

public enum SyllableType{

	DOT(0),
	CURVE(1),
	DOT_AND_CURVE(2),
	BRACE(3);
	
	private int id;
	
	private SyllableType(int id){
		this.id = id;
	}
	
	public int getTypeId(){
		return this.id;
	}
	
	public static SyllableType stringToSylType(String str){
		if (str.equalsIgnoreCase(DOT.toString()))
			return DOT;
		else if (str.equalsIgnoreCase(CURVE.toString()))
			return CURVE;
		else if (str.equalsIgnoreCase(DOT_AND_CURVE.toString()))
			return DOT_AND_CURVE;
		else if (str.equalsIgnoreCase(BRACE.toString()))
			return BRACE;
		return null;
	}
	
}
