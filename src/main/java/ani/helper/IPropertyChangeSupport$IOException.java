/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package ani.helper;

public class IPropertyChangeSupport$IOException extends RuntimeException {
}
