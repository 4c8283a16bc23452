/**
 * A table in roomTable. playerIds holds the playerTable key of each seat.
 */
public final class RoomInfo {

	public String[] playerIds;
}
