/*
 * An unchecked RuntimeException subtype with no members, so instances carry no message.
 */
package ani.handler;

public class ZIndexComparator$IOException extends RuntimeException {
}
