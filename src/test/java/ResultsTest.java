/*
 * Checks scoring. The tests cover the pattern ids that patternsOf finds for built winning hands,
 * point payments for discard and self-drawn wins, the result and score screens, a game ending at
 * zero points, and the stored profile and statistics page. won builds seat 0's hand from faces,
 * melds and flowers. It then either lets seat 1 discard the winning tile or puts that tile on top
 * of the wall for seat 0 to draw. Before each test, all four scores go back to 1000 and seat i
 * gets character i.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResultsTest {

	@BeforeClass
	public static void start() throws Exception {
		// A billing stub that returns true from buy is installed, and purchase runs once for the
		// whole class before any hand is scored.
		Game.start();
		Game.screen.billing = new BillingService() {
			public boolean buy() {
				return true;
			}
		};
		Game.screen.purchase();
	}

	@Before
	public void scores() {
		for (int i = 0; i < 4; i++) {
			Game.state.points[i] = 1000;
			Game.state.seatCharacters[i] = i;
		}
	}

	static final int[] NONE = {};

	/**
	 * Seat 0 wins with the faces, the last one the winning tile: self-drawn, or on seat 1's
	 * discard. melds: {type, face, 1 when claimed}; the dealer is seat 0 unless given.
	 */
	static GameState won(final int[] faces, final int[][] melds, final int[] flowers, final boolean selfDrawn, final int dealer) {
		GameState.seed = 1;
		final GameState g = new GameState();
		g.init(dealer, 0);
		g.deal(Game.state);
		// The last face is kept out of the hand; it becomes the winning tile below.
		final int[] hand = new int[faces.length - 1];
		System.arraycopy(faces, 0, hand, 0, hand.length);
		final Hero hero = HandTest.hero(0, hand);
		for (int i = 0; i < melds.length; i++) {
			final int[] tiles = new int[melds[i][0] == 2 ? 4 : 3];
			for (int k = 0; k < tiles.length; k++) {
				// Copies count down from 3 so melds avoid the copies hero() takes from 0 up. Type
				// 0 at face 5 gives 23, 27 and 31, which are faces 5, 6 and 7. Type 2 at face 5
				// gives 23, 22, 21 and 20.
				tiles[k] = (melds[i][1] + (melds[i][0] == 0 ? k : 0)) * 4 + 3 - (melds[i][0] == 0 ? 0 : k);
			}
			hero.meld(melds[i][0], tiles);
			// The meld's third value adds to open: 1 for a claimed meld, 0 for a concealed one.
			hero.open += melds[i][2];
		}
		for (int i = 0; i < flowers.length; i++) {
			hero.extraCards[hero.extraCount++] = flowers[i];
		}
		// The winning tile is copy 2 of the last face; face 8 gives 34.
		final int tile = faces[faces.length - 1] * 4 + 2;
		if (!selfDrawn) {
			// A discard win is built by HandTest.discarded on its own seed-1 GameState, and dealer
			// is set on that state afterwards.
			final GameState d = HandTest.discarded(1, tile, hero, null);
			d.dealer = dealer;
			return d;
		}
		// Self-drawn case: the others hold NOTHING, and with round 3, facing 0 and stage 0, the
		// update draws the tile placed at wall[tilesTaken].
		for (int i = 1; i < 4; i++) {
			g.heroes[i] = HandTest.hero(i, HandTest.NOTHING);
		}
		g.heroes[0] = hero;
		g.kind = -1;
		g.update();
		g.round = 3;
		g.facing = 0;
		g.stage = 0;
		g.delay = 0;
		g.wall[g.tilesTaken] = tile;
		g.update();
		return g;
	}

	static short[] patterns(final int[] faces, final int[][] melds, final int[] flowers, final boolean selfDrawn) {
		// Dealer is seat 0, and select is made before seat 0's pattern ids are read.
		final GameState g = won(faces, melds, flowers, selfDrawn, 0);
		g.select();
		return g.patternsOf(0);
	}

	static boolean has(final short[] patterns, final int id) {
		for (int i = 0; i < patterns.length; i++) {
			if (patterns[i] == id) {
				return true;
			}
		}
		return false;
	}

	static void check(final int id, final int[] hand, final int[][] melds, final int[] flowers, final boolean selfDrawn, final int[] miss, final int[][] missMelds, final int[] missFlowers, final boolean missSelfDrawn) {
		// The pattern must be found on the first hand and be absent from the near miss.
		assertTrue("pattern " + id, has(patterns(hand, melds, flowers, selfDrawn), id));
		assertFalse("near miss " + id, has(patterns(miss, missMelds, missFlowers, missSelfDrawn), id));
	}

	static final int[][] CONCEALED = {};
	static final int[] H = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 5, 5, 5, 8, 8 };
	static final int[] CHOWS = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 5, 8, 8 };
	static final int[] PONGS = { 0, 0, 0, 10, 10, 10, 20, 20, 20, 5, 5, 5, 8, 8 };
	static final int[] MIXED = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 27, 27, 27, 31, 31 };
	static final int[] PURE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 2, 2, 2, 4, 4 };
	static final int[] SMALL_DRAGONS = { 31, 31, 31, 32, 32, 32, 0, 1, 2, 10, 11, 12, 33, 33 };
	static final int[] TWO_DRAGONS = { 31, 31, 31, 32, 32, 32, 0, 1, 2, 10, 11, 12, 8, 8 };
	static final int[] BIG_DRAGONS = { 31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 8, 8 };
	static final int[] SMALL_WINDS = { 27, 27, 27, 28, 28, 28, 29, 29, 29, 0, 1, 2, 30, 30 };
	static final int[] THREE_WINDS = { 27, 27, 27, 28, 28, 28, 29, 29, 29, 0, 1, 2, 8, 8 };
	static final int[] BIG_WINDS = { 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 8, 8 };
	static final int[] HONOURS = { 27, 27, 27, 28, 28, 28, 31, 31, 31, 32, 32, 32, 33, 33 };
	static final int[] TERMINALS = { 0, 0, 0, 8, 8, 8, 9, 9, 9, 17, 17, 17, 26, 26 };
	static final int[] OUTSIDE = { 0, 0, 0, 8, 8, 8, 9, 9, 9, 17, 17, 17, 27, 27 };
	static final int[] ORPHANS = { 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 0 };
	static final int[] PAIRS = { 0, 0, 4, 4, 9, 9, 13, 13, 22, 22, 27, 27, 33, 33 };
	static final int[] GATES = { 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 4 };
	static final int[] PONG_BY_DISCARD = { 0, 0, 0, 10, 10, 10, 20, 20, 20, 8, 8, 5, 5, 5 };
	static final int[] PAIR = { 8, 8 };
	static final int[] FLOWERS = { 136, 137, 138, 139 };
	static final int[] SEASONS = { 140, 141, 142, 143 };

	@Test
	public void eachPatternIsFoundOnItsHandAndNotOnANearMiss() {
		// Pattern 0 needs a self-drawn win; the same hand won on a discard lacks it.
		check(0, H, CONCEALED, NONE, true, H, CONCEALED, NONE, false);
		// Pattern 1 holds for a concealed discard win but not with one claimed face-5 pong.
		check(1, H, CONCEALED, NONE, false, new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 8, 8 }, new int[][] { { 1, 5, 1 } }, NONE, false);
		// Pattern 2 holds for four chows, but not for H, whose face-5 set is a pong.
		check(2, CHOWS, CONCEALED, NONE, false, H, CONCEALED, NONE, false);
		// Pattern 3 holds with no flowers and is lost with flower 136; pattern 4 needs 140 and not
		// 137.
		check(3, H, CONCEALED, NONE, false, H, CONCEALED, new int[] { 136 }, false);
		check(4, H, CONCEALED, new int[] { 140 }, false, H, CONCEALED, new int[] { 137 }, false);
		// For d = 0, 1, 2, a pong of face 31 + d gives pattern 5 + d, while a pair of that face
		// does not.
		for (int d = 0; d < 3; d++) {
			final int[] dragon = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 31 + d, 31 + d, 31 + d, 8, 8 };
			final int[] pair = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 5, 5, 5, 31 + d, 31 + d };
			check(5 + d, dragon, CONCEALED, NONE, false, pair, CONCEALED, NONE, false);
		}
		final int[] east = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 27, 27, 27, 8, 8 };
		final int[] south = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 28, 28, 28, 8, 8 };
		// An East pong (face 27) gives both 8 and 9 here, and a South pong (face 28) gives
		// neither.
		check(8, east, CONCEALED, NONE, false, south, CONCEALED, NONE, false);
		check(9, east, CONCEALED, NONE, false, south, CONCEALED, NONE, false);
		// Pattern 12 holds for four pongs and not for H's three chows.
		check(12, PONGS, CONCEALED, NONE, false, H, CONCEALED, NONE, false);
		// MIXED pairs one suit with honour faces and PURE keeps to one suit, so each is the
		// other's near miss for 13 and 14.
		check(13, MIXED, CONCEALED, NONE, false, PURE, CONCEALED, NONE, false);
		check(14, PURE, CONCEALED, NONE, false, MIXED, CONCEALED, NONE, false);
		// Pattern 15 holds for two dragon pongs plus the third dragon as a pair; 16 needs three
		// dragon pongs.
		check(15, SMALL_DRAGONS, CONCEALED, NONE, false, TWO_DRAGONS, CONCEALED, NONE, false);
		check(16, BIG_DRAGONS, CONCEALED, NONE, false, SMALL_DRAGONS, CONCEALED, NONE, false);
		// Patterns 17 and 18 compare three wind pongs plus a wind pair against four wind pongs.
		check(17, SMALL_WINDS, CONCEALED, NONE, false, THREE_WINDS, CONCEALED, NONE, false);
		check(18, BIG_WINDS, CONCEALED, NONE, false, SMALL_WINDS, CONCEALED, NONE, false);
		// Pattern 19 holds for honours only, but BIG_WINDS holds suit face 8.
		check(19, HONOURS, CONCEALED, NONE, false, BIG_WINDS, CONCEALED, NONE, false);
		// ORPHANS repeats face 0 for its pair; OUTSIDE has four pongs and an honour pair instead.
		check(20, ORPHANS, CONCEALED, NONE, false, OUTSIDE, CONCEALED, NONE, false);
		// Pattern 21 holds for seven pairs.
		check(21, PAIRS, CONCEALED, NONE, false, H, CONCEALED, NONE, false);
		// Patterns 22 and 23 differ only in the pair: face 26 versus honour face 27.
		check(22, TERMINALS, CONCEALED, NONE, false, OUTSIDE, CONCEALED, NONE, false);
		check(23, OUTSIDE, CONCEALED, NONE, false, TERMINALS, CONCEALED, NONE, false);
		// Pattern 24 holds when every pong was in the hand, but not when the discard completes the
		// face-5 pong.
		check(24, PONGS, CONCEALED, NONE, false, PONG_BY_DISCARD, CONCEALED, NONE, false);
		// Pattern 25 holds with four kongs, three claimed and one concealed, but not when the last
		// is a claimed pong.
		check(25, PAIR, new int[][] { { 2, 0, 1 }, { 2, 10, 1 }, { 2, 20, 1 }, { 2, 5, 0 } }, NONE, false,
				PAIR, new int[][] { { 2, 0, 1 }, { 2, 10, 1 }, { 2, 20, 1 }, { 1, 5, 1 } }, NONE, false);
		// Pattern 26 holds for GATES and not for PURE, which is also one suit.
		check(26, GATES, CONCEALED, NONE, false, PURE, CONCEALED, NONE, false);
		// Pattern 29 needs flowers 136 to 139, and pattern 30 needs 140 to 143; mixing in one of
		// the other group loses it.
		check(29, H, CONCEALED, FLOWERS, false, H, CONCEALED, new int[] { 136, 137, 138, 140 }, false);
		check(30, H, CONCEALED, SEASONS, false, H, CONCEALED, new int[] { 140, 141, 142, 136 }, false);
		// Pattern 31 holds with a claimed pong plus flower 137, but not for H with no flowers.
		check(31, new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 8, 8 }, new int[][] { { 1, 5, 1 } }, new int[] { 137 }, false, H, CONCEALED, NONE, false);
	}

	@Test
	public void patternsOfTheMomentOfTheWin() {
		// prevailing wind South: an East pong is the seat wind alone
		GameState g = won(new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 27, 27, 27, 8, 8 }, CONCEALED, NONE, false, 0);
		g.select();
		// prevailingWind is set after select, and the results show patternsOf reads it at the time
		// it is called.
		g.prevailingWind = 1;
		assertTrue(has(g.patternsOf(0), 8));
		assertFalse(has(g.patternsOf(0), 9));
		// heavenly: the dealer's own first draw; earthly: the dealer's first discard
		g = won(H, CONCEALED, NONE, true, 0);
		// Round 0 at the time of select gives 27, which won's own round 3 does not.
		g.round = 0;
		g.select();
		assertTrue(has(g.patternsOf(0), 27));
		g = won(H, CONCEALED, NONE, true, 0);
		g.select();
		assertFalse(has(g.patternsOf(0), 27));
		// With seat 1 as dealer, seat 0 wins on the dealer's discard and gets 28; with dealer 0,
		// pattern 28 is absent.
		g = won(H, CONCEALED, NONE, false, 1);
		g.select();
		assertTrue(has(g.patternsOf(0), 28));
		assertFalse(has(patterns(H, CONCEALED, NONE, false), 28));
		// the last tile of the wall
		g = won(H, CONCEALED, NONE, false, 0);
		g.delay = 0;
		g.stage = 0;
		g.kind = -1;
		g.facing = 0;
		// With tilesTaken at 143, wall[143] is the only entry left; seat 0 draws it and wins with
		// 10, which an ordinary self-drawn win lacks.
		g.tilesTaken = 143;
		g.wall[143] = 8 * 4 + 2;
		g.update();
		g.select();
		assertTrue(has(g.patternsOf(0), 10));
		assertFalse(has(patterns(H, CONCEALED, NONE, true), 10));
		// a kong from the hand, then the win on its replacement tile
		g = won(new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 5, 5, 5, 8, 5 }, CONCEALED, NONE, true, 0);
		// The drawn face-5 tile brings item kind 7 first. After select and update, tile 33 (face
		// 8, copy 1) is drawn, which offers kind 20 and a win carrying 11.
		assertEquals(7, ((Storage) g.items.elementAt(0)).kind);
		g.wall[g.tilesTaken] = 8 * 4 + 1;
		g.select();
		g.delay = 0;
		g.update();
		assertEquals(20, ((Storage) g.items.elementAt(0)).kind);
		g.select();
		assertTrue(has(g.patternsOf(0), 11));
		assertFalse(has(patterns(H, CONCEALED, NONE, true), 11));
		// Only pattern 31 is expected for this claimed-pong hand.
		assertArrayEquals(new short[] { 31 }, patterns(new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 8, 8 }, new int[][] { { 1, 5, 1 } }, new int[] { 137 }, false));
	}

	/** Plays the hand on screen 1 until it is over. */
	private static void play(final GameState g) {
		Game.state.gameState = g;
		Game.state.canvas.resumeGame();
		// At most 30 frames, stopping as soon as screen 1 is left.
		for (int i = 0; i < 30 && Game.state.screenId == 1; i++) {
			Game.frames(1);
		}
	}

	@Test
	public void aWinOnADiscardIsPaidTwiceByTheDiscarder() {
		final GameState g = won(H, CONCEALED, NONE, false, 0);
		// stats[6] is read before the win and is expected to be one higher afterwards.
		final int wins = Game.state.profile.stats[6];
		g.select();
		play(g);
		assertEquals(2, Game.state.screenId);
		assertArrayEquals(g.patternsOf(0), Game.state.patterns);
		// Discarder seat 1 pays twice payments[2], and seats 2 and 3 pay nothing.
		final int paid = 2 * GameState.payments[2];
		assertArrayEquals(new int[] { paid, -paid, 0, 0 }, Game.state.pointChanges);
		assertArrayEquals(new int[] { 1000 + paid, 1000 - paid, 1000, 1000 }, Game.state.points);
		assertEquals(wins + 1, Game.state.profile.stats[6]);
		Game.press(Game.SELECT);
		assertEquals(15, Game.state.screenId);
	}

	@Test
	public void aSelfDrawnWinIsPaidOnceByEachOther() {
		final GameState g = won(H, CONCEALED, NONE, true, 0);
		g.select();
		play(g);
		// Winner seat 0 gets 3 * payments[3], one share from each other seat.
		final int paid = GameState.payments[3];
		assertArrayEquals(new int[] { 3 * paid, -paid, -paid, -paid }, Game.state.pointChanges);
	}

	@Test
	public void aDrawnHandCountsARoundAndADrawWithNoScoreChange() {
		// A drawn hand shows screen 17, raises stats[5] and stats[7] by one each and leaves every
		// pointChange at 0.
		final GameState g = HandTest.wallOut(HandTest.dealt(4));
		final int rounds = Game.state.profile.stats[5];
		final int draws = Game.state.profile.stats[7];
		play(g);
		assertEquals(17, Game.state.screenId);
		assertEquals(rounds + 1, Game.state.profile.stats[5]);
		assertEquals(draws + 1, Game.state.profile.stats[7]);
		assertArrayEquals(new int[4], Game.state.pointChanges);
		Game.press(Game.SOFT_LEFT);
		assertEquals(15, Game.state.screenId);
	}

	@Test
	public void theScoresDealTheNextHandOrAskToQuit() {
		final GameState g = won(H, CONCEALED, NONE, true, 0);
		g.select();
		play(g);
		Game.press(Game.SELECT);
		// A score is drawn in its text colour, ringed by its outline colour.
		final Image plain = Image.createImage(60, 30);
		final Image outlined = Image.createImage(60, 30);
		GameCanvas2.drawColoredText(plain.getGraphics(), "1000", 5, 5, 20, 0);
		GameCanvas2.drawOutlinedText(outlined.getGraphics(), "1000", 5, 5, 20, 0, 0xff0000);
		final int[] text = Game.pixels(plain);
		final int[] both = Game.pixels(outlined);
		int inText = 0;
		int ring = 0;
		// Every pixel the plain text paints black must also be black in the outlined copy, and
		// some other pixels must carry the red outline. Anchor 20 is TOP | LEFT.
		for (int i = 0; i < text.length; i++) {
			if (text[i] == 0) {
				assertEquals(0, both[i]);
				inText++;
			}
			else if (both[i] == 0xff0000) {
				ring++;
			}
		}
		assertTrue(inText > 0 && ring > 0);
		// SOFT_RIGHT on score screen 15 asks on screen 13, and SOFT_RIGHT there returns to 15.
		// SELECT then deals a phase-0 hand with the scores kept, while SOFT_LEFT on 13 leads to
		// menu 7.
		Game.press(Game.SOFT_RIGHT);
		assertEquals(13, Game.state.screenId);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(15, Game.state.screenId);
		Game.press(Game.SELECT);
		assertEquals(1, Game.state.screenId);
		assertEquals(0, Game.state.gameState.phase);
		assertFalse(Game.state.points[0] == 1000);
		Game.state.canvas.showScreen(13);
		Game.press(Game.SOFT_LEFT);
		assertEquals(7, Game.state.screenId);
	}

	@Test
	public void aScoreAtZeroFinishesTheGameAndTheNextStartsOver() {
		// Seat 1 starts at 1 point, so paying the discard win takes it to 0 or below. The first
		// SELECT marks the game finished, and the second restarts everyone at 1000.
		Game.state.points[1] = 1;
		final GameState g = won(H, CONCEALED, NONE, false, 0);
		g.select();
		play(g);
		assertTrue(Game.state.lowestPoints <= 0);
		Game.press(Game.SELECT);
		assertTrue(Game.state.finished);
		Game.press(Game.SELECT);
		assertArrayEquals(new int[] { 1000, 1000, 1000, 1000 }, Game.state.points);
		assertFalse(Game.state.finished);
	}

	@Test
	public void theProfileSurvivesARestartAndAnUnreadableOneIsRecreated() throws Exception {
		// stats[40] is saved and must be read back by a fresh GameRoomMain.
		Game.state.profile.stats[40] = 7;
		Game.state.saveProfile();
		GameRoomMain again = new GameRoomMain();
		again.loadResources();
		assertEquals(7, again.profile.stats[40]);
		// Field 2 is overwritten with 1,2. The next load gives 49 zero stats and rewrites the
		// field with a new ProfileStore's serialization.
		Storage.writeFields("1002", new String[] { "1,2" }, new int[] { 2 });
		again = new GameRoomMain();
		again.loadResources();
		assertArrayEquals(new int[49], again.profile.stats);
		assertEquals(new ProfileStore().serialize(), Storage.readFields("1002", new int[] { 2 })[0]);
	}

	@Test
	public void statisticsScrollAndResetAfterAQuestion() throws Exception {
		// 4 rounds and 1 win give the label 25%, that is 1 / 4 as a percent.
		Game.state.profile.stats[5] = 4;
		Game.state.profile.stats[6] = 1;
		Game.state.canvas.showScreen(7);
		Game.state.menuCursor = 4;
		Game.press(Game.SELECT);
		assertEquals(20, Game.state.screenId);
		assertEquals("25%", GameRoomMain.menuLabels[15]);
		// 35 rows, so 40 DOWN presses from row 0 stop at 34.
		assertEquals(35, Game.state.hintCount);
		Game.frames(10);
		Game.press(Game.UP);
		assertEquals(0, Game.state.menuSelection);
		for (int i = 0; i < 40; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(34, Game.state.menuSelection);
		// SOFT_LEFT asks on screen 21, whose SOFT_RIGHT returns to 20. SOFT_LEFT there clears all
		// 49 stats and stored field 2.
		Game.press(Game.SOFT_LEFT);
		assertEquals(21, Game.state.screenId);
		Game.frames(15);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(20, Game.state.screenId);
		Game.state.canvas.showScreen(21);
		Game.frames(15);
		Game.press(Game.SOFT_LEFT);
		assertEquals(20, Game.state.screenId);
		assertArrayEquals(new int[49], Game.state.profile.stats);
		assertEquals(new ProfileStore().serialize(), Storage.readFields("1002", new int[] { 2 })[0]);
		Game.frames(10);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(7, Game.state.screenId);
	}
}
