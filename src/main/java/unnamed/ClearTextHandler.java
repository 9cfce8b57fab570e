package unnamed;

import ani.Sprite;

import base.CommonTextField;

import java.awt.Component;
import java.awt.TextComponent;

/**
 * This action handler cleares the text of a given sprite variant to "".
 * Works only for texts contained in SpriteWithComponets so far, but could also work for other sprites.
 */
public class ClearTextHandler extends SpriteActionHandler {
	@Override
	public void apply(Sprite sprite, String actionParam) {
		if (sprite instanceof SpriteWithComponent){
			clearText(((SpriteWithComponent)sprite).getComponent());
		}
	}

	private final void clearText(Component component) {
		if (component instanceof TextComponent ){
			((TextComponent)component).setText("");
		}
		//common text fields
		else if (component instanceof CommonTextField){
			((CommonTextField)component).setText("");
		}
	}


}
