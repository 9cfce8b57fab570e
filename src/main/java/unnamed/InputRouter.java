package unnamed;

/**
 * A sprite that routes the stage's input to a component.
 */
public interface InputRouter {
}
