import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The game loop, about ten frames a second, and the keys of every screen (GameRoomMain.turnIndex).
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
		state.frameCount++;
		if (state.turnIndex == 1) {
			state.updateGameState();
			if (state.turnIndex == 1 && state.gameState.phase == 2) {
				state.canvas.mapKey(state.gameState.activePlayer >= 0 ? 2 : 17);
			}
		}
		else if (state.turnIndex == 5 && state.frameCount > 20) {
			state.canvas.mapKey(31);
		}
		if (state.canvas.wasKeyPressed() && state.frameCount >= state.levelIndex) {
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
		switch (state.turnIndex) {
		case 5:
			canvas.mapKey(31);
			break;
		case 31:
		case 19:
			canvas.mapKey(7);
			break;
		case 7:
			if (isLeft(a)) {
				state.maxRounds = (state.maxRounds + state.menuItems.length - 1) % state.menuItems.length;
			}
			else if (isRight(a)) {
				state.maxRounds = (state.maxRounds + 1) % state.menuItems.length;
			}
			else if (isSelect(a)) {
				openEntry(state.menuItems[state.maxRounds]);
			}
			break;
		case 10:
		case 12:
		case 20:
			if (isUp(a) && state.menuSelection > 0) {
				state.menuSelection--;
			}
			else if (isDown(a) && state.menuSelection < state.hintCount - 1) {
				state.menuSelection++;
			}
			else if (a == 21 && state.turnIndex == 20) {
				canvas.mapKey(21);
			}
			else if (a == 22) {
				canvas.mapKey(7);
			}
			break;
		case 11:
			if ((isLeft(a) && state.roomStatus > 0) || (isRight(a) && state.roomStatus < 5)) {
				state.roomStatus += isLeft(a) ? -1 : 1;
				state.sound.play(1, 1, state.roomStatus * 100 / 5);
				state.saveSettings();
			}
			else if (a == 22) {
				canvas.mapKey(7);
			}
			break;
		case 21:
			if (a == 21) {
				for (int i = 0; i < state.profile.stats.length; i++) {
					state.profile.stats[i] = 0;
				}
				state.saveProfile();
			}
			if (a == 21 || a == 22) {
				canvas.mapKey(20);
			}
			break;
		case 33:
			if (a == 21) {
				running = false;
				state.midlet.notifyDestroyed();
			}
			else if (a == 22) {
				canvas.mapKey(7);
			}
			break;
		case 16:
			pickCharacter(a);
			break;
		case 1:
			if (a == 21) {
				canvas.reset(18);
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
			if (isLeft(a) && state.maxRounds > 0) {
				state.maxRounds--;
			}
			else if (isRight(a) && state.maxRounds < 2) {
				state.maxRounds++;
			}
			else if (isSelect(a)) {
				if (state.maxRounds == 0) {
					canvas.pushScreen();
				}
				else if (state.maxRounds == 1) {
					canvas.reset(14);
				}
				else {
					canvas.mapKey(15);
				}
			}
			break;
		case 14:
		case 13:
			if (a == 21) {
				canvas.mapKey(7);
			}
			else if (a == 22 && state.turnIndex == 14) {
				canvas.reset(18);
			}
			else if (a == 22) {
				canvas.mapKey(15);
			}
			break;
		case 2:
		case 17:
			if (a == 21 || isSelect(a)) {
				// Only a win changes the scores, so only a win can finish the game.
				if (state.turnIndex == 2) {
					state.finished = state.lowestPoints <= 0;
				}
				canvas.mapKey(15);
			}
			break;
		case 15:
			if (a == 21 || isSelect(a)) {
				if (state.gameState.phase == 2) {
					canvas.mapKey(1);
				}
				else {
					canvas.reset(18);
				}
			}
			else if (a == 22 && state.gameState.phase == 2) {
				canvas.mapKey(13);
			}
			break;
		default:
			break;
		}
	}

	private void openEntry(final int entry) {
		switch (entry) {
		case 0:
			state.canvas.mapKey(16);
			break;
		case 1:
			state.canvas.mapKey(12);
			break;
		case 2:
			state.canvas.mapKey(10);
			break;
		case 3:
			state.canvas.mapKey(11);
			break;
		case 4:
			state.canvas.mapKey(20);
			break;
		case 168:
			state.nickBox.setString(state.player.name);
			Display.getDisplay(state.midlet).setCurrent(state.nickBox);
			break;
		case 169:
			state.canvas.mapKey(19);
			break;
		case 6:
			state.canvas.mapKey(33);
			break;
		default:
			break;
		}
	}

	/**
	 * Character select: the arrows move over two rows of four, select or left soft seats the
	 * character at cursorX, and after seat 3 the table is registered and the game starts.
	 */
	private void pickCharacter(final int a) {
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
			state.canvas.mapKey(7);
		}
		else if (a == 21 || isSelect(a)) {
			state.seatCharacters[state.cursorX++] = state.menuSelection;
			if (state.cursorX > 3) {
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
				state.canvas.mapKey(1);
			}
		}
	}

	/** The nickname box: OK keeps a name that isShortText accepts, Back leaves it unchanged. */
	public void commandAction(final Command command, final Displayable displayable) {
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
		if (billing.buy()) {
			GameMidlet.activate();
			Display.getDisplay(state.midlet).setCurrent(state.canvas);
		}
	}
}
