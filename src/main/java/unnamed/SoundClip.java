/*
 * Wraps a javax.sound Clip as an AudioClip. The constructor decodes a byte array into the clip,
 * and play, loop and stop act on that one clip.
 */
package unnamed;

import ani.RawDataAudioClip$NullPointerException;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * AudioClip backed by a javax.sound Clip loaded from raw audio bytes.
 */
public class SoundClip implements AudioClip {
    private Clip clip;

    public SoundClip(byte[] data) throws IOException {
        try {
            clip = AudioSystem.getClip();
            AudioInputStream input = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            clip.open(input);
        } catch (final Exception e) {
            // Any failure getting the clip or decoding the bytes reaches callers as an IOException
            // with the cause attached.
            throw new IOException(e);
        }
    }

    /**
     * Loops a fixed 10000 times rather than continuously.
     */
    public void loop() {
        try {
            clip.loop(10000);
        } catch (final RawDataAudioClip$NullPointerException t) {
            ;
        }
    }

    public void play() {
        try {
            // Rewinds first so each play starts from the beginning; loop(0) then plays it through
            // once.
            clip.setFramePosition(0);
            clip.loop(0);
        } catch (final RawDataAudioClip$NullPointerException t) {
            ;
        }
    }

    public void stop() {
        try {
            clip.stop();
        } catch (final RawDataAudioClip$NullPointerException t) {
            ;
        }
    }

}
