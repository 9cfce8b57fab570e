package base;

/**
 * A task that is due at a time of System.nanoTime().
 */
public abstract class Timeoutable {

	private final long timeout;
	private final String id;

	public Timeoutable(long timeout, String id) {
		this.timeout = timeout;
		this.id = id;
	}

	public long getTimeout() {
		return timeout;
	}

	public String getID() {
		return id;
	}

	public abstract void timeIsUpImpl();
}
