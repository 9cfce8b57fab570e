package ani;

public interface AnimationStepStartObserver {

	/**
	 * Called once when the <code>AnimationStep</code> starts.<br>
	 * 
	 * @param res
	 *          the <code>Sprite</code>, that uses the <code>AnimationStep</code>.
	 */
	void animationStarted(Sprite res);
}
