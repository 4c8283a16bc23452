import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound clips, read from a pack in the image pack's layout and played as MIDI through
 * javax.microedition.media. Failures are caught, so the game goes on without sound.
 */
public final class Loader {

	private static byte[][] clips = new byte[0][];
	private static Player player;

	public static void load(final String path) {
		try {
			final InputStream in = new Object().getClass().getResourceAsStream(path);
			final int[] lengths = new int[GameCanvas2.read24(in)];
			for (int i = 0; i < lengths.length; i++) {
				GameCanvas2.read24(in);
				lengths[i] = GameCanvas2.read24(in);
			}
			clips = new byte[lengths.length][];
			for (int i = 0; i < lengths.length; i++) {
				clips[i] = new byte[lengths[i]];
				int n = 0;
				int result;
				while (n < lengths[i] && (result = in.read(clips[i], n, lengths[i] - n)) > 0) {
					n += result;
				}
			}
			in.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plays clip id loops times at volume percent, ending any clip still playing.
	 */
	public void play(final int id, final int loops, final int volume) {
		release();
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(clips[id]), "audio/midi");
			player.realize();
			final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
			player.setLoopCount(loops);
			player.start();
		}
		catch (Throwable t) {
			player = null;
		}
	}

	public static void release() {
		if (player != null) {
			try {
				player.close();
			}
			catch (Throwable t) {
			}
			player = null;
		}
	}
}
