import java.util.Vector;

/**
 * One seat's tiles: the concealed hand (faceDown, shown in order), the melds (slots: 0 chow,
 * 1 pong, 2 kong, their tiles in faceUp) and the flowers and seasons set aside (extraCards).
 */
public final class Hero {

	public int owner;

	public int[] faceDown = new int[14];

	public int count;

	/** Indices into faceDown, sorted by tile. */
	public int[] order = new int[14];

	public Vector slots = new Vector();

	public int[] faceUp = new int[18];

	/** Tiles in faceUp: the melds', and after a win the concealed tiles too. */
	public int slotCount;

	public int extraCount;

	public int[] extraCards = new int[8];

	/** Melds claimed from a discard; a kong from the hand stays concealed. */
	int open;

	public Hero(final int owner) {
		this.owner = owner;
	}

	void add(final int tile) {
		faceDown[count++] = tile;
		sortOrder();
	}

	void remove(final int tile) {
		for (int i = 0; i < count; i++) {
			if (faceDown[i] == tile) {
				faceDown[i] = faceDown[--count];
				break;
			}
		}
		sortOrder();
	}

	/** Removes one tile of the face and returns it. */
	int take(final int face) {
		for (int i = 0; i < count; i++) {
			if (faceDown[i] >> 2 == face) {
				final int tile = faceDown[i];
				remove(tile);
				return tile;
			}
		}
		return -1;
	}

	void meld(final int type, final int[] tiles) {
		for (int i = 0; i < tiles.length; i++) {
			faceUp[slotCount++] = tiles[i];
		}
		slots.addElement(new Integer(type));
	}

	/** How many concealed tiles each of the 34 faces has. */
	int[] counts() {
		final int[] counts = new int[34];
		for (int i = 0; i < count; i++) {
			counts[faceDown[i] >> 2]++;
		}
		return counts;
	}

	private void sortOrder() {
		for (int i = 0; i < count; i++) {
			int j = i;
			for (; j > 0 && faceDown[order[j - 1]] > faceDown[i]; j--) {
				order[j] = order[j - 1];
			}
			order[j] = i;
		}
	}
}
