package base.event;

/**
 * An event of the client; observers are registered for its token.
 */
public interface IEventToken {
	public Object getToken();
}
