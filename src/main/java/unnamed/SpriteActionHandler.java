package unnamed;

import ani.Sprite;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the handlers that give a sprite a behaviour.
 */
public abstract class SpriteActionHandler implements SpriteHandler {

	public void attach(Sprite sprite, String args) {
		apply(sprite, args);
	}

	public void apply(Sprite sprite, String params) {
	}

	/**
	 * @param params key=value pairs separated by ';' (a key alone stands for key=true)
	 */
	public static Map<String, String> parseParams(String params) {
		Map<String, String> result = new LinkedHashMap<>();
		if (params != null)
			for (String pair : params.split(";")) {
				int i = pair.indexOf('=');
				if (!pair.trim().isEmpty())
					result.put((i < 0 ? pair : pair.substring(0, i)).trim(), i < 0 ? "true" : pair.substring(i + 1));
			}
		return result;
	}
}
