package base;

/**
 * Takes text that is inserted into a text input.
 */
public interface IInsertTextHandler {
}
