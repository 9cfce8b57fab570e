package ani;

public class HexTileOutlineSpriteException extends RuntimeException {
}
