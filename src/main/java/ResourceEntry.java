/**
 * One line of cs.dat: a character's name and caption.
 */
public final class ResourceEntry {

	public String name;

	public String caption;
}
