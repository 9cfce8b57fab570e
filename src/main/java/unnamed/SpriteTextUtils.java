package unnamed;

import ani.Sprite;
import ani.helper.StageFormularUtils$Exception;

import base.CommonTextField;
import base.GraphicalButton;

public class SpriteTextUtils
{
	/**
	 * Bestimmt die aktuelle Textbelegung des Sprites.<br>
	 * <ul>
	 *   <li>Bei CommonTextFields wird der Inhalt geliefert.</li>
	 * 	 <li>Bei ComboBoxen wird der Text des ausgewaehlten Teils geliefert, sonst dessen Index.</li>
	 *   <li>Bei GraphicalButtons mit Extender wird passend zur Auswahl 'TRUE' oder 'FALSE' geliefert.</li>
	 *   <li>Bei ValueSlidern wird der dargestellte Wert geliefert.</li>
	 * 	 <li>Bei EditableTextSprites wird der eingestellte Text geliefert.</li>
	 * </ul>
	 */
	public static String getSpriteText(Sprite sprite)
	{
		try
		{
			// GraphicalButtons without an extender and sprites of other types return this null.
			final String sResult = null;
			// An ActionTextField is excluded even when it holds a CommonTextField, so it falls
			// through to the later branches.
			if (sprite instanceof SpriteWithComponent && !(sprite instanceof ActionTextField) && ((SpriteWithComponent)sprite).getComponent() instanceof CommonTextField)
				return ((CommonTextField)((SpriteWithComponent)sprite).getComponent()).getText();
			else if (sprite instanceof ComboBoxSprite)
			{
				ComboBoxSprite c = (ComboBoxSprite)sprite;
				// An open box yields the item text and a closed one the index as text, e.g. "2".
				if (c.isOpened())
					return c.getSelectedItem();
				return String.valueOf(c.getSelectedIndex());
			}
			else if (sprite instanceof SpriteWithComponent && ((SpriteWithComponent)sprite).getComponent() instanceof GraphicalButton)
			{
				final GraphicalButton graphicalButton = (GraphicalButton)(((SpriteWithComponent)sprite).getComponent());
				if (graphicalButton.getExtender() != null) { return graphicalButton.getExtender().isSelected() ? "TRUE"
						: "FALSE"; }
			}
			else if (sprite instanceof ValueSliderSprite)
				return ((ValueSliderSprite)sprite).formatValue();
			else if (sprite instanceof EditableTextSprite) return ((EditableTextSprite)sprite).getText();
			return sResult;
		}
		catch (StageFormularUtils$Exception ex)
		{
			return null;
		}
	}

}
