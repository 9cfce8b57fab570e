package ani;

public class AnimationStepCurveException extends RuntimeException {
}
