package unnamed;

import ani.GraphicalButtonCheckboxButtonGroup$IOException;
import ani.GraphicalCheckboxButtonExtender;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * An object that manages a set of GraphicalCheckboxButtonExtender buttons,
 * turning off isSelected for all but one when that one is selected. 
 * No more than one of the associated checkboxes can be selected by the user at one time,
 * the rest get automatically unchecked.
 */
public class ExclusiveCheckboxGroup implements ItemListener {
	public Vector extenders = new Vector();
	public boolean mustKeepSelection = true; //Keep at least one button selected

	public ExclusiveCheckboxGroup() {
	}

	public void addExtender(GraphicalCheckboxButtonExtender ex) {
		try {
			extenders.add(ex);
			ex.addItemListener(this);
		} catch (GraphicalButtonCheckboxButtonGroup$IOException ioe) {
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		Object src = ie.getSource();
		boolean selected = ie.getStateChange() == ItemEvent.SELECTED;
		if (selected) {
			for (int i = 0; i < extenders.size(); i++) {
				if (src != extenders.get(i)) {
					//Don't set it to off recursively
					((GraphicalCheckboxButtonExtender) extenders.get(i)).setSelected(false);
				}
			}
		} else {
			//Make sure at least one is selected, and if not, reselect the current.
			if (mustKeepSelection) {
				boolean sel = false;
				for (int i = 0; i < extenders.size() && !sel; i++) {
					if (src != extenders.get(i)) {
						sel = ((GraphicalCheckboxButtonExtender) extenders
								.get(i)).isSelected();
					}
				}
				if (!sel) {
					((GraphicalCheckboxButtonExtender) src).setSelected(true);
				}
			}
		}
	}
}
