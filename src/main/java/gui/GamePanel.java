package gui;

import java.awt.event.MouseEvent;

/**
 * Page of the games tab, which the tab bar does not show yet: it holds what AbstractPanel builds.
 */
@SuppressWarnings("serial")
public class GamePanel extends AbstractPanel {

	public GamePanel() {
		super(BasicWindow.GAME_MAIN_COLOR);
	}

	@Override
	protected void loadImages() {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}
}
