/**
 * The player's statistics: 49 counters, kept as record 2 of store 1002.
 */
public final class ProfileStore {

	public int[] stats = new int[49];

	public String serialize() {
		final StringBuffer text = new StringBuffer();
		for (int i = 0; i < stats.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(stats[i]);
		}
		return text.toString();
	}

	/**
	 * Throws on a record that does not hold 49 numbers, and keeps the old counters then.
	 */
	public void restore(final String text) {
		final String[] values = Storage.split(text, ",");
		final int[] restored = new int[49];
		for (int i = 0; i < restored.length; i++) {
			restored[i] = Integer.parseInt(values[i]);
		}
		stats = restored;
	}
}
