/*
 * Shows a Webview as a sprite on a Stage, passing URL loading, HTML, scripts and events straight
 * to it. The short constructor builds an overlay-mode Webview, and the main constructor links the
 * Webview back to this sprite and matches its size. Stage changes, resizing and destruction are
 * applied to both objects, and debug painting adds a label naming the browser.
 */
package ani;

import base.GroupChat;
import base.webview.Webview;
import base.webview.WebviewMode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.annotation.Nonnull;

import unnamed.AppWindow;
import unnamed.Checks;
import unnamed.SpriteWithComponent;
import unnamed.FontFactory;
import unnamed.StringUtils;

public class WebviewSprite extends SpriteWithComponent {

    private final Webview webview;

    public WebviewSprite(int zIndex, @Nonnull Stage stage, GroupChat groupChat, String appId, String url, int width, int height, boolean visible) {
        this(zIndex, stage, new Webview(appId, url, groupChat, WebviewMode.OVERLAY, new Dimension(width, height), visible), width, height);
    }

    public WebviewSprite(int zIndex, @Nonnull Stage stage, @Nonnull Webview webview, int width, int height) {
        super(zIndex, stage, "webview:" + webview.getAppId(), width, height, webview.getComponent());
        // The Webview is still used unchecked on the line above, when the superclass takes its
        // component, so a null argument fails there before this check.
        this.webview = Checks.notNull(webview);
        webview.setSprite(this);
        webview.setSize(new Dimension(width, height));
    }

    @Override
    public void setStage(Stage stage) {
        // The Webview gets the new stage before the superclass does.
        webview.setStage(stage);
        super.setStage(stage);
    }

    @Override
    public boolean wantsFocus() {
        return true;
    }

    public void loadURL(String url) {
        webview.loadURL(url);
    }

    public void setHTMLContent(String html) {
        webview.setHTMLContent(html);
    }

    public void executeScript(String script) {
        webview.executeScript(script);
    }

    public void sendEvent(String id, String data) {
        webview.sendEvent(id, data);
    }

    public Webview getWebview() {
        return webview;
    }

    @Override
    public void destroy() {
        // The Webview is disposed only after the superclass has finished tearing down the sprite.
        super.destroy();
        webview.dispose();
    }

    @Override
    public boolean setSize(int width, int height) {
        // The null check covers any call made before the field is assigned, such as one from the
        // superclass constructor.
        if (webview != null) {
            webview.setSize(new Dimension(width, height));
        }
	return super.setSize(width, height);
    }

    @Override
    public void doPaint(PaintContext dc) {
        super.doPaint(dc);
        Stage stage = getStage();
        // In debug mode the browser type and identity hash are drawn centred at y 40; with width
        // 400 and a label 100 wide, it starts at x 150.
        if (stage != null && stage.isDebug()) {
            Graphics2D g = dc.getGraphics();
            g.setColor(Color.MAGENTA);
            Font font = FontFactory.getFont(true, false, 18);
            g.setFont(font);
            String label = webview.getBrowser().getBrowserType().name()+" " + System.identityHashCode(webview.getBrowser());
            int labelWidth = StringUtils.stringWidth(label, font);
            g.drawString(label, (width - labelWidth) / 2, 40);
        }
    }
}
