/*
 * Draws every screen of a four-seat tile game on a 240 by 260 canvas and switches between those
 * screens. showScreen and showOverlay clear the image cache, load the image ids the target screen
 * needs and reset per-screen fields in the shared state object. For the result screen, showScreen
 * also settles points and statistics. Each switch then sets screenId, and render dispatches on it
 * every paint. While a switch runs, the ready flag limits render to the loading animation, and the
 * painting flag lets resumeGame wait out a paint in progress before it reloads images. state must
 * be assigned before any of these methods run.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends GameCanvas2 {

	/**
	 * Shared game and UI model read and written by every method here. It is not assigned in this
	 * class, so it has to be set before the first showScreen or render call.
	 */
	public GameRoomMain state;

	/**
	 * Cycles through 0..3. Each drawLoading call advances it once, and its value is the number of
	 * dots appended to the loading label.
	 */
	private int animFrame = 0;

	/**
	 * Image ids loaded for the game view by showScreen case 1 and by resumeGame. Render case 1
	 * looks up images[] with ids from this set, so an id drawn there must also appear here.
	 */
	private static final int[] gameImages = {
		 11,  40,  41,  42,  43,  46,   0,  71,
		 55,  13,  65,   6,   3,   4,   5,  66,
		 10,  44,  45,   7,  57,  58,  59,  56,
		 37,  68,  69,  47,   2,  14,  15,  16,
		 17,  18,  19,  20,  21,  22,  23,  24,
		 25,  26,  27,  28,  29,  72,  73,  74,
		 75,  76,  77,  78,  79,  80,  81,  82,
		 83,  84,  85,  86,  87,   8,   9,  54,
		 53
	};

	/**
	 * Starts true. buildMenu sets it to false when GameMidlet.isLimited() reports true.
	 */
	public boolean useAltMenu = true;

	/**
	 * Incremented once per render call.
	 */
	private int paintCount = 0;

	/**
	 * Handed unchanged to TextWrapper.drawLines when screen 20 draws its label/value pairs.
	 */
	private static final int[] statisticsColumns = {1, 1, 20, 16580556, 16580556, 217, 1, 24, 16580556, 16580556};

	public GameCanvas(final MIDlet dlet) {
		super(dlet);
	}

	/**
	 * Centers the label as if all three dots were already present: x = ((239 - (4*dotWidth +
	 * labelWidth + 4)) >> 1) + 2. For example, a 60 px label with 4 px dots gives (239 - 80) >> 1
	 * = 79, so x = 81. x is computed before any dots are appended, so the label stays in place
	 * while the dots grow.
	 */
	private void drawLoading(final Graphics gr) {
		gr.setFont(GameRoomMain.smallFont);
		String l = state.texts[97];
		String s = state.texts[125].substring(0, 1);

		int x = ((240-1 - (getTextWidth(s, GameRoomMain.smallFont)*4 + getTextWidth(l, GameRoomMain.smallFont)+4)) >> 1) + 2;

		animFrame++;
		animFrame %= 4;

		// one more dot per frame
		for (int i=0;i<animFrame;i++) {
			l += s;
		}

		drawOutlinedText(gr, l,x,119,20, 0xffffff, 0x13762a);
	}

	/**
	 * Switches to a screen in a fixed order. It records the old screen, lowers ready and clears
	 * the timers, releases the Loader when leaving screen 7, swaps the image set and runs the
	 * per-screen setup. Only after that does it publish screenId and raise ready again.
	 */
	public final void showScreen(final int screen) {

		// The screen being left is kept in previousScreen before screenId changes.
		state.previousScreen = state.screenId;
		// While ready is false, render draws only the loading animation, so a half-loaded screen
		// is never painted.
		state.ready = false;
		state.frameCount = 0;
		state.keyDelay = 0;
		state.painting = false;

		try {
			// screenId still holds the screen being left here, so this test fires only when
			// leaving screen 7, before the images are cleared.
			if (state.screenId == 7) {
				Loader.release();
			}

			// The previous image set is dropped first, so after loadSelected only the ids listed
			// for the new screen are available to render.
			clearImages();
			switch (screen) {

			// There are two paths. When finished is set, a new match starts: gameState is created
			// or re-initialised and every seat is reset to 1000 points. Otherwise the next round
			// starts with the current points. That path dereferences gameState, so it must be
			// non-null, and case 7 sets it to null.
			case 1:
				loadSelected(gameImages);
				if (state.finished) {
					if (state.gameState != null) {
						state.gameState.init(0,0);
					}
					else {
						state.gameState = new GameState();
					}
					state.gameState.init(0,0);
					GameRoomMain.randomizeSeed();
					GameMidlet.resetGame();
					state.startRound();
					for (int i = 0; i < 4; i++) {
						state.points[i] = 1000;
						state.pointChanges[i] = 0;
					}
					state.finished = false;
					break;
				}

				state.gameState.round = 0;
				GameRoomMain.randomizeSeed();
				state.bestScore = 0;
				state.gameState.activePlayer = -1;
				state.gameState.actionType = -1;
				GameMidlet.resetGame();
				state.startRound();
				break;

			// stats[5] is bumped here for every result and also on screen 17. Screen 20 uses it as
			// the divisor for its percentages.
			case 2:
				state.profile.stats[5]++;
				loadSelected(new int[] {1, 66, 40, 36, 68, 69, 48, 70, 67, 7});
				// Only action kinds 1 and 2 produce a scoring hand. Any other kind clears patterns
				// and zeroes this round's changes.
				if (state.gameState.actionKind != 1 && state.gameState.actionKind != 2) {
					state.patterns = null;
					for (int i = 0; i < 4; i++) {
						state.pointChanges[i] = 0;
					}
				}
				else {
					state.patterns = state.gameState.patternsOf(state.gameState.activePlayer);
					state.fan = 0;
					// fan is the sum of the per-pattern values. For example, two patterns worth 2
					// and 4 give fan 6, which then selects GameState.payments[6] below.
					for (int i = 0; i < state.patterns.length; i++) {
						state.fan += GameState.fans[state.patterns[i]];
					}
					// The summed score is clamped so that it always stays a valid index into
					// GameState.payments.
					if (state.fan > GameState.payments.length-1) {
						state.fan = GameState.payments.length-1;
					}
					// Statistics are recorded only when seat 0 is the active player. The other
					// branch only plays the sound and checks whether seat 0 was the target.
					if (state.gameState.activePlayer == 0) {
						// volume is scaled by 100/5, so a volume of 3 plays at 60.
						state.sound.play(2, 1, state.volume * 100 / 5);
						if (state.fan == GameState.payments.length-1) {
							state.profile.stats[9]++;
						}
						// stats[17..48] are the per-pattern counters that case 20 lists against
						// GameState.mjNames. This relies on pattern ids 0..31.
						for (int i = 0; i<state.patterns.length;i++) {
							int id = 17+state.patterns[i];
							state.profile.stats[id]++;
						}
						state.profile.stats[6]++;
						state.profile.stats[10]+=(state.fan);

						// A negative target is counted in stats[11]. Screen 20 shows this count
						// with texts[111] and as the percentage in stats[15].
						if (state.gameState.target < 0)
							state.profile.stats[11]++;
					}
					else {
						state.sound.play(2, 1, state.volume * 100 / 5);
						// stats[8] counts results where seat 0 was the target. Screen 20 reports
						// it as the percentage in stats[14].
						if (state.gameState.target == 0) {
							state.profile.stats[8]++;
						}
					}
					// The profile is saved before the point changes are applied, so the counters
					// just updated are stored even if a later step throws.
					state.saveProfile();
					// Kind 1 moves points between only two seats, at twice the payment. For
					// example, a payment of 8 gives target -16 and the active player +16, so the
					// four changes sum to zero. target must be a seat index from 0 to 3 here.
					if (state.gameState.actionKind == 1) {
						for (int i = 0; i < 4; i++) {
							state.pointChanges[i] = 0;
						}
						state.pointChanges[state.gameState.target] = -2*GameState.payments[state.fan];
						state.pointChanges[state.gameState.activePlayer] = 2*GameState.payments[state.fan];
					}
					else if (state.gameState.actionKind == 2) {
						for (int i = 0; i < 4; i++) {
							state.pointChanges[i] = -1*GameState.payments[state.fan];
						}
						state.pointChanges[state.gameState.activePlayer] = GameState.payments[state.fan]*3;
					}
					else if (state.gameState.actionKind == 3) {
						for (int i = 0; i < 4; i++) {
							state.pointChanges[i] = 0;
						}
					}

					// After the changes are applied, highestPoints ends up holding the highest score and
					// lowestPoints the lowest. The else-if is enough because the running maximum never
					// drops below the running minimum.
					for (int i = 0; i < 4; i++) {
						state.points[i] += state.pointChanges[i];
					}
					state.highestPoints = state.points[0];
					state.lowestPoints = state.points[0];
					for (int i = 1; i < 4; i++) {
						if (state.points[i] > state.highestPoints) {
							state.highestPoints = state.points[i];
						}
						else if (state.points[i] < state.lowestPoints) {
							state.lowestPoints = state.points[i];
						}
					}
				}

				// The seed is re-randomised after the scores are settled, and the result menu
				// starts on its first entry.
				GameRoomMain.randomizeSeed();
				state.menuSelection = 0;

				// Every counter is capped at 999999999, so repeated increments cannot wrap to a
				// negative int.
				for (int i = 0; i < state.profile.stats.length; i++) {
					if (state.profile.stats[i] > 999999999)
						state.profile.stats[i] = 999999999;
				}
				break;

			case 5:
				loadSelected(new int[] {39});
				break;

			// Entering the main menu drops the current game state and resets the room id to "-1".
			// buildMenu then rebuilds menuItems and menuTexts, which render case 7 reads.
			case 7:
				state.selectedRoomId = "-1";
				state.gameState = null;
				state.sound.play(1, 1, state.volume * 100 / 5);
				loadSelected(new int[] {12, 37, 58, 56, 36, 35, 38});
				state.menuCursor = 0;
				buildMenu();
				break;

			// Text pages wrap their text to 217 px and show 8 lines at once. hintCount is the
			// number of scroll positions. For example, 20 wrapped lines give 13 positions, and 5
			// lines give -2, which is raised to 1.
			case 10:
				loadSelected(new int[] {1, 34, 67});
				state.lines = Storage.wrapText(GameRoomMain.smallFont, state.texts[151], 217);
				state.menuSelection = 0;
				state.hintCount = state.lines.length - 8 + 1;
				if (state.hintCount < 1) {
					state.hintCount = 1;
				}
				break;

			// The volume screen draws its bars from state.volume directly and needs no wrapped
			// text.
			case 11:
				state.menuSelection = 0;
				loadSelected(new int[] {1, 67, 34});
				state.menuSelection = 0;
				break;

			case 12:
				loadSelected(new int[] {1, 67, 34});
				state.lines = Storage.wrapText(GameRoomMain.smallFont, state.texts[69], 217);
				state.menuSelection = 0;
				state.hintCount = state.lines.length - 8 + 1;
				if (state.hintCount < 1) {
					state.hintCount = 1;
				}
				break;

			case 13:
				loadSelected(new int[] {1, 36, 35});
				state.lines = Storage.wrapText(GameRoomMain.smallFont, state.texts[20], 217);
				state.menuSelection = 0;
				state.hintCount = state.lines.length - 8 + 1;
				if (state.hintCount < 1) {
					state.hintCount = 1;
				}
				break;

			case 15:
				loadSelected(new int[] {1, 36, 67, 70, 69});
				state.menuCursor = 0;
				break;

			// Loads the picker's icons and portraits. menuCursor + menuSelection is the selected
			// entry that render case 16 reads.
			case 16:
				loadSelected(new int[] {
						1, 60, 61, 62, 63,
						92, 93, 94, 95,
						36, 35, 30, 31, 32, 33, 88, 89, 90, 91, 64, 15, 19, 23, 27, 73, 77, 81, 85,
						96});
				state.menuSelection = 0;
				state.menuCursor = 0;
				state.nextSeat = 1;
				// The character picker starts with nextSeat at 1 and entry 0 for the own seat.
				state.seatCharacters[0] = 0;
				break;

			// A drawn round changes no points. It counts in stats[7] and in the stats[5] total,
			// and the profile is saved before the images are loaded.
			case 17:
				state.sound.play(2, 1, state.volume * 100 / 5);
				for (int i = 0; i < 4; i++) {
					state.pointChanges[i] = 0;
				}
				state.profile.stats[7]++;
				state.profile.stats[5]++;
				state.saveProfile();
				loadSelected(new int[] {1, 36, 70, 40, 66, 67});
				break;

			case 18:
				loadPauseMenu();
				break;

			// Unlike the other text screens, this case does not rewrap state.lines. It computes
			// hintCount from whatever lines an earlier screen left, so state.lines must be
			// non-null at this point.
			case 19:
				loadSelected(new int[] {1, 35});
				state.menuSelection = 0;
				state.hintCount = state.lines.length - 8 + 1;
				if (state.hintCount < 1) {
					state.hintCount = 1;
				}
				state.keyDelay = 10;
				break;

			// Builds the statistics table once on entry. Render case 20 only pages through
			// GameRoomMain.menuLabels.
			case 20:
				loadSelected(new int[] {1, 34, 67});

				state.menuSelection = 0;
				state.keyDelay = 10;

				{
					// label/value pairs: 10 summary rows and 32 per-pattern counters
					GameRoomMain.menuLabels = new String[2*32 + 20];
					// The array holds 84 entries. hintCount below is counted over the pairs, one
					// row each.
					final int[] stats = state.profile.stats;

					int count = stats[5];
					// A count of zero or less is raised to 1, which avoids division by zero. With
					// no results recorded, every percentage shows 0.
					if (count <= 0) count = 1;

					// The percentages use integer division and truncate. For example, stats[6] = 7
					// and stats[5] = 20 give 7*100/20 = 35.
					stats[13] = stats[6]*100/count;
					stats[14] = stats[8]*100/count;
					stats[15] = stats[11]*100/count;
					stats[16] = stats[12]*100/count;

					int s = 0;

					GameRoomMain.menuLabels[s++]= state.texts[123];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[10]);

					GameRoomMain.menuLabels[s++]= state.texts[111];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[11]);

					GameRoomMain.menuLabels[s++]= state.texts[71];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[5]);

					GameRoomMain.menuLabels[s++]= state.texts[72];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[6]);

					GameRoomMain.menuLabels[s++]= state.texts[73];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[7]);

					GameRoomMain.menuLabels[s++]= state.texts[74];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[8]);

					GameRoomMain.menuLabels[s++]= state.texts[75];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[9]);

					GameRoomMain.menuLabels[s++]= state.texts[115];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[13]) + state.texts[141];

					GameRoomMain.menuLabels[s++]= state.texts[116];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[14]) + state.texts[141];

					GameRoomMain.menuLabels[s++]= state.texts[117];
					GameRoomMain.menuLabels[s++]= Integer.toString(stats[15]) + state.texts[141];

					for (int k = 0; k < 32; k++) {
						GameRoomMain.menuLabels[s++]=GameState.mjNames[k];
						GameRoomMain.menuLabels[s++]=Integer.toString(stats[k+17]);
					}

					// There are 42 pairs with 8 rows visible, giving 42 - 8 + 1 = 35 scroll
					// positions.
					state.hintCount = GameRoomMain.menuLabels.length / 2 - 8 + 1;
					if (state.hintCount < 1) {
						state.hintCount = 1;
					}
				}
				state.keyDelay = 10;
				break;

			// Same text-page setup as case 10, but it uses texts[76] and a longer key delay of 15.
			case 21:
				loadSelected(new int[] {1, 36, 35});
				state.menuSelection = 0;
				state.lines = Storage.wrapText(GameRoomMain.smallFont, state.texts[76], 217);
				state.hintCount = state.lines.length - 8 + 1;
				if (state.hintCount < 1) {
					state.hintCount = 1;
				}
				state.keyDelay = 15;
				break;

			case 31:
				loadSelected(new int[] {12, 37, 56});
				break;

			// Keeps the hintCount left by the previous screen and only raises it to at least 1.
			case 33:
				loadSelected(new int[] {1, 36, 35});
				state.menuSelection = 0;
				if (state.hintCount < 1) {
					state.hintCount = 1;
				}
				break;

			default:
				break;
			}

			// This is reached only if loading succeeded. After an exception screenId keeps the
			// old screen, yet ready is still set true below.
			state.screenId = screen;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The base-class call and ready = true run after the try on both the success path and the
		// exception path.
		super.wasKeyPressed();
		state.ready = true;
	}

	/**
	 * menuItems holds text indices that double as keys. Render case 7 maps each of them to a 26 px
	 * row of the menu button strip. The limited list leaves out id 168. menuTexts is built
	 * parallel to menuItems, one resolved string per entry.
	 */
	public final void buildMenu() {

		if (!GameMidlet.isLimited()) {
			state.menuItems = new int[] {0, 2, 1, 3, 4, 168, 169, 6};
		}
		else {
			useAltMenu = false;
			state.menuItems = new int[] {0, 2, 1, 3, 4, 169, 6};
		}

		state.menuTexts = new String[state.menuItems.length];
		for (int i=0; i< state.menuItems.length; i++) {
			state.menuTexts[i] = state.texts[state.menuItems[i]];
		}
	}

	public final void render(final Graphics gr) {
		// painting is cleared after the catch rather than inside the try. A paint that throws
		// therefore still releases resumeGame, which polls this flag.
		try {
			// The painting flag marks a paint in progress; resumeGame polls it before swapping
			// images.
			state.painting = true;
			paintCount++;
			gr.setFont(GameRoomMain.smallFont);
			if (!state.ready) {
				drawLoading(gr);
			}
			else {
				switch (state.screenId) {
				case 1:
					// game view
					{
						resetClip(gr);
						drawImage(gr,images[11], 0, 0, 20);
						// Image 69 is treated as a strip of 9 equal-width cells. The
						// prevailing-wind cell uses a fixed 13 px width, while the next two cells
						// use the measured iconWidth.
						int iconWidth = getImageWidth(images[69]) / 9;
						int barHeight = getImageHeight(images[47]);
						drawImage(gr,images[47], 5, 0, 20);
						drawImageRegion(gr,images[69], 14, 5, 13*state.gameState.prevailingWind, 0, 13, 13);

						int x = 14 + (iconWidth + 4);
						int iconHeight = getImageHeight(images[69]);
						// Subtraction binds tighter than >>, so this is (barHeight - iconHeight) /
						// 2. For example, a 23 px bar and a 13 px icon give iconY = 5.
						int iconY = barHeight - iconHeight >> 1;
						drawImageRegion(gr,images[69], x, iconY, (4+state.gameState.playerWind)*iconWidth, 0, iconWidth, iconHeight);
						x += iconWidth + 1;
						drawImageRegion(gr,images[69], x, iconY, iconWidth*8, 0, iconWidth, iconHeight);
						x += iconWidth + 12;
						resetClip(gr);
						drawImageRegion(gr,images[66], x, (barHeight - 17)/2, 96, 9, 10, 17);
						x += 11;
						int digitY = (barHeight - getImageHeight(images[46]))/2;
						drawImageRegion(gr,images[46], x, digitY, 80, 0, 8, 11);
						x += 4;

						// remaining tiles as up to three digits
						int time = 144 - state.gameState.tilesTaken;
						// Digits come from 8 px cells of image 46 at offset digit*8. Leading zeros
						// are left blank, but the ones digit always sits at x + 18. For example,
						// 87 draws the tens 8 at x + 9 and the ones 7 at x + 18, with nothing at
						// x.
						int hundreds = time / 100;
						int tens = time % 100 / 10;
						int ones = time % 10;
						if (hundreds > 0) {
							drawImageRegion(gr,images[46], x, digitY, hundreds*8, 0, 8, 11);
						}
						int digitX = x + 8 + 1;
						if (hundreds > 0 || tens > 0) {
							drawImageRegion(gr,images[46], digitX, digitY, tens*8, 0, 8, 11);
						}
						drawImageRegion(gr,images[46], digitX + 8 + 1, digitY, ones*8, 0, 8, 11);
						resetClip(gr);
						resetClip(gr);

						// This value can be replaced further down by the seat of a shown claim
						// option, before the turn arrow is drawn.
						int facing = state.gameState.facing;

						// discarded tiles, at most the last 44
						int from = 0;
						if (state.gameState.discardCount > 44) {
							from = state.gameState.discardCount - 44;
						}
						// Rows hold 8, 10, 12 and 14 tiles, which is the 44-tile cap. Each row
						// starts 12 px further left, so all four rows are centered on x = 120: 72
						// + 8*6 = 60 + 10*6 = 120. Rows are 16 px apart, starting at y 156.
						int row = 0;
						int col = 0;
						int rowX = 72;
						int count = 0;
						for (; from < state.gameState.discardCount; from++) {
							if (count < 8) {
								row = 0;
								col = count % 8;
							}
							else if (count < 18) {
								row = 1;
								col = (count-8) % 10;
								rowX = 60;
							}
							else if (count < 30) {
								row = 2;
								col = (count-8-10) % 12;
								rowX = 48;
							}
							else if (count < 44) {
								row = 3;
								col = (count-8-10-12) % 14;
								rowX = 36;
							}
							int card = state.gameState.discards[from];
							int cardY = 156 + (row<<4);
							int cardX = rowX + col * 12;
							boolean marked = false;
							// Ids of 200 and above carry a marker overlay. Four consecutive ids
							// share one face, and faces sit 9 to a row in image 44. For example,
							// id 213 is marked, reduces to 13, gives face 3, and is drawn from row
							// 0, column 3.
							if (card >= 200) {
								marked = true;
								card %= 200;
							}
							int face = card >> 2;
							int faceRow = face / 9;
							int faceCol = face % 9;
							drawImage(gr,images[45], cardX, cardY, 20);
							drawImageRegion(gr,images[44], cardX+1, cardY+2, faceCol*10, faceRow*13, 10, 13);
							resetClip(gr);
							if (marked) {
								drawImage(gr,images[7], cardX, cardY, 20);
							}
							count++;
						}

						// With no action shown, the characters are drawn before the tiles. During
						// an action they are drawn after the tiles, on top of them.
						if (state.gameState.actionType == -1) {
							drawParty(gr);
						}

						// top player
						Hero top = state.gameState.heroes[2];
						int topIndex = 0;
						int topX = 179;
						// Melded groups run right to left from x 179, 10 px apart. A group with
						// slot value 2 has a fourth tile drawn 4 px higher over the group's second
						// tile, because topX has already moved 30 px left.
						for (int i = 0; i < top.slots.size(); i++) {
							int slot = ((Integer) top.slots.elementAt(i)).intValue();
							for (int m = 0; m < 3; m++) {
								drawSpecial(gr, topX, 126, top.faceUp[topIndex]);
								topIndex++;
								topX -= 10;
							}
							if (slot == 2) {
								drawSpecial(gr, topX + 20, 122, top.faceUp[topIndex]);
								topIndex++;
							}
						}
						topX -= 2;
						// Hidden tiles are drawn as backs. When count % 3 == 2, a 2 px gap
						// separates the last back. For example, 14 tiles draw 13 backs, then the
						// gap, then one more; 13 tiles draw 13 backs with no gap.
						if (state.gameState.activePlayer != top.owner) {
							for (int i = 0; i < top.count - 1; i++) {
								drawImageRegion(gr,images[66], topX, 126, 96, 9, 10, 17);
								topX -= 10;
							}
							if (top.count % 3 == 2) {
								topX -= 2;
							}
							drawImageRegion(gr,images[66], topX, 126, 96, 9, 10, 17);
							resetClip(gr);
						}
						else {
							for (int i = 0; i < top.count; i++) {
								drawSpecial(gr, topX, 126, top.faceDown[i]);
								topX -= 10;
							}
						}

						// right player
						Hero right = state.gameState.heroes[1];
						int rightY = 133;
						int rightX = 188;
						int start;
						// More than 13 tiles in total means the seat holds an extra tile. When
						// hidden, the first back is drawn at 188,133, and start begins at 2 so the
						// loop still totals count backs. For example, 14 concealed tiles give 1 +
						// 1 + 11 + 1 = 14.
						if (right.count + right.slots.size() * 3 > 13) {
							if (state.gameState.activePlayer != right.owner) {
								drawImageRegion(gr,images[66], 188, 133, 64, 1, 12, 25);
								start = 2;
							}
							else {
								start = 1;
							}
						}
						else {
							start = 1;
						}
						// Hidden backs step 6 px down and 3 px right, and face-up tiles step 7 px.
						// After the backs, a further 15 px gap separates the melds.
						rightY += 6;
						rightX += 3;
						if (state.gameState.activePlayer != right.owner) {
							drawImageRegion(gr,images[66], 191, 139, 64, 1, 12, 25);
							rightY += 6;
							rightX += 3;
							for (; start < right.count - 1; start++) {
								drawImageRegion(gr,images[66], rightX, rightY, 64, 1, 12, 25);
								rightY += 6;
								rightX += 3;
							}
							if (right.count % 3 == 2) {
								drawImageRegion(gr,images[66], rightX, rightY, 64, 1, 12, 25);
							}
							else if (right.count > 1) {
								drawImageRegion(gr,images[66], rightX, rightY, 64, 1, 12, 25);
							}
							rightY = rightY + 12 + 3;
							rightX += 3;
							resetClip(gr);
						}
						else {
							for (int i = 0; i < right.count; i++) {
								drawSmallItem(gr, rightX, rightY, right.faceDown[i]);
								rightY += 7;
								rightX += 3;
							}
						}
						// total is the number of face-up tiles: 4 for a slot value of 2 and 3
						// otherwise. The groups below are walked from last to first, reading
						// faceUp backwards from index total - 1.
						int total = 0;
						for (int i = 0; i < right.slots.size(); i++) {
							int slot = ((Integer) right.slots.elementAt(i)).intValue();
							if (slot == 2) {
								total += 4;
							}
							else {
								total += 3;
							}
						}
						int rightIndex = total - 1;
						for (int i = right.slots.size() - 1; i >= 0; i--) {
							int slot = ((Integer) right.slots.elementAt(i)).intValue();
							int m = 0;
							if (rightIndex == total - 1) {
								drawSmallItem(gr, rightX, rightY, right.faceUp[rightIndex]);
								rightY += 7;
								rightX += 3;
								rightIndex--;
								m = 1;
							}
							for (; m < 3; m++) {
								drawSmallItem(gr, rightX, rightY, right.faceUp[rightIndex]);
								rightY += 7;
								rightX += 3;
								rightIndex--;
							}
							if (slot == 2) {
								drawSmallItem(gr, rightX - 5, rightY - 22, right.faceUp[rightIndex]);
								rightIndex--;
							}
						}

						// left player
						Hero left = state.gameState.heroes[3];
						int leftIndex = 0;
						int leftY = 133;
						int leftX = 40;
						// Melds run down and to the left from 40,133, and the concealed tiles
						// continue the same diagonal. A fourth tile is placed 5 px right of and 22
						// px above the end of its group.
						for (int i = 0; i < left.slots.size(); i++) {
							int slot = ((Integer) left.slots.elementAt(i)).intValue();
							for (int m = 0; m < 3; m++) {
								drawBadge(gr, leftX, leftY, left.faceUp[leftIndex]);
								leftIndex++;
								leftY += 7;
								leftX -= 3;
							}
							if (slot == 2) {
								drawBadge(gr, leftX + 5, leftY - 22, left.faceUp[leftIndex]);
								leftIndex++;
							}
						}
						if (state.gameState.activePlayer != left.owner) {
							for (int i = 0; i < left.count; i++) {
								drawImageRegion(gr,images[66], leftX, leftY, 32, 1, 12, 25);
								leftY += 6;
								leftX -= 3;
							}
						}
						else {
							for (int i = 0; i < left.count; i++) {
								drawBadge(gr, leftX, leftY, left.faceDown[i]);
								leftY += 7;
								leftX -= 3;
							}
						}

						// own hand
						Hero own = state.gameState.heroes[0];
						int ownIndex = 0;
						int ownX = 7;
						// Melded tiles sit 16 px apart at y 233. A fourth tile is drawn at ownX -
						// 32, which is over the middle tile of the three just drawn, and 5 px
						// higher.
						for (int i = 0; i < own.slots.size(); i++) {
							int slot = ((Integer) own.slots.elementAt(i)).intValue();
							for (int m = 0; m < 3; m++) {
								drawItem(gr, ownX, 233, own.faceUp[ownIndex]);
								ownIndex++;
								ownX += 16;
							}
							if (slot == 2) {
								drawItem(gr, ownX - 32, 228, own.faceUp[ownIndex]);
								ownIndex++;
							}
						}
						ownX++;
						if (state.gameState.activePlayer != own.owner) {
							// order[] maps each display position to a faceDown index. When an
							// extra tile is held, the tile at drawnIndex is lifted 4 px and the
							// last tile is set 1 px apart. For example, with 14 tiles and
							// drawnIndex 13, the final tile is drawn at y 229.
							int raised = -1;
							if (own.count % 3 == 2) {
								raised = state.gameState.drawnIndex;
							}
							int i;
							for (i = 0; i < own.count - 1; i++) {
								int lift;
								if (raised == i) {
									lift = -4;
								}
								else {
									lift = 0;
								}
								drawPlainCard(gr, ownX, lift + 233, own.faceDown[own.order[i]]);
								ownX += 16;
							}
							if (own.count % 3 == 2) {
								ownX++;
							}
							int lift;
							if (raised == i) {
								lift = -4;
							}
							else {
								lift = 0;
							}
							drawPlainCard(gr, ownX, lift + 233, own.faceDown[own.order[i]]);
						}
						else {
							for (int i = 0; i < own.count; i++) {
								drawItem(gr, ownX, 233, own.faceDown[i]);
								ownX += 16;
							}
						}

						if (state.gameState.actionType != -1) {
							drawParty(gr);
						}

						if (state.gameState.actionType != -1) {
							// speech bubble of the acting player
							resetClip(gr);
							int frameY = 0;
							int bubble = -1;
							// The bubble image stacks two frames vertically, each textHeight tall.
							// On odd frameCount values the lower half is shown. For example, a 40
							// px tall image shows rows 20 to 39 on odd frames.
							if (state.frameCount % 2 == 1) {
								frameY = 37;
							}
							switch (state.gameState.actionType) {
							case 0:
								bubble = 65;
								break;
							case 1:
								bubble = 55;
								break;
							case 2:
								bubble = 13;
								break;
							case 3:
								bubble = 71;
								break;
							default:
								break;
							}
							if (bubble != -1) {
								// Adding 4 before the modulo keeps the result from 0 to 3 for
								// rotation down to -4. For example, rotation -1 becomes side 3,
								// the left seat's bubble.
								int side = (4 + state.gameState.rotation) % 4;
								int boxX = 0;
								int boxY = 0;
								int tailX = 0;
								int tailY = 0;
								boolean tailLeft = true;
								int boxWidth = getImageWidth(images[57]);
								int boxHeight = getImageHeight(images[57]);
								int tailWidth = getImageWidth(images[58]);
								int tailHeight = getImageHeight(images[58]);
								int textWidth = getImageWidth(images[bubble]);
								int textHeight = getImageHeight(images[bubble]) / 2;
								switch (side) {
								case 0:
									{
										int bottom = 260 - boxHeight;
										tailLeft = true;
										boxX = 165 - boxWidth / 3;
										boxY = bottom - boxHeight / 5;
										tailX = boxX + 5;
										tailY = boxY + boxHeight - tailHeight;
										break;
									}
								case 1:
									tailLeft = false;
									boxX = 150 - (boxWidth << 1) / 3;
									boxY = 65 - boxHeight / 5;
									tailX = boxX + boxWidth - tailWidth - 5;
									tailY = boxY + boxHeight - tailHeight;
									break;
								case 2:
									tailLeft = false;
									boxX = 75 - (boxWidth << 1) / 4;
									boxY = 0 + boxHeight / 5;
									tailX = boxX + boxWidth - tailWidth - 5;
									tailY = boxY + boxHeight - tailHeight;
									break;
								case 3:
									tailLeft = true;
									boxX = 90 - boxWidth / 3;
									boxY = 65 - boxHeight / 5;
									tailX = boxX + 5;
									tailY = boxY + boxHeight - tailHeight;
									break;
								default:
									break;
								}
								drawImage(gr,images[57], boxX, boxY, 20);
								// The tail image comes from 58 or 59 depending on which side the
								// box opens toward, and it is drawn 10 px below the computed
								// tailY.
								drawImage(gr,images[tailLeft ? 58 : 59], tailX, tailY + 10, 20);
								int textX = boxX + (boxWidth - textWidth) / 2;
								int textY = boxY + (boxHeight - textHeight) / 2;
								if (frameY != 0) {
									frameY = textHeight;
								}
								drawImageRegion(gr,images[bubble], textX, textY, 0, frameY, 45, textHeight);
								resetClip(gr);
							}
						}
						else if (state.gameState.kind == -2 && state.gameState.items != null
								&& state.gameState.items.size() > state.gameState.selectedItem
								&& state.gameState.selectedItem >= 0) {
							Vector[] vl = new Vector[4];
							for (int i = 0; i < 4; i++) {
								vl[i] = new Vector();
							}
							Storage item = (Storage) state.gameState.items.elementAt(state.gameState.selectedItem);
							// group maps the selected option's kind to one of four rows: kinds 0
							// to 2 to row 1, kind 3 to row 0, kinds 4 and 7 to 15 to row 2, and
							// kinds 5, 16 and 20 to row 3. Any other kind, such as 21, leaves
							// group at -1, so no row is highlighted. vl collects the option
							// indices belonging to each row.
							int group = -1;
							switch (item.kind) {
							case 0:
							case 1:
							case 2:
								group = 1;
								break;
							case 3:
								group = 0;
								break;
							case 4:
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
								group = 2;
								break;
							case 5:
							case 16:
							case 20:
								group = 3;
								break;
							default:
								break;
							}
							for (int i = 0; i < state.gameState.items.size(); i++) {
								switch (((Storage) state.gameState.items.elementAt(i)).kind) {
								case 0:
								case 1:
								case 2:
									vl[1].addElement(new Integer(i));
									break;
								case 3:
									vl[0].addElement(new Integer(i));
									break;
								case 4:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
									vl[2].addElement(new Integer(i));
									break;
								case 5:
								case 16:
								case 20:
									vl[3].addElement(new Integer(i));
									break;
								default:
									break;
								}
							}
							int frameX = 0;
							int[] cards = new int[3];
							// While a claim option is shown, the arrow follows item.seat instead
							// of gameState.facing.
							facing = item.seat;
							// The option panel is drawn only for seat 0's options. frameX serves
							// only as a flag below: a negative value suppresses the panel.
							if (item.seat == 0) {
								int marked = -1;
								switch (item.kind) {
								// For kinds 0 to 2 the run is three ids 4 apart, which are
								// consecutive faces, and marked points at the claimed tile. For
								// example, kind 0 with card 40 shows 32, 36 and 40 with the third
								// outlined; kind 1 centers the claimed tile, and kind 2 puts it
								// first.
								case 0:
									frameX = 0;
									marked = 2;
									cards[0] = item.card - 8;
									cards[1] = cards[0] + 4;
									cards[2] = cards[0] + 8;
									break;
								case 1:
									frameX = 0;
									marked = 1;
									cards[0] = item.card - 4;
									cards[1] = cards[0] + 4;
									cards[2] = cards[0] + 8;
									break;
								case 2:
									frameX = 0;
									marked = 0;
									cards[0] = item.card;
									cards[1] = cards[0] + 4;
									cards[2] = cards[0] + 8;
									break;
								case 3:
									frameX = 40;
									marked = 0;
									cards[0] = item.card;
									cards[1] = cards[0];
									cards[2] = cards[0];
									break;
								case 4:
									marked = 0;
									frameX = 80;
									cards = new int[4];
									cards[0] = item.card;
									cards[1] = cards[0];
									cards[2] = cards[0];
									cards[3] = cards[0];
									break;
								// Slots set to -1 are skipped when drawing but still advance cardX
								// by 16. The claimed tile therefore appears alone in the middle
								// position.
								case 5:
								case 16:
									marked = 1;
									cards[0] = -1;
									cards[1] = item.card;
									cards[2] = -1;
									frameX = 120;
									break;
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
									marked = 0;
									frameX = 80;
									cards = new int[4];
									cards[0] = item.card - 144;
									cards[1] = cards[0];
									cards[2] = cards[0];
									cards[3] = cards[0];
									break;
								case 20:
									cards = new int[0];
									frameX = 120;
									break;
								// Kind 21 shows an empty panel, unless itemUsed is set, in which
								// case frameX = -1 skips the panel entirely.
								case 21:
									if (state.gameState.itemUsed) {
										frameX = -1;
										break;
									}
									frameX = 160;
									break;
								default:
									break;
								}
								resetClip(gr);
								drawSpeech(gr);
								if (frameX >= 0) {
									drawImage(gr,images[2], 23, 30, 20);
									drawBorder(gr, 80, 91, 84, 30, 1, 1, 0);
									fillRectColor(gr, 81, 92, 82, 28, 0x444444);
									// Each of the four rows is 23 px tall. A row with no options
									// is covered by image 0. The row holding the selected option
									// is bracketed by texts[31] and texts[32].
									int rowY = 130;
									for (int i = 0; i < 4; i++) {
										int icon = 55;
										if (i == 0) {
											icon = 4;
										}
										else if (i == 1) {
											icon = 5;
										}
										else if (i == 2) {
											icon = 3;
										}
										else if (i == 3) {
											icon = 6;
										}
										drawImage(gr,images[icon], 95, rowY, 0);
										if (vl[i].size() > 0) {
											if (i == group) {
												drawOutlinedText(gr,state.texts[31], 80, rowY + 1, 0, 0xffffff, 0x13762a);
												drawOutlinedText(gr,state.texts[32], 153, rowY + 1, 0, 0xffffff, 0x13762a);
											}
										}
										else {
											drawImage(gr,images[0], 95, rowY, 0);
										}
										rowY += 23;
									}
									// Centers the tiles in the 84 px panel; - binds tighter than
									// >>. For example, 3 tiles give 80 + (84 - 48) / 2 = 98, and 4
									// tiles give 90.
									int cardX = 80 + (84 - (cards.length << 4) >> 1);
									for (int i = 0; i < cards.length; i++) {
										if (cards[i] >= 0) {
											drawPlainCard(gr, cardX, 93, cards[i]);
											if (i == marked) {
												drawBorder(gr, cardX, 93, 16, 26, 1, 1, 0xff0000);
											}
										}
										cardX += 16;
									}
									for (int i = 0; i < 4; i++) {
										vl[i].removeAllElements();
									}
								}
							}
						}

						// arrow towards the player in turn
						int direction = (facing + 4) % 4;
						if (direction != 0) {
							int arrow = 53;
							int arrowX = 120;
							int arrowY = 248;
							int dx = 0;
							int dy = 0;
							int blink = state.frameCount % 6 / 3;
							switch (direction) {
							case 1:
								arrow = 56;
								arrowX = 228;
								arrowY = 190;
								if (blink == 0) {
									dx = 4;
								}
								break;
							case 2:
								arrow = 54;
								arrowX = 120;
								arrowY = 12;
								if (blink == 0) {
									dy = -4;
								}
								break;
							case 3:
								arrow = 37;
								arrowX = 12;
								arrowY = 190;
								if (blink == 0) {
									dx = -4;
								}
								break;
							default:
								break;
							}
							int w = getImageWidth(images[arrow]);
							int h = getImageHeight(images[arrow]);
							drawImage(gr,images[arrow], arrowX + dx - (w >> 1), arrowY + dy - (h >> 1), 20);
						}
					}
					break;

				case 2:
					drawWin(gr);
					break;

				case 5:
					fillRectColor(gr, 0, 0, 240, 260, 0xffffff);
					drawImage(gr,images[39], 120, 130, 3);
					break;

				case 7:
					// menu
					{
						drawImage(gr,images[12], 0, 0, 20);
						int sy = 0;
						// Each menu id selects a 26 px row of image 38. The strip is drawn 90 by
						// 26 at 75,205, and image 58 is placed to the left and right of it. Ids
						// without a case use row 0.
						switch (state.menuItems[state.menuCursor]) {
						case 0:
							sy = 0;
							break;
						case 1:
							sy = 52;
							break;
						case 2:
							sy = 26;
							break;
						case 3:
							sy = 78;
							break;
						case 4:
							sy = 104;
							break;
						case 6:
							sy = 182;
							break;
						case 168:
							sy = 130;
							break;
						case 169:
							sy = 156;
							break;
						default:
							break;
						}
						drawImageRegion(gr,images[38],75, 205, 0, sy, 90, 26);
						resetClip(gr);
						int offset_y = 208 + (getFontHeight(gr.getFont()) - getImageHeight(images[37]))/2;
						drawImage(gr,images[58], 60, offset_y-5,17);
						drawImage(gr,images[58], 177, offset_y-5,17);
					}
					break;

				case 10:
					drawTextPage(gr, 0);
					drawSoftKey(gr, 1);
					break;

				case 11:
					// volume
					{
						drawImage(gr,images[1], 0, 0, 20);
						// The label outline is green only while menuSelection is 0.
						int color = state.menuSelection == 0 ? 0x13762a : 0xfcffcc;
						drawOutlinedText(gr,state.texts[30], 110, 90, 24, 0xfcffcc, color);
						switch (state.volume) {
						// The cases fall through on purpose, so level n fills bars n down to 1. A
						// volume of 3 fills the three lowest bars.
						case 5:
							fillRectColor(gr,181,78,12,25,0xd25400);
						case 4:
							fillRectColor(gr,168,81,12,22,0xf66e00);
						case 3:
							fillRectColor(gr,155,84,12,19,0xff890a);
						case 2:
							fillRectColor(gr,142,87,12,16,0xffa748);
						case 1:
							fillRectColor(gr,129,90,12,13,0xffc280);
							break;
						default:
							break;
						}
						drawBorder(gr,181,78,12,25,1,1, 0xfcffcc);
						drawBorder(gr,168,81,12,22,1,1, 0xfcffcc);
						drawBorder(gr,155,84,12,19,1,1, 0xfcffcc);
						drawBorder(gr,142,87,12,16,1,1, 0xfcffcc);
						drawBorder(gr,129,90,12,13,1,1, 0xfcffcc);
						drawTitle(gr, 2);
						drawSoftKey(gr, 1);
					}
					break;

				case 12:
					drawTextPage(gr, 3);
					drawSoftKey(gr, 1);
					break;

				case 13:
					drawQuitQuestion(gr);
					break;

				case 14:
					drawQuitQuestion(gr);
					break;

				case 15:
					drawScores(gr);
					break;

				case 16:
					// character select
					{
						drawImage(gr,images[1], 0, 0, 20);
						drawImage(gr,images[64], 120, 0, 17);
						// Entries above 3 use portraits from image 92. The first four use 60 +
						// menuCursor.
						int selected = state.menuCursor + state.menuSelection;
						drawImage(gr,images[GameRoomMain.characterFrames[selected][0][1]],
								GameRoomMain.characterX[selected][2][1], 130, 36);
						int portrait;
						if (selected > 3) {
							portrait = 92 + selected - 4;
						}
						else {
							portrait = 60 + state.menuCursor;
						}
						drawImage(gr,images[portrait], 80, 40, 20);
						fillRectColor(gr, 30, 110, 50, getFontHeight(gr.getFont()) + 4, 0x13762a);
						drawColoredText(gr, state.resourceEntries[selected].caption, 55, 112, 17, 0xfcffcc);
						fillRectColor(gr, 10, 130, 220, 110, 0x13762a);
						// The eight entries form two rows of four 55 px cells. The second row sits
						// one highlight-image height lower. Entries 0 to 3 use icons 30 to 33 and
						// entries 4 to 7 use 88 to 91. Each icon is centered in its cell; for
						// example, a 41 px wide icon gets dx 7.
						for (int i = 0; i < 8; i++) {
							int cellY;
							int column;
							if (i < 4) {
								cellY = 130;
								column = i;
							}
							else {
								column = i - 4;
								cellY = 130 + getImageHeight(images[96]);
							}
							int cellX = 10 + column * 55;
							int icon = i;
							int base;
							if (icon > 3) {
								icon -= 4;
								base = 88;
							}
							else {
								base = 30;
							}
							if (selected == i) {
								drawImage(gr,images[96], cellX + 6, cellY, 0);
							}
							int dx = (55 - getImageWidth(images[icon + base])) / 2;
							int dy = (55 - getImageHeight(images[icon + base])) / 2;
							drawImage(gr,images[icon + base], cellX + dx, cellY + dy, 0);
						}
						drawSoftKey(gr, 0);
						drawSoftKey(gr, 2);
					}
					break;

				case 17:
					drawDrawnHand(gr);
					break;

				case 18:
					drawPauseMenu(gr);
					break;

				case 19:
					drawAbout(gr);
					break;

				case 20:
					drawImage(gr,images[1], 0, 0, 20);
					if (GameRoomMain.menuLabels == null || GameRoomMain.menuLabels.length == 0) {
						drawLoading(gr);
					}
					// The text area has to be set right before drawLines, because drawBar
					// afterwards points TextWrapper at the scroll-bar column.
					TextWrapper.setArea(9, 41, 217, 187);
					TextWrapper.drawLines(gr, GameRoomMain.menuLabels, state.menuSelection, 2, 21, statisticsColumns, null);
					drawBar(gr, state.menuSelection, GameRoomMain.menuLabels.length / 2, 21, 187, 36);
					drawTitle(gr, 5);
					resetClip(gr);
					drawSoftKey(gr, 1);
					break;

				case 21:
					drawImage(gr,images[1], 0, 0, 20);
					drawColoredText(gr,state.texts[76],120, 120, 17, 0xfcffcc);
					drawSoftKey(gr, 0);
					drawSoftKey(gr, 2);
					break;

				case 31:
					drawImage(gr,images[12], 0, 0, 20);
					// frameCount / 2 % 3 equals 1 on two of every six frames, so the prompt is
					// visible for four frames and hidden for two. For example, it is hidden on
					// frames 2 and 3.
					if (state.frameCount / 2 % 3 != 1) {
						drawOutlinedText(gr,state.texts[155], 120, 209, 17, 0xffffff, 0x13762a);
					}
					break;

				case 33:
					drawImage(gr,images[1], 0, 0, 20);
					drawColoredText(gr,state.texts[167],120, 120, 17, 0xfcffcc);
					drawImage(gr,images[36], 0, 260, 36);
					drawImage(gr,images[35], 240, 260, 40);
					break;

				default:
					break;
				}
				resetClip(gr);
			}
		}
		catch(Exception e) {e.printStackTrace();}
		state.painting = false;
	}

	/**
	 * Speech is indexed like resourceEntries, starting at 1. Each balloon is an outer rounded box
	 * in defaultColor and a 1 px smaller inner box in colour 0, with the text centered on cx.
	 */
	private void drawSpeech(Graphics gr) {
		for (int i = 1; i < state.resourceEntries.length; i++) {
			if (state.speech[i] != null) {
				int x2 = state.speechX[i], y2 = state.speechY[i];
				String msg = state.speech[i];
				int bk = (i == 1) ? 8 : 9;
				int fg = 0xfcffcc;

				int w = Math.max(0, getTextWidth(msg, gr.getFont()));
				int cx = x2;
				// keep the balloon on screen
				if (x2 - w/2 < 0) {
					cx = w/2;
				}
				else if (x2 + w/2 > 240) {
					cx = 240 - w/2;
				}

				fillRoundBox(gr, cx - w/2 - 2, y2 - 2, w + 4, 25, 5, 5, state.defaultColor);
				fillRoundBox(gr, cx - w/2 - 1, y2 - 1, w + 2, 23, 5, 5, 0);

				if (bk == 8) {
					drawImage(gr,images[8], x2 - w/2 - 2 + w + 2, y2 - 2 + 12, 20);
				}
				else if (bk == 9) {
					drawImage(gr,images[9], x2 - w/2 - 2 + (w + 4)/2, y2 - 2 + 21 + 2, 20);
				}
				drawColoredText(gr, msg, cx, y2, 17, fg);
			}
		}
	}

	/**
	 * Only seats 1 to 3 are drawn. During an action, the seat equal to the computed side uses the
	 * second pose set from characterFrames[f][0][1], while the others keep their idle pose for
	 * their own seat.
	 */
	private void drawParty(Graphics gr) {
		if (state.gameState.actionType != -1) {
			int side = (4 + state.gameState.rotation) % 4;
			for (int a = 1; a < 4; a++) {
				int f = state.seatCharacters[a];
				if (a == side) {
					drawImage(gr,images[GameRoomMain.characterFrames[f][0][1]],
							GameRoomMain.characterX[f][a-1][1],
							GameRoomMain.characterY[f][a-1][1], 20);
				}
				else {
					drawImage(gr,images[GameRoomMain.characterFrames[f][a-1][0]],
							GameRoomMain.characterX[f][a-1][0],
							GameRoomMain.characterY[f][a-1][0], 20);
				}
			}
			return;
		}
		for (int a = 1; a < 4; a++) {
			int f = state.seatCharacters[a];
			drawImage(gr,images[GameRoomMain.characterFrames[f][a-1][0]],
					GameRoomMain.characterX[f][a-1][0],
					GameRoomMain.characterY[f][a-1][0], 20);
		}
	}

	/**
	 * Draws the header with the winner's wind cell, name, point change and total, and then the
	 * winning hand. It reads state.patterns and state.fan, which showScreen case 2 sets.
	 */
	private void drawWin(Graphics gr) {
		resetClip(gr);
		drawImage(gr,images[1], 0, 0, 20);
		drawTitle(gr, 1);
		drawImage(gr,images[70], 0, 52, 20);
		drawImage(gr,images[68], 0, 54, 20);
		drawImageRegion(gr,images[69], 8, 61, 13*state.gameState.activePlayer, 0, 13, 13);
		resetClip(gr);

		int player = state.gameState.activePlayer;
		gr.setFont(GameRoomMain.smallFont);
		int x2 = 1 + (getImageWidth(images[68]) + 4);
		drawColoredText(gr, GameRoomMain.wrapText(state.getRoomName(state.gameState.activePlayer), GameRoomMain.smallFont, 120),
				x2, 58, 0, 0xfcffcc);
		x2 += getTextWidth(GameRoomMain.wrapText(state.getRoomName(state.gameState.activePlayer), GameRoomMain.smallFont, 120), GameRoomMain.smallFont) + 20;

		String t = state.texts[150] + state.pointChanges[player];
		drawOutlinedText(gr, t, x2, 58, 20, 0xffffff, 0xff);
		x2 += getTextWidth(t, GameRoomMain.smallFont) + 10;

		drawOutlinedText(gr, String.valueOf(state.points[state.gameState.activePlayer]), x2, 58, 20, 0xffffff, 0x13762a);

		x2 = 1;
		int y = 52 + (getImageHeight(images[68]) + 4);
		Hero h = state.gameState.heroes[state.gameState.activePlayer];
		int i3 = 0;
		// A slot value of 2 adds a fourth tile at x2 - 31, which is over the middle tile of its
		// group, 5 px higher. Face-up tiles from the groups' end up to slotCount follow in a plain
		// row.
		for (int i1 = 0; i1 < h.slots.size(); i1++) {
			int d = ((Integer) h.slots.elementAt(i1)).intValue();
			switch (d) {
			case 0:
			case 1:
				for (int m = 0; m < 3; m++) {
					drawItem(gr, x2, y, h.faceUp[i3]);
					x2 += 16;
					i3++;
				}
				break;
			case 2:
				for (int m = 0; m < 3; m++) {
					drawItem(gr, x2, y, h.faceUp[i3]);
					x2 += 16;
					i3++;
				}
				drawItem(gr, x2 - 31, y - 5, h.faceUp[i3]);
				i3++;
				break;
			default:
				break;
			}
		}
		for (; i3 < h.slotCount; i3++) {
			drawItem(gr, x2, y, h.faceUp[i3]);
			x2 += 16;
		}

		// Pattern names alternate between columns 60 and 180 in rows 22 px apart starting at y
		// 119. The loop stops after drawing at y 163, so at most five names appear; seven patterns
		// show the first five.
		for (int i1 = 0; i1 < state.patterns.length; i1++) {
			x2 = ((i1 & 1) == 0) ? 60 : 180;
			y = (i1 >> 1) * 22 + 89 + 30;
			drawOutlinedText(gr, GameState.mjNames[state.patterns[i1]], x2, y, 17, 0xffffff, 0x13762a);
			if (y >= 159) break;
		}

		int imageHeight = getImageHeight(images[48]);
		drawImage(gr,images[48], 283, 181 - (imageHeight - GameRoomMain.smallFont.getHeight())/2, 24);
		drawColoredText(gr, state.texts[35] + state.fan, 238, 181, 24, 0xfcffcc);
		drawSoftKey(gr, 0);
	}

	/**
	 * Four ids share a face, and faces are cut from 13 by 17 cells of image 40, nine per row, over
	 * a 16 by 26 frame. For example, id 50 gives face 12, taken from row 1, column 3, at source
	 * 39,17.
	 */
	private static void drawPlainCard(final Graphics gr, final int x, final int y, final int id) {
		final int image_index = id>>2;
		final int row = image_index/9;
		final int c = image_index % 9;
		drawImageRegion(gr,images[66], x, y, 0, 0, 16, 26);
		drawImageRegion(gr,images[40], x+1, y+7, 13*c, 17*row, 13, 17);
		resetClip(gr);
	}

	/**
	 * Same face lookup as drawPlainCard, but it uses the frame at offset 16 of image 66 and places
	 * the face 1 px below the frame's top instead of 7.
	 */
	private static void drawItem(final Graphics gr, final int x, final int y, int id) {
		// ids from 200 on carry a marker
		boolean q = false;
		if (id >= 200) {
			q = true;
			id %= 200;
		}

		final int image_index = id>>2;
		final int row = image_index/9;
		final int c = image_index % 9;

		drawImageRegion(gr,images[66], x, y, 16, 0, 16, 26);
		drawImageRegion(gr,images[40], x+1, y+1, 13*c, 17*row, 13, 17);
		resetClip(gr);

		if (q) {
			drawImage(gr,images[7],x,y, 20);
		}

		resetClip(gr);
	}

	/**
	 * The face sheet 41 is indexed with the face row along x and the column reversed along y. For
	 * example, face 12 has row 1 and column 3 and is taken from 19,30.
	 */
	private static void drawSmallItem(final Graphics gr, final int x, final int y, final int id) {
		final int image_index = id>>2;
		final int row = image_index/9;
		final int c = image_index % 9;
		drawImageRegion(gr,images[66], x, y, 44, 11, 20, 15);
		drawImageRegion(gr,images[41], x+1, y+1, 19*row, 6*(8-c), 19, 6);
		resetClip(gr);
	}

	/**
	 * Both the face row and the column are mirrored before indexing image 42. This needs faces 0
	 * to 35, that is ids 0 to 143. For example, face 0 is taken from 80,39.
	 */
	private static void drawSpecial(final Graphics gr, final int x, final int y, final int id) {
		final int image_index = id>>2;
		final int row = 3-(image_index/9);
		final int c = 8-(image_index % 9);
		drawImageRegion(gr,images[66], x, y, 106, 9, 10, 17);
		drawImageRegion(gr,images[42], x+1, y, 10*c, 13*row, 10, 13);
		resetClip(gr);
	}

	/**
	 * The two column reversals cancel, so the y offset is 6 * column, while the row is mirrored.
	 * For example, face 12 gives row 2 and is taken from 38,18.
	 */
	private static void drawBadge(final Graphics gr, final int x, final int y, final int id) {
		final int image_index = id>>2;
		final int row = 3-(image_index/9);
		final int c = 8-(image_index % 9);
		drawImageRegion(gr,images[66], x, y, 76, 12, 20, 15);
		drawImageRegion(gr,images[43], x, y+1, 19*row, 6*(8-c), 19, 6);
		resetClip(gr);
	}

	/**
	 * Selects a 34 px row of image 67. Indices without a case, including 4 from drawDrawnHand, use
	 * row 0, the same as index 6.
	 */
	private static void drawTitle(final Graphics gr, final int index) {
		int v = 0;
		switch (index) {
		case 0:
			v = 34;
			break;
		case 1:
			v = 170;
			break;
		case 2:
			v = 68;
			break;
		case 3:
			v = 102;
			break;
		case 5:
			v = 136;
			break;
		case 6:
			v = 0;
			break;
		default:
			break;
		}
		drawImageRegion(gr,images[67], 60, 3, 0, v, 120, 34);
		resetClip(gr);
	}

	private void drawScores(final Graphics gr) {
		drawImage(gr,images[1], 0, 0, 20);
		drawTitle(gr,6);

		// The rows sit 51 px apart at y 29, 80, 131 and 182. An exception is caught here, so the
		// soft key is still drawn.
		try {
			int y = 40 - 11;
			drawRow(gr,0,y);
			drawRow(gr,1,y+= 51);
			drawRow(gr,2,y+= 51);
			drawRow(gr,3,y+= 51);
		}
		catch(Exception e) {e.printStackTrace();}
		drawSoftKey(gr,0);
	}

	/**
	 * The name comes from the character assigned to seat a. The change is shown as texts[152] plus
	 * the value when it is 0 or more, and otherwise as texts[153] plus its magnitude. For example,
	 * -16 becomes texts[153] followed by 16.
	 */
	private void drawRow(final Graphics gr, final int a, final int y) {
		String t = GameRoomMain.wrapText(state.resourceEntries[state.seatCharacters[a]].name, GameRoomMain.smallFont, 120);

		final int ofs_y = (getImageHeight(images[70]) - 21)/2;
		drawColoredText(gr, t, 10, y+ofs_y, 20, 0xfcffcc);

		int score = state.points[a];
		int change = state.pointChanges[a];
		drawOutlinedText(gr, Integer.toString(score), 235, y+ofs_y, 24, 0xffffff, 0xff0000);

		String t2;
		if (change >= 0)
			t2 = state.texts[152] + change;
		else
			t2 = state.texts[153] + (change * -1);
		drawOutlinedText(gr, t2, 160, y+ofs_y, 24, 0xffffff, 0xff);
	}

	/**
	 * Shows 22 px lines of state.lines starting at menuSelection. The scroll bar's count is the
	 * total number of lines, and titleImageId is passed straight to drawTitle.
	 */
	private void drawTextPage(final Graphics gr, int titleImageId) {
		drawImage(gr,images[1],0,0,20);
		TextWrapper.setArea(9, 41, 227, 187);
		gr.setColor(0xfcffcc);
		TextWrapper.drawLines(gr, state.lines, state.menuSelection, 22, 20, null);
		drawBar(gr, state.menuSelection, state.lines.length, 22, 187, 36);
		drawTitle(gr,titleImageId);
		resetClip(gr);
	}

	private void drawQuitQuestion(final Graphics gr) {
		drawImage(gr,images[1],0,0,20);
		drawColoredText(gr, state.texts[20], 120, 120, 17, 0xfcffcc);
		drawSoftKey(gr,0);
		drawSoftKey(gr,2);
	}

	/**
	 * Index 0 draws the left key image 36, and indices 1 and 2 draw right-side images 34 or 35.
	 * Other values draw nothing.
	 */
	private static void drawSoftKey(final Graphics gr, int i) {
		switch (i) {
		case 0:
			drawImage(gr,images[36],0,260, 36);
			return;
		case 1:
			drawImage(gr,images[34],240,260, 40);
			return;
		case 2:
			drawImage(gr,images[35],240,260, 40);
			break;
		default:
			break;
		}
	}

	/**
	 * Every seat's hand is shown face up, including concealed tiles. Rows start at 26, 78, 130 and
	 * 182, because a*209 is divided by 4 only after the multiplication.
	 */
	private void drawDrawnHand(final Graphics gr) {
		drawImage(gr,images[1],0,0,20);
		drawTitle(gr,4);

		for (int a = 0;a < 4;a++) {
			int rowY = 26 + a*209/4;
			drawImage(gr,images[70], 0, rowY, 20);

			int entry = state.seatCharacters[a];
			drawColoredText(gr, GameRoomMain.wrapText(state.resourceEntries[entry].name, GameRoomMain.smallFont, 120), 10, rowY+5, 20, 0xfcffcc);

			int score = state.points[a];
			int it = state.pointChanges[a];
			drawOutlinedText(gr, Integer.toString(score), 235, rowY+5, 24, 0xffffff, 0xff0000);

			String t;
			if (it >= 0)
				t = state.texts[152] + it;
			else t = state.texts[153] + (it*-1);
			drawOutlinedText(gr, t, 160, rowY+5, 24, 0xffffff, 0xff);

			Hero h = state.gameState.heroes[a];
			int ry = rowY + 52 - 26;
			int rx = 5;
			int idx = 0;
			for (int slot = 0;slot<h.slots.size();slot++) {
				int d = ((Integer) h.slots.elementAt(slot)).intValue();
				for (int i = 0;i<3;i++) {
					drawItem(gr, rx, ry, h.faceUp[idx]);
					idx++;
					rx+=(16);
				}
				if (d == 2) {
					drawItem(gr, rx - 31, ry - 5, h.faceUp[idx]);
					idx++;
				}
			}

			rx++;
			for (int i = 0;i<h.count;i++) {
				drawItem(gr, rx, ry, h.faceDown[i]);
				rx+=(16);
			}

			resetClip(gr);
		}
		resetClip(gr);
		drawSoftKey(gr, 0);
	}

	private void loadPauseMenu() {
		loadSelected(new int[] {
				1,
				10,
				30, 31, 32, 33, 88, 89, 90, 91,
				49, 50, 51, 52});
		state.menuCursor = 0;
	}

	/**
	 * Four seat panels 57 px apart are followed by three buttons 80 px apart. The button at
	 * menuCursor is drawn at y 230, 5 px lower than the others.
	 */
	private void drawPauseMenu(final Graphics gr) {
		drawImage(gr,images[1],0,0, 20);

		drawPartyMember(gr, 0, 0, 0);
		drawPartyMember(gr, 1, 0, 57);
		drawPartyMember(gr, 2, 0, 114);
		drawPartyMember(gr, 3, 0, 171);
		for (int a =0;a<3;a++) {
			int x = 3+a*80;
			int button = 0;
			switch(a) {
			case 0:
				button = 49;
				break;
			case 1:
				button = 50;
				break;
			case 2:
				button = 51;
				break;
			default:
				break;
			}
			int w = getImageWidth(images[button]);
			int h = getImageHeight(images[button]);

			drawImage(gr,images[52], x, 245,20);
			resetClip(gr);
			if (a == state.menuCursor) {
				drawImageRegion(gr,images[button], x-3, 230, 0, 0, w, h);
			}
			else {
				drawImageRegion(gr,images[button], x-3, 225, 0, 0, w, h);
			}
			resetClip(gr);
		}
	}

	private void drawAbout(final Graphics gr) {
		drawImage(gr,images[1],0,0,20);
		// The separator passed is the two-character sequence backslash n, not a newline. Lines are
		// centered at x 120 and spaced 21 px apart from y 109.
		String[] lines = Storage.split(state.texts[33], "\\n");
		int y = 109;
		for (int i=0;i<lines.length;i++) {
			drawColoredText(gr, lines[i],120,y, 17, 0xfcffcc);
			y+= (21);
		}
	}

	/**
	 * Only selection and count affect the drawing. The call leaves TextWrapper set to the 6 px
	 * column at x 234, so callers must set the area again before drawing more text.
	 */
	private static void drawBar(final Graphics gr, final int selection, final int count, final int lineHeight, final int height, final int y) {
		TextWrapper.setArea(234, 36, 6, 187);
		TextWrapper.drawScrollBar(gr, count, selection, lineHeight, 0, 0x8b5419, 0xffffcc, 0xffffcc, false, 10);
	}

	private void drawPartyMember(final Graphics gr, final int a, final int x, int y) {
		// Entries above 3 take images from 88; the first four take images from 30. The extra cards
		// are those of the seat a.
		int img_id = state.seatCharacters[a];
		if (img_id > 3) {
			img_id = 58 + state.seatCharacters[a] - 4;
		}

		// Image ids work out to 30 + entry for entries up to 3, and to 84 + entry above 3. For
		// example, entry 5 gives 59, which reads images[89].
		drawImage(gr,images[img_id + 30],0,y, 20);

		if (img_id > 3)
			img_id = state.seatCharacters[a]-4;

		int s = state.points[a];

		drawColoredText(gr, GameRoomMain.wrapText(state.getRoomName(a),GameRoomMain.smallFont,120),55,y+2, 20, 0xfcffcc);
		drawColoredText(gr, Integer.toString(s), 236, y+4, 24, 0xfcffcc);

		int rowY = y + 50 - getImageHeight(images[10]);
		int x1 = 55;
		Hero h = state.gameState.heroes[a];
		if (h.extraCount > 0) {
			for (int i = 0;i<h.extraCount;i++) {
				// Each extra card selects a 13 px cell of image 10 at index card - 136. The cells
				// run left to right from x 55 along the bottom of the seat's 50 px panel.
				int id = h.extraCards[i] - 136;
				drawImageRegion(gr, images[10], x1, rowY, id * 13, 0, 13, 18);
				x1 += 13;
			}
			resetClip(gr);
		}
	}

	/**
	 * A lighter switch than showScreen. It leaves previousScreen, frameCount and keyDelay as they
	 * were and remembers the screen beneath in overlaidScreen. After an exception, screenId keeps
	 * its old value, but ready is raised anyway.
	 */
	final void showOverlay(final int index) {
		state.ready = false;

		try {
			clearImages();
			switch (index) {
			case 14:
				loadSelected(new int[] {1, 36, 35});

				state.lines = Storage.wrapText(GameRoomMain.smallFont, state.texts[20], 217);

				state.menuSelection = 0;
				state.hintCount = state.lines.length - 8 + 1;
				if (state.hintCount < 1) {
					state.hintCount = 1;
				}
				break;
			case 18:
				loadPauseMenu();
				break;
			default:
				break;
			}

			// The screen being left is remembered in overlaidScreen.
			state.overlaidScreen = state.screenId;
			state.screenId = index;
		}catch(Exception e) {
			e.printStackTrace();
		}

		state.ready = true;
	}

	final void resumeGame() {
		// ready is lowered before waiting, so any paint that starts now draws only the loading
		// animation while the game images are reloaded.
		state.ready = false;
		// wait for a running paint to finish
		while (state.painting) {
			GameRoomMain.pause(50);
		}

		try {
			loadSelected(gameImages);
		}catch(Exception e) {
			// image loading errors are ignored here
		}

		// Returns to the game view even if loading failed, and overlaidScreen is left untouched.
		state.screenId = 1;
		state.ready = true;
	}

	/**
	 * onHide and onShow only toggle GameMidlet.hidden; no drawing state here changes.
	 */
	public final void onHide() {
		GameMidlet.hidden = true;
	}

	public final void onShow() {
		GameMidlet.hidden = false;
	}
}
