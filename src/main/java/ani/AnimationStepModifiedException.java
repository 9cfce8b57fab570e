package ani;

public class AnimationStepModifiedException extends RuntimeException {
}
