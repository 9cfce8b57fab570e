package base.event;

public interface IEventObserver {
	/**
	 * @return true, if the event was handled; then no other observer gets it
	 */
	public boolean treat(IEventToken token);
}
