/*
 * Empty RuntimeException subtype, so throwing it needs no throws clause and carries no detail.
 */
package ani;

public class SpriteException extends RuntimeException {

}
