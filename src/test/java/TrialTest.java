/*
 * Walks the trial licence through its life: the start form's try and buy commands, the per-hand
 * countdown saved in the "trial" record, expiry back to the menu, and activation after a paid
 * answer. Tests run in name order and share one started game, so each relies on the count and
 * licence state left by the one before. The hand-count test therefore expects the starting count
 * of 5, and the paid test runs last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	/** Gives the trial form's command to its listener, as the device does. */
	private static void command(final String name) throws Exception {
		// The command fields are private, so reflection fetches the instance held by the trial
		// controller and delivers it together with the displayed screen.
		final java.lang.reflect.Field field = TrialScreenController.class.getDeclaredField(name);
		field.setAccessible(true);
		GameMidlet.instance.trial.commandAction((Command) field.get(GameMidlet.instance.trial), Game.current());
	}

	/** A new hand starts on screen 1 and its first frame passes. */
	private static void handStarts() {
		// A freshly dealt hand is resumed and given one frame, and that first frame is where the
		// trial count is taken.
		Game.state.gameState = HandTest.dealt(8);
		Game.state.canvas.resumeGame();
		Game.frames(1);
	}

	@Test
	public void atStartTheTrialFormOffersBuyAndTry() throws Exception {
		assertEquals("Trial Version", Game.current().getTitle());
		command("tryCommand");
		assertSame(Game.state.canvas, Game.current());
	}

	@Test
	public void buyIsLeftUnpaidByTheBillingService() throws Exception {
		// After expiry, the default billing answer of unpaid leaves the game inactive with a form
		// still shown.
		GameMidlet.expireTrial();
		command("buyCommand");
		assertFalse(GameMidlet.isActivated());
		assertTrue(Game.current() instanceof Form);
	}

	@Test
	public void handsAreCountedAndStoredAcrossARestart() throws Exception {
		assertEquals(5, GameMidlet.trialCount);
		handStarts();
		// One hand lowers the count from 5 to 4, saved as text in field 1. After the count in
		// memory is overwritten, loadTrial restores 4 from the record.
		Game.frames(3);
		assertEquals(4, GameMidlet.trialCount);
		assertEquals("4", Storage.readFields("trial", new int[] { 1 })[0]);
		GameMidlet.trialCount = 5;
		GameMidlet.loadTrial();
		assertEquals(4, GameMidlet.trialCount);
	}

	@Test
	public void lastHandExpiresTheTrialAndReturnsToTheMenu() throws Exception {
		GameMidlet.trialCount = 0;
		handStarts();
		// From 0 the hand still plays and the count drops to -1. At -1 the next hand is refused,
		// and the menu on screen 7 shows with the finished message.
		assertEquals(-1, GameMidlet.trialCount);
		assertEquals(1, Game.state.screenId);
		handStarts();
		assertEquals(7, Game.state.screenId);
		final Form form = (Form) Game.current();
		assertTrue(((StringItem) form.get(0)).getText().startsWith("Trial Version is finished"));
	}

	@Test
	public void paidAnswerActivatesTheGameAndStopsTheCount() throws Exception {
		// A billing service that answers paid makes buy activate the game, show the canvas and
		// store "1" in field 2. After that, later hands no longer lower the count.
		Game.screen.billing = new BillingService() {
			public boolean buy() {
				return true;
			}
		};
		command("buyCommand");
		assertTrue(GameMidlet.isActivated());
		assertSame(Game.state.canvas, Game.current());
		assertEquals("1", Storage.readFields("trial", new int[] { 2 })[0]);
		final int left = GameMidlet.trialCount;
		handStarts();
		assertEquals(left, GameMidlet.trialCount);
	}
}
