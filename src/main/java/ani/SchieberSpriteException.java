package ani;

public class SchieberSpriteException extends RuntimeException {

}
