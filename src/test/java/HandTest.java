/*
 * Runs single hands of GameState, both directly and through the running canvas. The tests check
 * seeded dealing, flower replacement, discarding, claim priority, win detection, computer play, a
 * drawn hand and the pause screens. All tests share the one emulated game from Game.start, and
 * several replace Game.state.gameState, so each test builds the state it reads. The helpers build
 * hands from face numbers, where each tile id is face * 4 plus its copy number.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HandTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	/** A hand dealt from the seed with dealer 0. */
	static GameState dealt(final int seed) {
		// The seed is set before each deal because the same seed is expected to give the same
		// hands.
		GameState.seed = seed;
		final GameState g = new GameState();
		// init(0, 0) makes seat 0 the dealer, which is why seat 0 later holds 14 tiles and the
		// others 13.
		g.init(0, 0);
		g.deal(Game.state);
		return g;
	}

	/** A concealed hand of the faces, copies taken in order. */
	static Hero hero(final int seat, final int[] faces) {
		final Hero hero = new Hero(seat);
		// used counts the copies taken so far for each face, so repeated faces get distinct ids:
		// faces {5, 5} give tiles 20 and 21. A fifth use of face 5 would give 24, which is copy 0
		// of face 6.
		final int[] used = new int[34];
		for (int i = 0; i < faces.length; i++) {
			hero.add(faces[i] * 4 + used[faces[i]]++);
		}
		return hero;
	}

	/**
	 * Thirteen distinct faces, each used once, for seats that are not meant to claim or win.
	 */
	static final int[] NOTHING = { 0, 4, 8, 12, 16, 20, 24, 27, 28, 29, 30, 31, 32 };

	/** A hand with seat 1 having discarded the tile; the others hold nothing useful. */
	static GameState discarded(final int from, final int tile, final Hero player, final Hero other) {
		// Seed 1 only fixes the wall, since every hand is replaced below.
		final GameState g = dealt(1);
		for (int i = 0; i < 4; i++) {
			g.heroes[i] = hero(i, NOTHING);
		}
		g.heroes[0] = player;
		if (other != null) {
			g.heroes[other.owner] = other;
		}
		g.kind = -1;
		g.update();
		// The tile is added to seat from's hand before that seat discards it.
		g.heroes[from].add(tile);
		g.discard(from, tile);
		// delay is cleared before the second update, as other tests here also do, so the update
		// acts on the discard.
		g.delay = 0;
		g.update();
		return g;
	}

	@Test
	public void characterSelectSeatsThreeCharactersAndStartsAt1000() {
		// SOFT_RIGHT from screen 16 is expected to reach menu 7, and entry 0 leads back to 16. The
		// five presses that follow end on play screen 1, with Lin at seat 2, Lee at seat 3 and
		// 1000 points each.
		Game.state.canvas.showScreen(16);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(7, Game.state.screenId);
		Game.state.menuCursor = 0;
		Game.press(Game.SELECT);
		assertEquals(16, Game.state.screenId);
		Game.press(Game.RIGHT);
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(1, Game.state.screenId);
		assertEquals(Game.state.player.name, Game.state.getRoomName(0));
		assertEquals("Lin", Game.state.getRoomName(2));
		assertEquals("Lee", Game.state.getRoomName(3));
		assertArrayEquals(new int[] { 1000, 1000, 1000, 1000 }, Game.state.points);
		assertEquals(14, Game.state.gameState.heroes[0].count);
	}

	@Test
	public void theDealFollowsTheSeedAndSetsFlowersAside() {
		// Two deals from one seed must give equal hands, with 14 tiles for dealer seat 0, 13 for
		// the others, and every id below 136.
		final GameState a = dealt(11223344);
		final GameState b = dealt(11223344);
		int tiles = 0;
		for (int i = 0; i < 4; i++) {
			assertArrayEquals(a.heroes[i].faceDown, b.heroes[i].faceDown);
			assertEquals(i == 0 ? 14 : 13, a.heroes[i].count);
			for (int k = 0; k < a.heroes[i].count; k++) {
				assertTrue(a.heroes[i].faceDown[k] < 136);
			}
			// Each seat's count plus extraCount adds up to tilesTaken, so tiles set aside are
			// counted as taken from the wall.
			tiles += a.heroes[i].count + a.heroes[i].extraCount;
		}
		assertEquals(a.tilesTaken, tiles);
		// The first update enters phase 1 at step 0, and the next one moves to step 1.
		a.update();
		assertEquals(1, a.phase);
		assertEquals(0, a.step);
		a.update();
		assertEquals(1, a.step);
	}

	@Test
	public void aFlowerDrawnIsSetAsideAndReplaced() {
		final GameState g = dealt(5);
		g.kind = -1;
		g.update();
		g.discard(0, g.heroes[0].faceDown[0]);
		g.delay = 0;
		g.heroes[1] = hero(1, NOTHING);
		g.heroes[0] = hero(0, NOTHING);
		// Seat 1 draws next: 137 goes to its extra cards, and 100, the following wall entry,
		// replaces it, leaving 14 tiles.
		g.wall[g.tilesTaken] = 137;
		g.wall[g.tilesTaken + 1] = 100;
		g.update();
		g.update();
		assertEquals(1, g.heroes[1].extraCount);
		assertEquals(137, g.heroes[1].extraCards[0]);
		assertEquals(14, g.heroes[1].count);
	}

	@Test
	public void thePlayerMovesTheCursorAndDiscards() {
		Game.state.gameState = dealt(77);
		Game.state.gameState.kind = -1;
		// drawnIndex is the cursor over the hand; RIGHT moves it from 0 to 1, and SELECT discards
		// the tile at order[1].
		Game.state.gameState.drawnIndex = 0;
		Game.state.canvas.resumeGame();
		final Hero own = Game.state.gameState.heroes[0];
		Game.press(Game.RIGHT);
		assertEquals(1, Game.state.gameState.drawnIndex);
		final int tile = own.faceDown[own.order[1]];
		Game.press(Game.SELECT);
		assertEquals(13, own.count);
		// A discard is stored as its tile id plus 200.
		assertEquals(tile + 200, Game.state.gameState.discards[0]);
	}

	@Test
	public void claimsRankWinOverPongAndChowOnlyFromThePreviousSeat() {
		final int[] pair = { 5, 5, 9, 13, 17, 21, 25, 28, 29, 30, 31, 32, 33 };
		// Seat 1 discards tile 20, copy 0 of face 5, and seat 0 holds a face-5 pair. The test
		// expects kind -2 with a first item of kind 3, and select makes one meld slot with
		// actionType 1.
		GameState g = discarded(1, 20, hero(0, pair), null);
		assertEquals(-2, g.kind);
		assertEquals(3, ((Storage) g.items.elementAt(0)).kind);
		g.select();
		assertEquals(1, g.heroes[0].slots.size());
		assertEquals(0, g.facing);
		assertEquals(1, g.actionType);

		// With seat 2's hand, the same discard completes its face-5 pair. Seat 0 is then not
		// prompted; instead seat 2 acts on seat 1's tile, with target 1 and actionKind 1.
		final int[] waiting = { 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 5 };
		g = discarded(1, 20, hero(0, pair), hero(2, waiting));
		assertFalse(g.kind == -2);
		assertEquals(2, g.activePlayer);
		assertEquals(1, g.target);
		assertEquals(1, g.actionKind);

		final int[] run = { 1, 2, 9, 13, 17, 21, 25, 28, 29, 30, 31, 32, 33 };
		// Seat 3's face-0 discard fits seat 0's faces 1 and 2 and is offered as item kind 2; pass
		// then gives seat 0 the turn at stage 0. The same tile from seat 1 brings no offer.
		g = discarded(3, 0, hero(0, run), null);
		assertEquals(-2, g.kind);
		assertEquals(2, ((Storage) g.items.elementAt(0)).kind);
		g.pass();
		g.update();
		assertEquals(0, g.facing);
		assertEquals(0, g.stage);
		g = discarded(1, 0, hero(0, run), null);
		assertFalse(g.kind == -2);
	}

	@Test
	public void winsAreFoundOnlyOnWholeHands() {
		// Each hand is the 13 faces plus the tile given. Face 33 completes a pair in the first two
		// hands, and face 0 completes the third. Face 32 leaves the first hand without a pair, and
		// in the last hand it makes a third 32 while face 33 is missing.
		assertTrue(GameState.canWin(hero(0, new int[] { 0, 0, 0, 1, 2, 3, 10, 11, 12, 27, 27, 27, 33 }), 33 * 4 + 1));
		assertTrue(GameState.canWin(hero(0, new int[] { 0, 0, 4, 4, 9, 9, 13, 13, 22, 22, 27, 27, 33 }), 33 * 4 + 1));
		assertTrue(GameState.canWin(hero(0, new int[] { 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33 }), 0));
		assertFalse(GameState.canWin(hero(0, new int[] { 0, 0, 0, 1, 2, 3, 10, 11, 12, 27, 27, 27, 33 }), 32 * 4));
		assertFalse(GameState.canWin(hero(0, new int[] { 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 32 }), 32 * 4 + 2));
	}

	@Test
	public void computerPlayersWinWhenTheyCanAndDiscardTheLoneTile() {
		// Seat 0 discards 4 * 13, copy 0 of face 13. Seat 1 then draws wall tile 21, face 5,
		// completing its pair; a self-drawn win shows as actionKind 2 with target -1.
		GameState g = discarded(0, 4 * 13, hero(0, NOTHING), null);
		g.heroes[1] = hero(1, new int[] { 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 5 });
		g.wall[g.tilesTaken] = 21;
		g.update();
		g.update();
		assertEquals(1, g.activePlayer);
		assertEquals(2, g.actionKind);
		assertEquals(-1, g.target);
		g = discarded(0, 4 * 13, hero(0, NOTHING), null);
		// Seat 1 draws face 33, which matches no tile in its hand, and the test expects it as seat
		// 1's last discard.
		g.heroes[1] = hero(1, new int[] { 0, 1, 2, 9, 10, 11, 18, 19, 20, 21, 22, 23, 24 });
		g.wall[g.tilesTaken] = 33 * 4;
		g.update();
		g.delay = 0;
		g.update();
		assertEquals(33 * 4 + 200, g.discards[g.discardCount - 1]);
	}

	/** A hand in play whose next draw finds the wall empty. */
	static GameState wallOut(final GameState g) {
		// tilesTaken 144 means wall entries 0 to 143 are all taken, and stage, kind and delay are
		// reset so that the next step tries a draw.
		g.update();
		g.tilesTaken = 144;
		g.stage = 0;
		g.kind = -1;
		g.delay = 0;
		return g;
	}

	@Test
	public void aWallRunOutEndsTheHandDrawnAndTheDealerPassesOn() {
		final GameState g = dealt(9);
		// The hand is redealt with seat 3 as dealer. After it ends drawn, the next deal is
		// expected to show prevailing wind 1 and player wind 0.
		g.init(3, 0);
		g.deal(Game.state);
		wallOut(g);
		Game.state.gameState = g;
		Game.state.canvas.resumeGame();
		Game.frames(1);
		// One frame ends the hand with no winner: activePlayer -1, actionKind 0, screen 17.
		assertEquals(-1, g.activePlayer);
		assertEquals(0, g.actionKind);
		assertEquals(17, Game.state.screenId);
		g.deal(Game.state);
		assertEquals(1, g.prevailingWind);
		assertEquals(0, g.playerWind);
	}

	@Test
	public void pauseResumesQuitsOrShowsTheScores() {
		Game.state.gameState = dealt(3);
		Game.state.canvas.resumeGame();
		Game.press(Game.SOFT_LEFT);
		assertEquals(18, Game.state.screenId);
		// Each seat's row, 57 px high, shows that seat's flowers, whoever sits there.
		Game.state.seatCharacters = new int[] { 0, 2, 1, 3 };
		for (int i = 0; i < 4; i++) {
			Game.state.gameState.heroes[i].extraCount = i == 1 ? 1 : 0;
		}
		Game.state.gameState.heroes[1].extraCards[0] = 136;
		final int[] rgb = Game.painted();
		// Rows start at y 40, so y 97 = 57 + 40 lies in seat 1's row and y 154 = 114 + 40 in seat
		// 2's row. Column 56 shows the flower only for seat 1, even though character 2 sits there.
		assertEquals(0xfcffcc, rgb[(57 + 40) * 240 + 56]);
		assertEquals(0x0a3c14, rgb[(114 + 40) * 240 + 56]);
		// wrapText must fit the name within 40 pixels of the small font.
		assertTrue(GameRoomMain.smallFont.stringWidth(GameRoomMain.wrapText("Bartholomew", GameRoomMain.smallFont, 40)) <= 40);
		// RIGHT and SELECT open screen 14, whose SOFT_RIGHT returns to pause. Three RIGHTs and
		// SELECT open screen 15, and two SELECTs go back to pause and then to play.
		Game.press(Game.RIGHT);
		Game.press(Game.SELECT);
		assertEquals(14, Game.state.screenId);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(18, Game.state.screenId);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.SELECT);
		assertEquals(15, Game.state.screenId);
		Game.press(Game.SELECT);
		assertEquals(18, Game.state.screenId);
		Game.press(Game.SELECT);
		assertEquals(1, Game.state.screenId);
	}
}
