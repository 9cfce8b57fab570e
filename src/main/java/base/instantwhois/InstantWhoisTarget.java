package base.instantwhois;

/**
 * A component over which the text panel shows its instant profile views.
 */
public interface InstantWhoisTarget {
}
