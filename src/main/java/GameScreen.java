/*
 * Runs the game loop: every 100 ms, step advances play on screen 1, times out the splash screen,
 * hands at most one pending key to keyPressed and repaints. All state is read and changed through
 * the shared GameRoomMain. keyPressed switches on screenId, and each case moves a cursor or calls
 * showScreen or showOverlay. Action 21 is the left soft key and 22 the right soft key. The same
 * object listens to the nickname box and, through purchase, handles the trial form's Buy.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The game loop, about ten frames a second, and the keys of every screen (GameRoomMain.screenId).
 * Also listens to the nickname box and takes the trial form's Buy.
 */
public final class GameScreen implements Runnable, Stepper, CommandListener {

	public boolean running = true;

	BillingService billing = new BillingService();

	private final GameRoomMain state;

	public GameScreen(final GameRoomMain state) {
		this.state = state;
		state.nickBox.addCommand(state.okCommand);
		state.nickBox.addCommand(state.backCommand);
		state.nickBox.setCommandListener(this);
	}

	public void run() {
		while (running) {
			if (!GameMidlet.hidden) {
				step();
			}
			try {
				Thread.sleep(100L);
			}
			catch (Exception ex) {
			}
		}
	}

	/** One frame: the hand moves on, a pending key is handled, the canvas repaints. */
	void step() {
		// frameCount drives both the splash timeout and the keyDelay check below.
		state.frameCount++;
		if (state.screenId == 1) {
			state.updateGameState();
			// screenId is checked again because updateGameState may have changed the screen. Phase
			// 2 ends the hand: a winner (activePlayer >= 0) leads to screen 2, and a drawn hand to
			// 17.
			if (state.screenId == 1 && state.gameState.phase == 2) {
				state.canvas.showScreen(state.gameState.activePlayer >= 0 ? 2 : 17);
			}
		}
		else if (state.screenId == 5 && state.frameCount > 20) {
			state.canvas.showScreen(31);
		}
		// A key is acted on only once frameCount has reached keyDelay.
		if (state.canvas.wasKeyPressed() && state.frameCount >= state.keyDelay) {
			keyPressed(state.canvas.action);
		}
		state.canvas.refresh();
	}

	private static boolean isUp(final int a) {
		return a == 2 || a == 14;
	}

	private static boolean isDown(final int a) {
		return a == 8 || a == 15;
	}

	private static boolean isLeft(final int a) {
		return a == 4 || a == 16;
	}

	private static boolean isRight(final int a) {
		return a == 5 || a == 17;
	}

	private static boolean isSelect(final int a) {
		return a == 6 || a == 18 || a == 23;
	}

	void keyPressed(final int a) {
		final GameCanvas canvas = state.canvas;
		switch (state.screenId) {
		case 5:
			canvas.showScreen(31);
			break;
		case 31:
		case 19:
			canvas.showScreen(7);
			break;
		case 7:
			if (isLeft(a)) {
				// Adding length - 1 before the modulo wraps left without going negative: with 6
				// items, cursor 0 becomes (0 + 5) % 6 = 5.
				state.menuCursor = (state.menuCursor + state.menuItems.length - 1) % state.menuItems.length;
			}
			else if (isRight(a)) {
				state.menuCursor = (state.menuCursor + 1) % state.menuItems.length;
			}
			else if (isSelect(a)) {
				openEntry(state.menuItems[state.menuCursor]);
			}
			break;
		case 10:
		case 12:
		case 20:
			// List screens 10, 12 and 20 share menuSelection, which is bounded by hintCount. Only
			// screen 20 leads on to screen 21 with the left soft key.
			if (isUp(a) && state.menuSelection > 0) {
				state.menuSelection--;
			}
			else if (isDown(a) && state.menuSelection < state.hintCount - 1) {
				state.menuSelection++;
			}
			else if (a == 21 && state.screenId == 20) {
				canvas.showScreen(21);
			}
			else if (a == 22) {
				canvas.showScreen(7);
			}
			break;
		case 11:
			// Volume stays in 0..5, and each change plays clip 1 once as a sample, for example
			// volume 3 plays at 3 * 100 / 5 = 60 percent.
			if ((isLeft(a) && state.volume > 0) || (isRight(a) && state.volume < 5)) {
				state.volume += isLeft(a) ? -1 : 1;
				state.sound.play(1, 1, state.volume * 100 / 5);
				state.saveSettings();
			}
			else if (a == 22) {
				canvas.showScreen(7);
			}
			break;
		case 21:
			if (a == 21) {
				// The left soft key zeroes every counter and saves; either soft key returns to
				// screen 20.
				for (int i = 0; i < state.profile.stats.length; i++) {
					state.profile.stats[i] = 0;
				}
				state.saveProfile();
			}
			if (a == 21 || a == 22) {
				canvas.showScreen(20);
			}
			break;
		case 33:
			if (a == 21) {
				// The loop is stopped before notifyDestroyed so no further step runs.
				running = false;
				state.midlet.notifyDestroyed();
			}
			else if (a == 22) {
				canvas.showScreen(7);
			}
			break;
		case 16:
			pickCharacter(a);
			break;
		case 1:
			if (a == 21) {
				canvas.showOverlay(18);
			}
			else if (isLeft(a) || isRight(a)) {
				state.gameState.moveCursor(isLeft(a) ? -1 : 1);
			}
			else if (isSelect(a)) {
				state.gameState.select();
			}
			else if (a == 22) {
				state.gameState.pass();
			}
			break;
		case 18:
			// Overlay 18 has three entries, cursor 0..2, with no wrap: 0 resumes, 1 opens overlay
			// 14, and 2 goes to screen 15.
			if (isLeft(a) && state.menuCursor > 0) {
				state.menuCursor--;
			}
			else if (isRight(a) && state.menuCursor < 2) {
				state.menuCursor++;
			}
			else if (isSelect(a)) {
				if (state.menuCursor == 0) {
					canvas.resumeGame();
				}
				else if (state.menuCursor == 1) {
					canvas.showOverlay(14);
				}
				else {
					canvas.showScreen(15);
				}
			}
			break;
		case 14:
		case 13:
			if (a == 21) {
				canvas.showScreen(7);
			}
			else if (a == 22 && state.screenId == 14) {
				canvas.showOverlay(18);
			}
			else if (a == 22) {
				canvas.showScreen(15);
			}
			break;
		case 2:
		case 17:
			if (a == 21 || isSelect(a)) {
				// Only a win changes the scores, so only a win can finish the game.
				if (state.screenId == 2) {
					state.finished = state.lowestPoints <= 0;
				}
				canvas.showScreen(15);
			}
			break;
		case 15:
			if (a == 21 || isSelect(a)) {
				// Once the hand is over (phase 2), screen 15 goes on to screen 1; otherwise it
				// goes back to overlay 18.
				if (state.gameState.phase == 2) {
					canvas.showScreen(1);
				}
				else {
					canvas.showOverlay(18);
				}
			}
			else if (a == 22 && state.gameState.phase == 2) {
				canvas.showScreen(13);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a menu item value to a screen, and values it does not list do nothing. Item 168 leaves
	 * the canvas for the nickname box, filled in with the current name.
	 */
	private void openEntry(final int entry) {
		switch (entry) {
		case 0:
			state.canvas.showScreen(16);
			break;
		case 1:
			state.canvas.showScreen(12);
			break;
		case 2:
			state.canvas.showScreen(10);
			break;
		case 3:
			state.canvas.showScreen(11);
			break;
		case 4:
			state.canvas.showScreen(20);
			break;
		case 168:
			state.nickBox.setString(state.player.name);
			Display.getDisplay(state.midlet).setCurrent(state.nickBox);
			break;
		case 169:
			state.canvas.showScreen(19);
			break;
		case 6:
			state.canvas.showScreen(33);
			break;
		default:
			break;
		}
	}

	/**
	 * Character select: the arrows move over two rows of four, select or left soft seats the
	 * character at nextSeat, and after seat 3 the table is registered and the game starts.
	 */
	private void pickCharacter(final int a) {
		// The cursor covers 0..7 as two rows of four, so % 4 is the column. Up and down switch
		// rows: 6 becomes (6 + 4) % 8 = 2.
		if (isLeft(a) && state.menuSelection % 4 > 0) {
			state.menuSelection--;
		}
		else if (isRight(a) && state.menuSelection % 4 < 3) {
			state.menuSelection++;
		}
		else if (isUp(a) || isDown(a)) {
			state.menuSelection = (state.menuSelection + 4) % 8;
		}
		else if (a == 22) {
			state.canvas.showScreen(7);
		}
		else if (a == 21 || isSelect(a)) {
			// The player's own PlayerInfo is used for seat 0, so only the characters picked for
			// seats 1..3 give names below.
			state.seatCharacters[state.nextSeat++] = state.menuSelection;
			if (state.nextSeat > 3) {
				final RoomInfo room = new RoomInfo();
				room.playerIds = new String[] { "0", "1", "2", "3" };
				state.playerTable.put("0", state.player);
				for (int i = 1; i < 4; i++) {
					final PlayerInfo player = new PlayerInfo();
					player.name = state.resourceEntries[state.seatCharacters[i]].name;
					state.playerTable.put(room.playerIds[i], player);
				}
				state.roomTable.put("1", room);
				state.selectedRoomId = "1";
				state.finished = true;
				state.canvas.showScreen(1);
			}
		}
	}

	/** The nickname box: OK keeps a name that isShortText accepts, Back leaves it unchanged. */
	public void commandAction(final Command command, final Displayable displayable) {
		// A rejected name returns with the box still showing. Back, or an accepted name, goes back
		// to the canvas.
		if (command == state.okCommand) {
			final String name = state.nickBox.getString();
			if (!GameRoomMain.isShortText(name)) {
				return;
			}
			state.player.name = name;
			GameRoomMain.saveNickname();
		}
		Display.getDisplay(state.midlet).setCurrent(state.canvas);
	}

	/** Buy on the trial form: only a paid answer activates the game. */
	public void purchase() {
		// If buy returns false, the game stays unactivated and the display is not changed.
		if (billing.buy()) {
			GameMidlet.activate();
			Display.getDisplay(state.midlet).setCurrent(state.canvas);
		}
	}
}
