/*
 * Declares one accessor that exposes a PropertyChangeSupport, through which property change
 * listeners are registered and notified.
 */
package unnamed;

import java.beans.PropertyChangeSupport;

public interface PropertyChangeProvider {

		PropertyChangeSupport getPropertyChangeSupport();
}
