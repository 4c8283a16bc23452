/*
 * Drives the game from a single start shared by every test here, through its first screens and
 * menu. It also checks the record store helpers: field-by-field reads and writes,
 * literal-separator splitting and text wrapping. Game.start runs once for the class, so the menu
 * test shows screen 7 itself rather than relying on test order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	@Test
	public void startsAtTheLogoThenTitleThenMenuWithEveryFileRead() {
		// Right after start, before any frame has run, the screen id is 5 and all 32 names, 8
		// dialogs and the sound are already loaded.
		assertEquals(5, Game.state.screenId);
		assertEquals(32, GameState.mjNames.length);
		assertEquals(8, Game.state.dialogs.length);
		assertTrue(Game.state.sound != null);
		// Twenty-one frames with no input move screen 5 on to screen 31, and SELECT there opens
		// the menu on screen 7.
		Game.frames(21);
		assertEquals(31, Game.state.screenId);
		Game.press(Game.SELECT);
		assertEquals(7, Game.state.screenId);
		assertEquals("New Game", Game.state.menuTexts[0]);
	}

	@Test
	public void menuMovesThroughEightEntriesAndWraps() {
		Game.state.canvas.showScreen(7);
		final int[] seen = new int[8];
		// Each RIGHT press moves the cursor one entry. After eight presses it has wrapped back to
		// 0, and LEFT from 0 wraps to the last entry, item 6.
		for (int i = 0; i < 8; i++) {
			seen[i] = Game.state.menuItems[Game.state.menuCursor];
			Game.press(Game.RIGHT);
		}
		assertArrayEquals(new int[] { 0, 2, 1, 3, 4, 168, 169, 6 }, seen);
		assertEquals(0, Game.state.menuCursor);
		Game.press(Game.LEFT);
		assertEquals(6, Game.state.menuItems[Game.state.menuCursor]);
	}

	@Test
	public void firstStartCreatesRecordsThatTheNextStartReadsBack() throws Exception {
		// The first start wrote record 1002 with "5\|0" in field 1. Rewriting fields 1 and 3 to
		// "3\|0" and "Ann" makes a fresh load read volume 3 and player name Ann.
		assertArrayEquals(new String[] { "5|0", new ProfileStore().serialize(), "Player" }, Storage.readFields("1002", new int[] { 1, 2, 3 }));
		Storage.writeFields("1002", new String[] { "3|0", "Ann" }, new int[] { 1, 3 });
		final GameRoomMain again = new GameRoomMain();
		again.loadResources();
		assertEquals(3, again.volume);
		assertEquals("Ann", again.player.name);
	}

	@Test
	public void storageKeepsRecordFieldsAndSplitsOnPlainSeparators() throws Exception {
		Storage.create("t");
		Storage.write("t", new String[] { "a", "b", "c" });
		Storage.writeFields("t", new String[] { "B" }, new int[] { 2 });
		// Fields are numbered from 1 and returned in the order asked, so 3, 2, 1 gives c, B, a
		// once field 2 has been replaced.
		assertArrayEquals(new String[] { "c", "B", "a" }, Storage.readFields("t", new int[] { 3, 2, 1 }));
		// An empty piece between two separators is kept, and '.' is not treated as a pattern.
		assertArrayEquals(new String[] { "a", "", "b.c" }, Storage.split("a||b.c", "|"));
		// The separator here is the two characters backslash and n, matched literally.
		assertArrayEquals(new String[] { "x", "y" }, Storage.split("x\\ny", "\\n"));
	}

	@Test
	public void wrapTextBreaksAtBackslashNAndAtThePixelWidth() {
		final javax.microedition.lcdui.Font font = GameRoomMain.smallFont;
		// The width fits "two three" exactly. The literal backslash-n gives "one", and "four" no
		// longer fits after "two three", so it starts a third line.
		final String[] lines = Storage.wrapText(font, "one\\ntwo three four", font.stringWidth("two three"));
		assertArrayEquals(new String[] { "one", "two three", "four" }, lines);
	}
}
