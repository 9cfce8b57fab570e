/*
 * An empty unchecked exception type that adds nothing to RuntimeException.
 */
package ani;

public class TextPanelSprite$Exception extends RuntimeException {}
