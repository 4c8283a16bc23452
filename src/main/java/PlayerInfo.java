/**
 * A player at the table, as playerTable holds it.
 */
public final class PlayerInfo {

	public String name = "";
}
