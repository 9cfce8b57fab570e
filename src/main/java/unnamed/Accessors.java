package unnamed;

/**
 * Only a namespace for Accessor; it has no members of its own.
 */
public class Accessors {

	/**
	 * Reads and writes one value of an object.
	 */
	public interface Accessor {
	}
}
