/*
 * Tests the client's sound classes against a local chat site, which serves sounds/beep.wav to the
 * pool. The sound classes keep their Clip objects to themselves, so opened snapshots every mixer's
 * source lines before and after a construction and returns the Clips that are new. The tests then
 * watch those clips through frame position and isRunning, polling with await for up to 5 s. beep
 * builds a short WAV in memory for SoundClip.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.GroupChat;

import chatsite.ChatSite;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sounds play on ALSA's null output (stubs/alsa/null.conf), which takes a clip's frames at once;
 * a clip stays running for a while after its last frame.
 */
class SoundTest {

	static HttpServer site;
	static GroupChat gc;

	@BeforeAll
	static void start() throws IOException {
		site = ChatSite.start(0);
		System.setProperty("chat.site", "http://127.0.0.1:" + site.getAddress().getPort() + "/");
		gc = new GroupChat();
	}

	@AfterAll
	static void stop() {
		site.stop(0);
	}

	@Test
	void poolPlaysItsCopiesInTurnAndStopsThemAll() throws Exception {
		// A one-element array lets the lambda passed to opened hand out the new object, because a
		// lambda cannot assign a local variable.
		AudioClipPool[] pool = new AudioClipPool[1];
		List<Clip> copies = opened(() -> pool[0] = new AudioClipPool("sounds/beep.wav", 2, gc));
		assertEquals(2, copies.size());
		pool[0].play();
		assertTrue(await(() -> copies.stream().anyMatch(SoundTest::playedThrough)), "a copy plays");
		// Exactly one copy still at frame 0 shows that one play started one copy, not both.
		assertEquals(1, copies.stream().filter(c -> c.getFramePosition() == 0).count(), "the other copy is silent");
		pool[0].play();
		assertTrue(await(() -> copies.stream().allMatch(SoundTest::playedThrough)), "the second play uses the other copy");
		// Read before stopAll so it reflects both copies while they play. The assertion comes
		// after stopAll so the clips are stopped even if it fails.
		boolean bothRunning = copies.stream().allMatch(Clip::isRunning);
		pool[0].stopAll();
		assertTrue(bothRunning, "both copies play");
		assertFalse(copies.stream().anyMatch(Clip::isRunning), "stopAll stops both");
	}

	@Test
	void soundClipPlaysOnceFromTheStart() throws Exception {
		byte[] wav = beep();
		SoundClip[] sound = new SoundClip[1];
		Clip clip = opened(() -> sound[0] = new SoundClip(wav)).get(0);
		for (int i = 0; i < 2; i++) {
			sound[0].play();
			assertTrue(await(clip::isRunning), "playing");
			assertTrue(await(() -> !clip.isRunning()), "done");
			// Checked in each of two rounds: if play did not rewind, the second round would start
			// at the end. A position equal to the frame length means the clip went through exactly
			// once.
			assertEquals(clip.getFrameLength(), clip.getFramePosition(), "played once from the start, not twice");
		}
	}

	@Test
	void timedSoundPlaysWhenDueAndConditionalSoundOnlyIfItsConditionHolds() throws Exception {
		byte[] wav = beep();
		SoundClip[] sounds = new SoundClip[2];
		Clip silent = opened(() -> sounds[0] = new SoundClip(wav)).get(0);
		Clip due = opened(() -> sounds[1] = new SoundClip(wav)).get(0);
		// Deadlines are in System.nanoTime units: 50 ms for the conditional sound and 300 ms for
		// the timed one.
		long now = System.nanoTime();
		gc.addTimeoutable(new ConditionalSound(sounds[0], now + 50_000_000L, "conditional", () -> false));
		gc.addTimeoutable(new TimedSound(sounds[1], now + 300_000_000L, "timed"));
		assertTrue(await(() -> playedThrough(due)), "the timed sound plays");
		assertTrue(System.nanoTime() >= now + 300_000_000L, "not before it is due");
		// The conditional sound fell due long before, but its condition returns false, so its clip
		// never advanced.
		assertEquals(0, silent.getFramePosition());
	}

	private static boolean playedThrough(Clip clip) {
		// The clip has played through once its position has reached the frame length.
		return clip.getFramePosition() >= clip.getFrameLength();
	}

	/**
	 * @return the clips the loading opened
	 */
	private static List<Clip> opened(Callable<?> load) throws Exception {
		// Clips that existed before load are excluded, so only those opened by load remain, in
		// mixer order.
		List<Line> before = lines();
		load.call();
		List<Clip> clips = new ArrayList<>();
		for (Line line : lines())
			if (line instanceof Clip && !before.contains(line))
				clips.add((Clip) line);
		return clips;
	}

	private static List<Line> lines() {
		List<Line> lines = new ArrayList<>();
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			lines.addAll(Arrays.asList(AudioSystem.getMixer(info).getSourceLines()));
		return lines;
	}

	/**
	 * @return whether it is done within 5 s
	 */
	private static boolean await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		boolean isDone;
		// Polls every 5 ms and returns the last value read, so a condition that turns true just at
		// the deadline still counts.
		while (!(isDone = done.getAsBoolean()) && System.currentTimeMillis() < end)
			Thread.sleep(5);
		return isDone;
	}

	/**
	 * @return 0.2 s of a sine tone as a WAV file, 8 kHz mono 8-bit
	 */
	private static byte[] beep() throws IOException {
		byte[] samples = new byte[1600];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 880 * i / 8000));
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		// 8000 Hz, 8 bits, mono, unsigned, little-endian. One frame is one byte, so the stream
		// length is the sample count.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 8, 1, false, false), samples.length),
				AudioFileFormat.Type.WAVE, wav);
		return wav.toByteArray();
	}
}
