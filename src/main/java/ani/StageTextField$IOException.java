/*
 * An unchecked RuntimeException subtype without members, so it can only be thrown bare.
 */
package ani;

public class StageTextField$IOException extends RuntimeException {

}
