package gui.components;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import model.Card;
import model.FontType;
import model.SyllableType;
import model.Word;

import org.junit.Test;

/**
 * The syllable marks that a card draws under its first word.
 */
public class CardPanelTest {

	/**
	 * Counts the dots drawn under the first word of a card without picture, one per syllable.
	 */
	private static int dotsUnder(String text, boolean... cells) {
		Card card = new Card();
		Word word = new Word(text, FontType.LOWER_CASE);
		for (int i = 0; i < cells.length; i++) {
			word.getSyllable().setAt(i, cells[i]);
		}
		word.getSyllable().setType(SyllableType.DOT);
		card.setWord1(word);
		BufferedImage image = new CardPanel(card).getRepresentation(CardPanel.DEFAULT_SIZE);
		assertEquals(BufferedImage.TYPE_INT_RGB, image.getType());
		int dots = 0;
		boolean inDot = false;
		// The dots are centred 14 px under the top of the marks, 540 px down a card of 600.
		for (int x = 5; x < image.getWidth() - 5; x++) {
			boolean dark = (image.getRGB(x, 554) & 0xff) < 128;
			dots += dark && !inDot ? 1 : 0;
			inDot = dark;
		}
		return dots;
	}

	@Test
	public void aTrueCellEndsASyllableAndTheLastEndsWithTheWord() {
		assertEquals(1, dotsUnder("chat"));
		assertEquals(2, dotsUnder("chat", false, true, false, true));
		assertEquals(4, dotsUnder("chat", true, true, true, false));
	}
}
