/*
 * Pairs a Sprite with one AWT input event and acts as an IEventToken whose token is the sprite,
 * not the event. Each constructor sets exactly one of the three public event fields and leaves the
 * other two null, so a reader tells action, mouse and key input apart by which field is non-null.
 */
package unnamed;

import ani.Sprite;

import base.event.IEventToken;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class SpriteInputEvent implements IEventToken {

	private final Sprite sprite;

	public final ActionEvent actionEvent;

	public final MouseEvent mouseEvent;

	public final KeyEvent keyEvent;

	public SpriteInputEvent(Sprite sprite, ActionEvent e) {
		this.sprite = sprite;
		this.actionEvent = e;
		this.mouseEvent = null;
		this.keyEvent = null;
	}

	public SpriteInputEvent(Sprite sprite, MouseEvent e) {
		this.sprite = sprite;
		this.actionEvent = null;
		this.mouseEvent = e;
		this.keyEvent = null;
	}

	public SpriteInputEvent(Sprite sprite, KeyEvent e) {
		this.sprite = sprite;
		this.actionEvent = null;
		this.mouseEvent = null;
		this.keyEvent = e;
	}

	@Override
	public Object getToken() {
		return this.sprite;
	}
}
