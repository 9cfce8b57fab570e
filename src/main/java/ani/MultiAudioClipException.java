package ani;

public class MultiAudioClipException extends RuntimeException {
}
