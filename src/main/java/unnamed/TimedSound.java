/*
 * Wraps an audio clip in a Timeoutable built from a timeout and a string; when its time runs out,
 * the clip plays once.
 */
package unnamed;

import ani.Sound$Exception;

import base.Timeoutable;

import java.applet.AudioClip;

/**
 * 
 * Impl. of timer and audioclip resource
 *
 */
public class TimedSound extends Timeoutable {
	private final AudioClip clip;
	
	public TimedSound(AudioClip clip, long timeout, String s) {
		super( timeout, s );
		this.clip = clip;
	}

	public void playClip() {
		try {
			clip.play();
		} catch ( Sound$Exception e ) {
			return;
		}
	}

	/**
	 * Called when the timeout expires; delegates to playClip.
	 */
	public void timeIsUpImpl() {
		playClip();
	}

}
