/*
 * An unchecked RuntimeException subtype without members; it can be created only without message.
 */
package ani.handler;

public class AddChoiceSliders$IOException extends RuntimeException {
}
