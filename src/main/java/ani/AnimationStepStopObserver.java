package ani;

public interface AnimationStepStopObserver {

	/**
	 * Called once when the <code>AnimationStep</code> has stopped.<br>
	 * 
	 * @param res
	 *          the <code>Sprite</code>, that uses the <code>AnimationStep</code>.
	 */
	void animationStoped(Sprite res);
}
