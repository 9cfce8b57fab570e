/*
 * Declares an unchecked exception type that adds no state or methods.
 */
package ani;

public class TimeSlicer$Exception extends RuntimeException {}
