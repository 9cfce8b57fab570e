package ani;

public class RawDataAudioClipException extends RuntimeException {

}
