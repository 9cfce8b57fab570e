/*
 * Measures wall time from the last start to each elapsed call, shown in whole milliseconds.
 */
package unnamed;

/**
 * Measures the time since it was started.
 */
public class Stopwatch {

	private long start;

	public void start() {
		start = System.nanoTime();
	}

	public Elapsed elapsed() {
		return new Elapsed(System.nanoTime() - start);
	}

	public static class Elapsed {
		private final long nanos;

		Elapsed(long nanos) {
			this.nanos = nanos;
		}

		public String toDisplayString() {
			// Integer division truncates: 1999999 ns shows as "1 ms".
			return nanos / 1000000 + " ms";
		}
	}
}
