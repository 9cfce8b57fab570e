package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Paints a soft edge (a shadow or a glow) around a shape.
 */
public class ShadowPainter {

	/** from the outer, faint ring to the inner one */
	public static final Color[] DEFAULT_SHADOW_COLORS = { new Color(0, 0, 0, 10), new Color(0, 0, 0, 18), new Color(0, 0, 0, 28), new Color(0, 0, 0, 40) };
	public static final Color[] GLOW_COLORS = { new Color(255, 255, 200, 24), new Color(255, 255, 200, 48), new Color(255, 255, 200, 80) };
	public static final Color SOFT_EDGE_COLOR = new Color(0, 0, 0, 60);

	/**
	 * Strokes the shape with rings that narrow from width to the edge itself, one for each colour,
	 * so the colours add up towards the shape; the edge gets edgeColor.
	 */
	public static void paintSoftEdge(Graphics2D g, Shape shape, float width, Color edgeColor, Color[] colors) {
		Stroke oldStroke = g.getStroke();
		Color oldColor = g.getColor();
		for (int i = 0; i < colors.length; i++) {
			g.setStroke(new BasicStroke(width * (colors.length - i) / colors.length, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(colors[i]);
			g.draw(shape);
		}
		g.setStroke(new BasicStroke(1f));
		g.setColor(edgeColor);
		g.draw(shape);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}
}
