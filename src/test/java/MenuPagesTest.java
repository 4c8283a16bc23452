/*
 * Walks the main menu's pages on the shared emulated game: the about page, the nickname box, sound
 * volume, the text and hint pages, and the exit question. Each test starts from menu screen 7 and
 * opens an entry by pressing RIGHT until the cursor rests on that entry's id, then SELECT. Tests
 * run in name order and share the player's name and stored record 1002.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPagesTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	@Before
	public void menu() {
		Game.state.canvas.showScreen(7);
	}

	/** Moves the menu to the entry and selects it. */
	private static void open(final int entry) {
		// The loop never ends if the entry id is not among menuItems.
		while (Game.state.menuItems[Game.state.menuCursor] != entry) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.SELECT);
	}

	@Test
	public void aboutPageTakesAKeyOnlyAfterItsFrames() {
		// Entry 169 opens screen 19, which ignores SELECT until ten frames have run.
		open(169);
		assertEquals(19, Game.state.screenId);
		Game.press(Game.SELECT);
		assertEquals(19, Game.state.screenId);
		Game.frames(10);
		Game.press(Game.SELECT);
		assertEquals(7, Game.state.screenId);
	}

	@Test
	public void nicknameIsKeptOnlyWhenShortEnough() throws Exception {
		open(168);
		assertSame(Game.state.nickBox, Game.current());
		// Five CJK characters are rejected and the box stays shown. isShortText accepts four CJK
		// characters but not nine ASCII letters.
		Game.state.nickBox.setString("\u4e2d\u6587\u4e2d\u6587\u4e2d");
		Game.screen.commandAction(Game.state.okCommand, Game.state.nickBox);
		assertSame(Game.state.nickBox, Game.current());
		assertFalse("\u4e2d\u6587\u4e2d\u6587\u4e2d".equals(Game.state.player.name));
		Game.state.nickBox.setString("Bob");
		Game.screen.commandAction(Game.state.okCommand, Game.state.nickBox);
		assertEquals("Bob", Game.state.player.name);
		// The accepted name is stored as field 3 of record 1002.
		assertEquals("Bob", Storage.readFields("1002", new int[] { 3 })[0]);
		open(168);
		Game.state.nickBox.setString("Zed");
		// backCommand drops the typed text, keeps the old name and shows the canvas again.
		Game.screen.commandAction(Game.state.backCommand, Game.state.nickBox);
		assertEquals("Bob", Game.state.player.name);
		assertSame(Game.state.canvas, Game.current());
		assertTrue(GameRoomMain.isShortText("\u4e2d\u6587\u4e2d\u6587"));
		assertFalse(GameRoomMain.isShortText("abcdefghi"));
	}

	@Test
	public void soundVolumeStaysWithinZeroToFiveAndIsStored() throws Exception {
		open(3);
		assertEquals(11, Game.state.screenId);
		// Volume is expected at 5 after RIGHT and at 3 after two LEFTs, stored as 3|0 in field 1.
		// Five more LEFTs stop at 0.
		Game.press(Game.RIGHT);
		assertEquals(5, Game.state.volume);
		Game.press(Game.LEFT);
		Game.press(Game.LEFT);
		assertEquals(3, Game.state.volume);
		assertEquals("3|0", Storage.readFields("1002", new int[] { 1 })[0]);
		for (int i = 0; i < 5; i++) {
			Game.press(Game.LEFT);
		}
		assertEquals(0, Game.state.volume);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(7, Game.state.screenId);
	}

	@Test
	public void textPagesScrollOneLineBetweenTheirBounds() {
		open(1);
		assertEquals(12, Game.state.screenId);
		// Page 12 shows texts[69] wrapped to 217 pixels in the small font.
		assertArrayEquals(Storage.wrapText(GameRoomMain.smallFont, Game.state.texts[69], 217), Game.state.lines);
		Game.press(Game.SOFT_RIGHT);
		open(2);
		assertEquals(10, Game.state.screenId);
		assertTrue(Game.state.hintCount > 1);
		Game.press(Game.UP);
		assertEquals(0, Game.state.menuSelection);
		Game.press(Game.DOWN);
		assertEquals(1, Game.state.menuSelection);
		// From 1, hintCount + 2 DOWN presses stop at the last hint, hintCount - 1.
		for (int i = 0; i < Game.state.hintCount + 2; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(Game.state.hintCount - 1, Game.state.menuSelection);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(7, Game.state.screenId);
	}

	@Test
	public void theExitQuestionGoesBackOrEndsTheMidlet() {
		open(6);
		assertEquals(33, Game.state.screenId);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(7, Game.state.screenId);
		open(6);
		// running is set true first so that the exit answer turning it false can be seen.
		Game.screen.running = true;
		Game.press(Game.SOFT_LEFT);
		assertFalse(Game.screen.running);
	}
}
