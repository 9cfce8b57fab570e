/*
 * Turns a GraphicalButton into a two-state checkbox: the constructor registers this object as the
 * button's action listener and extender, so each press toggles the selected flag. A toggle swaps
 * the button's first image and fires an ItemEvent to ItemListeners and then an ActionEvent to
 * ActionListeners, whose command is the current select text. After that, actionPerformed fires a
 * second ActionEvent with a null command. Both kinds of listener share one EventListenerList.
 */
package ani;

import base.GraphicalButton;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.EventListenerList;

public class GraphicalCheckboxButtonExtender
		implements ItemSelectable, ActionListener {

	private boolean selected;
	private EventListenerList listeners;
	private GraphicalButton button;
	private String selectedImage, unselectedImage;
	private String selectedText, unselectedText;

	public GraphicalCheckboxButtonExtender(final GraphicalButton button,
			final String selectedImage, final String unselectedImage,
			final String selectedText, final String unselectedText,
			final boolean selected) {
		this.button = button;
		this.selectedImage = selectedImage;
		this.unselectedImage = unselectedImage;
		this.selectedText = selectedText;
		this.unselectedText = unselectedText;
		listeners = new EventListenerList();
		// Ensure first real state change takes place:
		setSelected(!selected);
		// The field starts false, so a requested false would otherwise return early and leave the
		// icon unset; toggling first makes the second call a real change. No listener sees these
		// events, because the list is still empty.
		setSelected(selected);
		this.button.addActionListener(this);
		this.button.setExtender(this);
	}

	public void setSelected(final boolean selected) {
		// Change State
		if (this.selected == selected) {
			// Returning when the state is unchanged means no icon swap, no events and no repaint.
			return;
		}
		this.selected = selected;
		// Change Icon
		button.replaceImageIcon(0, this.selected ? selectedImage : this.unselectedImage);

		fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
				button, isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		fireActionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
				getSelectText()));
		button.repaint();
	}

	private final void fireItemStateChanged(final ItemEvent e) {
		final Object[] list = listeners.getListenerList();
		// EventListenerList keeps flat class/listener pairs, so stepping by 2 from the end visits
		// listeners in reverse order of registration.
		for (int j = list.length - 2; j >= 0; j -= 2) {
			if (list[j] == ItemListener.class) {
				((ItemListener) list[j + 1]).itemStateChanged(e);
			}
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public String getSelectText() {
		if (isSelected()) {
			return selectedText;
		}
		else {
			return unselectedText;
		}
	}

	// ///////////////////////////// ItemListener ///////////////////////////

	@Override
	public void addItemListener(final ItemListener l) {
		listeners.add(ItemListener.class, l);

	}

	@Override
	public Object[] getSelectedObjects() {
		if (!isSelected()) {
			// Per ItemSelectable, null rather than an empty array signals that nothing is
			// selected.
			return null;
		}
		return new Object[] { button.getLabel() };
	}

	@Override
	public void removeItemListener(final ItemListener l) {
		listeners.remove(ItemListener.class, l);
	}

	// ///////////////////////////// ActionListener ///////////////////////////

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Button was pressed. Switch State. Fire an ItemEvent to inform all
		// registered ItemListeners of selec stage change
		setSelected(!isSelected());
		// Mapping to ordinary ActionListener:
		fireActionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
				(String) null));
	}

	public void addActionListener(final ActionListener l) {
		listeners.add(ActionListener.class, l);
	}

	public void removeActionListener(final ActionListener l) {
		listeners.remove(ActionListener.class, l);
	}

	private final void fireActionPerformed(final ActionEvent e) {
		final Object[] list = listeners.getListenerList();

		for (int j = list.length - 2; j >= 0; j -= 2) {
			if (list[j] == ActionListener.class) {
				((ActionListener) list[j + 1]).actionPerformed(e);
			}
		}
	}

}
