/*
 * An unchecked exception that adds nothing to RuntimeException: only its default constructor, so
 * no message.
 */
package ani;

public class StageTest$IOException extends RuntimeException {

}
