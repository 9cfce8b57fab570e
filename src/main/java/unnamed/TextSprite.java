/*
 * Shows an integer as text and counts it one step per second from a start value toward a target
 * value, with an optional outline or drop shadow. setText measures the text and shrinks the font
 * to maxWidth. Text containing newlines is split into one WrappingTextSprite per line, stacked and
 * centred. Counting is driven from doPaint: each paint checks whether a second has passed and, if
 * so, steps currentValue and calls setText, which asks the stage to repaint.
 */
package unnamed;

import ani.PaintContext;
import ani.Sprite;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Set;

public class TextSprite extends Sprite {

	/**
	 * Feeds default ids; every constructor path adds 7 to it, including the one given an explicit
	 * id.
	 */
	private static volatile int instanceCounter = 0;
	private final Color textColor;
	private final Color outlineColor;
	private Color shadowColor;
	private final int maxWidth;
	private final int fontSize;
	private final int fontStyle;
	private String text; 
	private int startValue;
	private int currentValue;
	private int targetValue;
	private Font font;
	private int ascent;
	private long lastTickTime;
	private WrappingTextSprite []lines;
	private boolean shadowEnabled;

	public TextSprite(int layer, int startValue, int targetValue, int fontSize, int fontStyle) {
		this(layer, startValue, targetValue, fontSize, fontStyle, Color.black);
	}
	public TextSprite(int layer, int startValue, int targetValue, int fontSize, int fontStyle, Color textColor) {
		this(layer, startValue, targetValue, fontSize, fontStyle, textColor, null);
	}
	public TextSprite(int layer, int startValue, int targetValue, int fontSize, int fontStyle, Color textColor, Color outlineColor) {
		this(layer, startValue, targetValue, fontSize, fontStyle, textColor, outlineColor, -1);
	}
	public TextSprite(int layer, int startValue, int targetValue, int fontSize, int fontStyle, Color textColor, Color outlineColor, int maxWidth) {
		// The default id adds the low 20 bits of the thread's hash code, taken modulo 7, to the
		// counter. For example, counter 14 and remainder 3 give "textsp-17".
		this("textsp-"+(instanceCounter+((Thread.currentThread().hashCode()&0x000fffff)%7)),layer, startValue, targetValue, fontSize, fontStyle, textColor, outlineColor, maxWidth);
	}
	public TextSprite(String id, int layer, int startValue, int targetValue, int fontSize, int fontStyle, Color textColor, Color outlineColor, int maxWidth) {
		super(layer, id);
		instanceCounter += 7;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.textColor = textColor;
		this.outlineColor = outlineColor;
		this.maxWidth = maxWidth;
		// This must run after fontSize, fontStyle and maxWidth are assigned, because setText
		// measures with them.
		setText(startValue+"");
		this.lastTickTime = System.currentTimeMillis();
		this.startValue = startValue;
		this.currentValue = startValue;
		this.targetValue = targetValue;
	}
	public void setShadowEnabled(boolean shadowEnabled) {
		this.shadowEnabled = shadowEnabled;
		// The shadow uses the outline colour at alpha 166; without an outline colour no shadow
		// colour exists and doPaint draws no shadow.
		if(outlineColor != null) {
			shadowColor = new Color(outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue(), 166);
		}
	}
	public void setText(final String text) {
		// Newlines become '#', so a literal '#' also splits lines; for example, "12#3" becomes two
		// lines.
		final String newString = text.replace('\n', '#');
		if(newString.indexOf('#') < 0) {
			lines = null;
			this.text = newString;
			font = fitFont(newString, fontSize, fontStyle, maxWidth);
			final FontMetrics fontMetrics = StringUtils.getFontMetrics(font);
			width = fontMetrics.stringWidth(newString);
			height = fontMetrics.getHeight();
			ascent = fontMetrics.getAscent() ;
		} else {
			final String []split = StringUtils.split(newString, '#');
			lines = new WrappingTextSprite[split.length];
			// The multi-line size is the sum of the line heights by the widest line.
			height = width = 0;
			for(int i=0;i<split.length;i++) {
				final WrappingTextSprite line = new WrappingTextSprite(getZIndex(),split[i],fontSize,fontStyle,textColor,outlineColor,maxWidth);
				lines[i] = line;
				height += line.getHeight();
				width = Math.max(width, line.getWidth());
			}
		}
		if(getStage() != null) getStage().repaint();
	}
	/**
	 * Starts at fontSize and drops one point per pass until the width fits; a maxWidth of 0 or
	 * less gives one pass. For example, with maxWidth 40 and widths 48, 44 and 40 at sizes 12, 11
	 * and 10, it returns size 10.
	 */
	private final Font fitFont(final String text, final int fontSize, final int fontStyle, final int maxWidth) {
		int currentFontSize = fontSize;
		int fontWidth;
		Font font;
		// shrink the font until the text fits into maxWidth (if one is set)
		do {
			font = FontFactory.getFont((fontStyle&Font.BOLD)>0, (fontStyle&Font.ITALIC)>0,currentFontSize);
			final FontMetrics fontMetrics = StringUtils.getFontMetrics(font);
			fontWidth = fontMetrics.stringWidth(text);
			currentFontSize--;
		} while (maxWidth > 0 && fontWidth > maxWidth);
		return font;
	}
	public void doPaint(PaintContext cx) {
		final Graphics2D g = cx.getGraphics();
		final float alpha = cx.getOpacity();
		if(lines == null) {
			g.setFont(font);
			// Shadow mode draws the text once, 1px lower. Otherwise the outline stamps the text at
			// every offset in the shadowRadius square except the centre, with opacity
			// alpha³/(1.5+|x|·|y|). At alpha 1, axis offsets get about 0.67, (1,1) gets 0.4 and
			// (2,2) about 0.18. The original opacity is then restored.
			if(shadowEnabled) {
				if(shadowColor != null) {
					g.setColor(shadowColor);
					g.drawString(text, 0f, ascent+1f);
				}
			} else {
				if(outlineColor != null) {
					g.setColor(outlineColor);
					for(int x=-shadowRadius;x<=shadowRadius;x++) {
						for(int y=-shadowRadius;y<=shadowRadius;y++) {
							if((x|y)==0) continue;
							cx.setOpacity((alpha*alpha*alpha)/(1.5f+Math.abs(x)*Math.abs(y)));
							g.drawString(text, x, (float)ascent+y);
						}
					}
					cx.setOpacity(alpha);
				}
			}
			g.setColor(textColor);
			g.drawString(text, 0f, ascent);

		} else {
			double x = 0, y = 0;
			for(int i=0;i<lines.length;i++) {
				final WrappingTextSprite ls = lines[i];
				if(ls != null) {
					// Each line is centred against the widest one, and the translation is undone
					// before moving down by its height.
					final double tx = (getWidth()-ls.getWidth())/2;
					g.translate(tx, y);
					ls.doPaint(cx);
					g.translate(-tx, -y);
					y += ls.getHeight();
				}
			}
		}
		
		// Steps at most once per paint and only after 1000 ms, moving toward the target and
		// stopping there. When start equals target the value never changes.
		if(System.currentTimeMillis()-lastTickTime >= 1000) {
			lastTickTime = System.currentTimeMillis();
			if(startValue > targetValue && currentValue > targetValue) {
				currentValue--;
				setText(currentValue+"");
			} else if(startValue < targetValue && currentValue < targetValue) {
				currentValue++;
				setText(currentValue+"");
			}
		}
	}
	public boolean isAnimationRunning() {
		return true;
	}
	public void getAllImagesInUse(Set set) {

	}
	/**
	 * With the default of 2, the outline is stamped 24 times (a 5×5 grid minus the centre).
	 */
	private int shadowRadius = 2;
	public void setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
	}
}
