/*
 * Starts the game with limited.jad's properties and expects seven menu entries; Game.start ignores
 * the file if a game already runs.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LimitedTest {

	@Test
	public void limitedBuildMenuHasSevenEntries() throws Exception {
		Game.start("--propertiesjad", "src/test/resources/limited.jad");
		Game.state.canvas.showScreen(7);
		assertArrayEquals(new int[] { 0, 2, 1, 3, 4, 169, 6 }, Game.state.menuItems);
	}
}
