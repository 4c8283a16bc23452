/*
 * Builds the game's objects once, links the shared GameRoomMain to the canvas, the MIDlet and the
 * GameScreen loop, and starts that loop on its own thread. The trial state is kept in record store
 * "trial" and loaded before the trial form appears. The static helpers reach these objects through
 * instance, so they need startApp to have run first. destroyApp ends the loop by clearing its
 * running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game's objects, starts the loop and keeps the trial in record store
 * "trial" (1 = hands left, 2 = activated).
 */
public final class GameMidlet extends MIDlet {

	public static int trialCount = 5;

	/** Set while the canvas is hidden; the loop neither steps nor paints then. */
	public static boolean hidden = false;

	private static boolean activated = false;

	static GameMidlet instance;

	GameRoomMain state;

	GameScreen screen;

	TrialScreenController trial;

	protected void startApp() {
		// startApp can run again after a pause; returning once state exists keeps a second set of
		// objects and a second loop thread from being made.
		if (state != null) {
			return;
		}
		instance = this;
		final Display display = Display.getDisplay(this);
		state = new GameRoomMain();
		state.loadResources();
		// Loading before the form is built means showTrialForm gets the stored count rather than
		// the default 5.
		loadTrial();
		final GameCanvas canvas = new GameCanvas(this);
		canvas.state = state;
		state.canvas = canvas;
		state.midlet = this;
		GameCanvas2.loadImages("image:/img.dat");
		screen = new GameScreen(state);
		state.screen = screen;
		display.setCurrent(canvas);
		canvas.showScreen(5);
		trial = new TrialScreenController(this, screen, display, canvas);
		if (!activated) {
			trial.showTrialForm(trialCount);
		}
		// The loop thread starts last, after every link it reads through state is in place.
		new Thread(screen).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
		screen.running = false;
	}

	public static boolean isActivated() {
		return activated;
	}

	/** True only where the application property Limited is true. */
	public static boolean isLimited() {
		return "true".equals(instance.getAppProperty("Limited"));
	}

	public static void resetGame() {
		for (int i = 0; i < instance.state.speech.length; i++) {
			instance.state.speech[i] = null;
		}
	}

	public static void useTrial() {
		// There is no lower bound here; each use is written to the store at once.
		trialCount--;
		saveTrial();
	}

	public static void expireTrial() {
		instance.trial.showTrialForm(trialCount);
	}

	static void activate() {
		activated = true;
		saveTrial();
	}

	static void loadTrial() {
		try {
			if (Storage.exists("trial")) {
				// Record 1 holds the count and record 2 holds "1" when activated. If parseInt
				// throws, the catch keeps the defaults.
				final String[] fields = Storage.readFields("trial", new int[] { 1, 2 });
				trialCount = Integer.parseInt(fields[0]);
				activated = "1".equals(fields[1]);
			}
			else {
				// write adds records to the new store, so they get ids 1 and 2, which saveTrial's
				// writeFields later replaces.
				Storage.create("trial");
				Storage.write("trial", new String[] { String.valueOf(trialCount), "0" });
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void saveTrial() {
		try {
			// If this fails, the exception is dropped, and the change lives only in memory until
			// exit.
			Storage.writeFields("trial", new String[] { String.valueOf(trialCount), activated ? "1" : "0" }, new int[] { 1, 2 });
		}
		catch (Exception ex) {
		}
	}
}
