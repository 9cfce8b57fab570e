package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers by their ids. Each get gives a handler of its own, so every sprite keeps its own state.
 */
public class HandlerRegistry {

	private static final Map<String, Object> handlers = new HashMap<>();

	public static synchronized void register(String id, Object handler) {
		handlers.put(id, handler);
	}

	public static synchronized Object get(String id) {
		Object handler = handlers.get(id);
		if (handler == null)
			throw new IllegalArgumentException("no handler " + id);
		try {
			return handler.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
