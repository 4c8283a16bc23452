import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Record-store and text helpers. An instance is one claim option of a hand: its kind, the seat
 * that makes it (seat, 0 for the player) and the tile it concerns (card).
 */
public final class Storage {

	public int kind;

	public int seat;

	public int card;

	public Storage(final int kind, final int seat, final int card) {
		this.kind = kind;
		this.seat = seat;
		this.card = card;
	}

	public static boolean exists(final String name) {
		final String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static void create(final String name) throws Exception {
		RecordStore.openRecordStore(name, true).closeRecordStore();
	}

	public static void delete(final String name) {
		try {
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Adds the values as new records, so a new store gets ids 1..n.
	 */
	public static void write(final String name, final String[] values) throws Exception {
		final RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			for (int i = 0; i < values.length; i++) {
				final byte[] data = values[i].getBytes("UTF-8");
				store.addRecord(data, 0, data.length);
			}
		}
		finally {
			store.closeRecordStore();
		}
	}

	/**
	 * An empty record reads as null.
	 */
	public static String[] readFields(final String name, final int[] ids) throws Exception {
		final RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			final String[] values = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				final byte[] data = store.getRecord(ids[i]);
				values[i] = (data == null) ? null : decodeText(data);
			}
			return values;
		}
		finally {
			store.closeRecordStore();
		}
	}

	public static void writeFields(final String name, final String[] values, final int[] ids) throws Exception {
		final RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			for (int i = 0; i < ids.length; i++) {
				final byte[] data = values[i].getBytes("UTF-8");
				store.setRecord(ids[i], data, 0, data.length);
			}
		}
		finally {
			store.closeRecordStore();
		}
	}

	public static String decodeText(final byte[] data) {
		try {
			return new String(data, "UTF-8");
		}
		catch (Exception ex) {
			return new String(data);
		}
	}

	/**
	 * Splits on every occurrence of the plain separator and keeps empty pieces.
	 */
	public static String[] split(final String text, final String separator) {
		final Vector pieces = new Vector();
		int from = 0;
		int at;
		while ((at = text.indexOf(separator, from)) >= 0) {
			pieces.addElement(text.substring(from, at));
			from = at + separator.length();
		}
		pieces.addElement(text.substring(from));
		final String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/**
	 * Breaks the text at the two characters \n, then wraps each part to the pixel width, at a
	 * space where the line has one.
	 */
	public static String[] wrapText(final Font font, final String text, final int width) {
		final Vector lines = new Vector();
		final String[] parts = split(text, "\\n");
		for (int p = 0; p < parts.length; p++) {
			final String part = parts[p];
			int start = 0;
			do {
				int end = start;
				int space = -1;
				while (end < part.length() && font.substringWidth(part, start, end - start + 1) <= width) {
					if (part.charAt(end) == ' ') {
						space = end;
					}
					end++;
				}
				if (end < part.length() && part.charAt(end) != ' ' && space > start) {
					end = space + 1;
				}
				else if (end == start && end < part.length()) {
					end++;
				}
				lines.addElement(part.substring(start, end).trim());
				start = end;
			} while (start < part.length());
		}
		final String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
