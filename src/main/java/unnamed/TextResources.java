/*
 * Loads the numbered texts once, as UTF-8, on first use of the class; a failed read stops class
 * initialization.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The texts of the client, by number, from texts.properties.
 */
public class TextResources {

	private static final Properties texts = new Properties();

	static {
		try (InputStream in = TextResources.class.getResourceAsStream("texts.properties")) {
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getString(int number) {
		// A missing number gives a visible placeholder: text 42 absent yields "#42".
		return texts.getProperty(String.valueOf(number), "#" + number);
	}
}
