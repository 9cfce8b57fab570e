package unnamed;

import ani.Sprite;
import ani.handler.ResetOnChange$NullPointerException;

import base.CommonTextField;
import base.GraphicalButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;

/**
 * Resets another sprite when the attached button changes or a key is typed
 * into the attached text field.
 * <p>
 * The sprite named by the "id" parameter gets the index given by "idx"
 * selected if it is a combo box, is cleared if it is a text field and is
 * deselected if it is a button.
 */
public class ResetOnChangeHandler extends SpriteActionHandler {

	private Map parameters = null;

	@Override
	public void attach(Sprite sprite, String parameterString) {
		try {
			parameters = parseParams(parameterString);

			if (sprite instanceof SpriteWithComponent) {
				SpriteWithComponent cs = (SpriteWithComponent) sprite;

				if (cs.getComponent() instanceof GraphicalButton) {

					GraphicalButton button = (GraphicalButton) cs.getComponent();

					if (button.getExtender() != null) {

						button.getExtender().addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								try {
									if (e.getActionCommand() != null) {
										return;
									}

									reset(sprite);
								} catch (ResetOnChange$NullPointerException ex) {
									return;
								}
							}
						});
					}
				} else if (cs.getComponent() instanceof CommonTextField) {

					CommonTextField field = (CommonTextField) cs.getComponent();

					field.addKeyListener(new KeyAdapter() {

						@Override
						public void keyTyped(KeyEvent e) {
							try {
								reset(sprite);
							} catch (ResetOnChange$NullPointerException ex) {
								return;
							}
						}
					});
				}
			}
		} catch (ResetOnChange$NullPointerException e) {
			return;
		}
	}

	public void reset(Sprite sprite) throws NumberFormatException {
		try {
			Sprite neighbor = sprite.getStage().getSprite(
				(String) parameters.get("id"));

			if (neighbor instanceof ComboBoxSprite) {
				ComboBoxSprite combo = (ComboBoxSprite) neighbor;
				Integer idx = parameters.containsKey("idx")
					?	Integer.valueOf((String)parameters.get("idx"))
					: null;

				if (idx != null && (idx < combo.getItems().length)) {
					combo.setSelectedIndex(idx.intValue());
				}
			} else if (neighbor instanceof SpriteWithComponent) {
				Component component = ((SpriteWithComponent) neighbor).getComponent();

				if (component instanceof CommonTextField) {
					((CommonTextField) component).setText("");
				} else if (component instanceof GraphicalButton) {
					GraphicalButton button = (GraphicalButton) component;

					if (button.getExtender() != null) {
						button.getExtender().setSelected(false);
					}
				}
			}
		} catch (ResetOnChange$NullPointerException e) {
			return;
		}
	}
}
