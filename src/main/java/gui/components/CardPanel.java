package gui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import model.Card;
import model.Syllable;
import model.SyllableType;
import model.Word;

/**
 * Draws a card from top to bottom: its picture, its second word, its first word and, under the
 * first word, the marks of its syllables. As a panel it shows the card at its own size.
 */
@SuppressWarnings("serial")
public class CardPanel extends JPanel {
	/**
	 * Size of an exported card; the card is laid out at this size and scaled to any other.
	 */
	public static final Dimension DEFAULT_SIZE = new Dimension(400, 600);
	/**
	 * Size of a card in the library grid, the size of the grid's filler cells.
	 */
	public static final Dimension LIBRARY_SIZE = new Dimension(120, 180);
	/**
	 * Picture area of a card drawn at DEFAULT_SIZE.
	 */
	public static final Dimension IMAGE_SIZE = new Dimension(360, 360);

	private static final int MARGIN = 20;
	private static final float WORD_SIZE = 56f;
	private static final int WORD2_BASELINE = 455;
	private static final int WORD1_BASELINE = 530;
	private static final int MARK_TOP = 540;

	private final Card card;

	public CardPanel(Card c) {
		this.card = c;
	}

	/**
	 * Draws the card into an RGB image of exactly the given size.
	 */
	public BufferedImage getRepresentation(Dimension size) {
		BufferedImage representation = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = representation.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size.width, size.height);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, size.width - 1, size.height - 1);
		// The card is laid out at DEFAULT_SIZE, scaled to fit the size and centred in it.
		double scale = Math.min((double) size.width / DEFAULT_SIZE.width, (double) size.height / DEFAULT_SIZE.height);
		g.translate((size.width - DEFAULT_SIZE.width * scale) / 2, (size.height - DEFAULT_SIZE.height * scale) / 2);
		g.scale(scale, scale);

		if (card.getImage() != null) {
			// The picture is fitted into the picture area and centred in it.
			double ratio = Math.min((double) IMAGE_SIZE.width / card.getImage().getWidth(), (double) IMAGE_SIZE.height / card.getImage().getHeight());
			int width = (int) (card.getImage().getWidth() * ratio);
			int height = (int) (card.getImage().getHeight() * ratio);
			g.drawImage(card.getImage(), MARGIN + (IMAGE_SIZE.width - width) / 2, MARGIN + (IMAGE_SIZE.height - height) / 2, width, height, null);
		}
		drawWord(g, card.getWord2(), WORD2_BASELINE, false);
		drawWord(g, card.getWord1(), WORD1_BASELINE, true);
		g.dispose();
		return representation;
	}

	/**
	 * @return a panel showing the card at the given size, whose id is the card's id
	 */
	public ImagePanel getPanelRepresentation(Dimension size) {
		ImagePanel panel = new ImagePanel(getRepresentation(size));
		panel.setId(card.getId());
		return panel;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getWidth() > 0 && getHeight() > 0) {
			g.drawImage(getRepresentation(getSize()), 0, 0, null);
		}
	}

	/**
	 * Writes the word centred on the baseline in its lettering, smaller when it is wider than the
	 * card, with the marks of its syllables under it if asked.
	 */
	private void drawWord(Graphics2D g, Word w, int baseline, boolean withSyllables) {
		String text = w.getFontType().transform(w.getWord());
		if (text.isEmpty()) {
			return;
		}
		Font font = w.getFontType().getFont().deriveFont(WORD_SIZE);
		int textWidth = g.getFontMetrics(font).stringWidth(text);
		int maxWidth = DEFAULT_SIZE.width - 2 * MARGIN;
		if (textWidth > maxWidth) {
			font = font.deriveFont(WORD_SIZE * maxWidth / textWidth);
		}
		FontMetrics metrics = g.getFontMetrics(font);
		int x = (DEFAULT_SIZE.width - metrics.stringWidth(text)) / 2;
		g.setFont(font);
		g.setColor(Color.BLACK);
		g.drawString(text, x, baseline);
		if (withSyllables && w.getSyllable() != null && w.getSyllable().getType() != null) {
			drawSyllables(g, w.getSyllable(), text, metrics, x);
		}
	}

	/**
	 * A true cell ends a syllable after its character; the last syllable ends with the word.
	 */
	private void drawSyllables(Graphics2D g, Syllable syllable, String text, FontMetrics metrics, int x) {
		boolean[] cells = syllable.getCells();
		g.setStroke(new BasicStroke(3f));
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (i == text.length() - 1 || (i < cells.length && cells[i])) {
				int x1 = x + metrics.stringWidth(text.substring(0, start)) + 3;
				int x2 = x + metrics.stringWidth(text.substring(0, i + 1)) - 3;
				drawMark(g, syllable.getType(), x1, x2);
				start = i + 1;
			}
		}
	}

	/**
	 * Draws the mark of one syllable spanning x1 to x2: a dot under its middle, an arc, both, or a
	 * bracket.
	 */
	private void drawMark(Graphics2D g, SyllableType type, int x1, int x2) {
		if (type == SyllableType.DOT || type == SyllableType.DOT_AND_CURVE) {
			g.fillOval((x1 + x2) / 2 - 6, MARK_TOP + 8, 12, 12);
		}
		if (type == SyllableType.CURVE || type == SyllableType.DOT_AND_CURVE) {
			g.drawArc(x1, MARK_TOP, x2 - x1, 40, 180, 180);
		}
		if (type == SyllableType.BRACE) {
			g.drawPolyline(new int[] { x1, x1, x2, x2 }, new int[] { MARK_TOP + 10, MARK_TOP + 26, MARK_TOP + 26, MARK_TOP + 10 }, 4);
		}
	}
}
