package unnamed;

import ani.Sprite;

import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ComponentEvent;

/**
 * ComponentEvent, dessen Quelle auch ein Sprite oder ein anderes Objekt sein kann.
 */
public class SpriteEvent extends ComponentEvent
{
	private static final long serialVersionUID = 2649876674218038843L;
	private static final Component PLACEHOLDER_PARENT = new Panel();

	public SpriteEvent(Object source, int id)
	{
		// ComponentEvent verlangt eine Component als Quelle; die eigentliche Quelle wird danach gesetzt
		super(PLACEHOLDER_PARENT, id);
		setSource(source);
	}

	@Override
	public String paramString()
	{
		if (source instanceof Component)
			return super.paramString();
		else if (source instanceof Sprite)
			return String.valueOf(((Sprite)source).getCurrentAnimationStep());
		else
			return String.valueOf(source);
	}
}
