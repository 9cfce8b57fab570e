/*
 * repeat gives empty text for zero or negative counts; isInteger accepts surrounding spaces.
 */
package unnamed;

public class StringSplitter {

	public static String repeat(String s, int count) {
		return count > 0 ? s.repeat(count) : "";
	}

	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
