package ani.handler;

public class PresetSelectorArrayOutOfBoundsException extends RuntimeException {
}
