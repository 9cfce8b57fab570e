/*
 * Plays its timed sound clip only when the condition computes true at that moment; otherwise the
 * call does nothing.
 */
package unnamed;

import ani.Condition;

import java.applet.AudioClip;

public class ConditionalSound extends TimedSound {

	private Condition condition;
	
	public ConditionalSound(final AudioClip clip, final long delayMS, final String label, final Condition condition) {
		super(clip, delayMS, label);
		this.condition = condition;
	}
	
	public void playClip() {
		// The condition is checked again on every call, so the same sound can be skipped once and
		// played later.
		if(condition.compute()) {
			super.playClip();
		}
	}
}
