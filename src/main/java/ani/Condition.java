package ani;

/**
 * A condition that can be evaluated.<br>
 */
public interface Condition {

	boolean compute();
}
