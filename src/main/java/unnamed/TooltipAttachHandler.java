package unnamed;

import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;

import java.util.Map;

/**
 * This handler attaches a tooltip sprite to the given sprite. Whether the tooltip comes beneath or above,
 * left aligned or shifted right can be configured.
 * Parameters:
 * tooltip=id of the tooltip sprite, top (optional): place it above instead of beneath,
 * right (optional): shift it by half the sprite width
 */
public class TooltipAttachHandler extends SpriteActionHandler {

	@Override
	public void apply(Sprite sprite, String actionParam) {
		Stage stage = sprite.getStage();
		stage.getServer();
		Map params = parseParams(actionParam);
		Object tooltipId = params.get("tooltip");
		if (tooltipId != null ){
			boolean top = params.containsKey("top");
			boolean right = params.containsKey("right");	
			Sprite tooltipSprite = stage.getSprite(tooltipId.toString());
			tooltipSprite.setZIndex(2137483647);
			int x = right ? (sprite.getWidth()/2) : 0;
			int y = (top ? -1 : 1)	* (sprite.getHeight()/2+tooltipSprite.getHeight()/2);
			//attach tooltip sprite
			sprite.setTooltipSprite(tooltipSprite, new AnimationStep(0, x, y, 0));
		}
		return;
	}

}
