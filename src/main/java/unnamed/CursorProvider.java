package unnamed;

import java.awt.Cursor;

/**
 * Provides a cursor.
 */
public interface CursorProvider {
	public Cursor getProvidedCursor();
}
