import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless and in this JVM, as GameMidlet joins its parts; then
 * stops the loop so that tests press keys on the real canvas and step the frames themselves.
 */
final class Game {

	static final int UP = 50;
	static final int DOWN = 56;
	static final int LEFT = 52;
	static final int RIGHT = 54;
	static final int SELECT = 53;
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;

	static GameRoomMain state;
	static GameScreen screen;

	static void start(final String... more) throws Exception {
		if (GameMidlet.instance != null) {
			return;
		}
		final String[] args = new String[more.length + 5];
		System.arraycopy(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" }, 0, args, 0, 5);
		System.arraycopy(more, 0, args, 5, more.length);
		Headless.main(args);
		while (GameMidlet.instance == null || GameMidlet.instance.screen == null) {
			Thread.sleep(20);
		}
		state = GameMidlet.instance.state;
		screen = GameMidlet.instance.screen;
		screen.running = false;
		Thread.sleep(300);
	}

	static void press(final int key) {
		state.canvas.keyPressed(key);
		screen.step();
	}

	static void frames(final int n) {
		for (int i = 0; i < n; i++) {
			screen.step();
		}
	}

	/** The canvas's 240x260 play area as painted now, one RGB value a pixel, row by row. */
	static int[] painted() {
		final Image image = Image.createImage(240, 260);
		final Graphics g = image.getGraphics();
		g.translate(-((state.canvas.getWidth() - 240) >> 1), -((state.canvas.getHeight() - 260) >> 1));
		state.canvas.paint(g);
		return pixels(image);
	}

	static int[] pixels(final Image image) {
		final int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	/** The screen shown, once the display has had time to change. */
	static Displayable current() throws Exception {
		Thread.sleep(300);
		return Display.getDisplay(state.midlet).getCurrent();
	}
}
