/*
 * Runtime exception type that adds nothing to RuntimeException beyond its name.
 */
package ani;

public class GroupSpriteException extends RuntimeException {
}
