package unnamed;

import java.applet.AudioClip;

/**
 * The client's audio player: plays, loops and stops the clips it is given.
 */
public class AudioPlayer {

	/**
	 * Shared, and public and not final, so it can be replaced.
	 */
	public static AudioPlayer instance = new AudioPlayer();

	/**
	 * Each method calls the clip directly; a null clip throws NullPointerException.
	 */
	public void play(AudioClip clip) {
		clip.play();
	}

	public void loop(AudioClip clip) {
		clip.loop();
	}

	public void stop(AudioClip clip) {
		clip.stop();
	}
}
