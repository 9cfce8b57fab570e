package ani;

public class SoundException extends RuntimeException {

}
