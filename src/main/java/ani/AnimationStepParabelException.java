package ani;

public class AnimationStepParabelException extends RuntimeException {
}
