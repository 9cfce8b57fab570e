/*
 * Builds a Swing window around a browser panel taken from a Webview created in POPUP mode, with
 * the panel's popup policy set to OPEN_IN_SYSTEM_BROWSER. The constructor registers listeners on
 * the webview's property support. A "title" listener copies each new value into the window title.
 * For JFX browsers, a "pageLoaded" listener injects a fresh JavaBridge as the script object "java"
 * and calls initTo, so the page's console output reaches standard output and standard error. Only
 * after the browser component is added does the frame get its inner size,
 * GroupChat.fireFrameCreated, and the FrameUtil.prepare, AppWindow.init and FrameUtil.finish
 * calls, in that order.
 */
package melderen.registration;

import base.GroupChat;
import base.webview.BrowserType;
import base.webview.IBrowserPanel;
import base.webview.PopupPolicy;
import base.webview.Webview;
import base.webview.WebviewMode;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.WindowConstants;

import unnamed.FrameUtil;
import unnamed.TestFrame;
import unnamed.AppWindow;

public class BrowserFrame extends TestFrame
{
    private static final long serialVersionUID = 8052819924116466198L;
    private Webview webview;
    private IBrowserPanel browser;

    public BrowserFrame(GroupChat gc, boolean transparent)
    {
        // Passes a null browser type straight to the Webview constructor and turns incognito on.
        this(gc, transparent, null, true);
    }

    public BrowserFrame(GroupChat gc, boolean transparent, BrowserType newBrowserType, boolean incognito)
    {
        setTitle("Chatwave");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(200, 200));
        // getSize() is read here, before setInnerSize runs, so the webview receives the frame's
        // size at this early point in construction.
        this.webview = new Webview(getClass().getName(), null, gc, WebviewMode.POPUP, getSize(), transparent, incognito, newBrowserType);
        this.webview.setFrame(this);
        this.browser = this.webview.getBrowser();
        this.browser.setPopupPolicy(PopupPolicy.OPEN_IN_SYSTEM_BROWSER);
        // Forward the page's console output to the Java side
        if (browser.getBrowserType() == BrowserType.JFX)
        {
            this.webview.propertySupport.addPropertyChangeListener("pageLoaded", new PropertyChangeListener()
            {
                @Override
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    try
                    {
                        // Each pageLoaded event creates and injects a new bridge, and injection
                        // comes before initTo so the "java" object exists for the redirected
                        // console functions.
                        IBrowserPanel browserPanel = BrowserFrame.this.getBrowser();
                        JavaBridge watcher = new JavaBridge();
                        browserPanel.injectToJavascript("java", watcher);
                        watcher.initTo(browserPanel);
                    }
                    catch (BrowserFrame$ArrayOutOfBoundsException e)
                    {
                    }
                }
            });
        }
        this.webview.propertySupport.addPropertyChangeListener("title", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                try
                {
                    // Expects the title property's new value to be a String.
                    setTitle((String) evt.getNewValue());
                }
                catch (BrowserFrame$ArrayOutOfBoundsException e)
                {
                }
            }
        });
        getContentPane().add(this.browser.getComponent());
        // Sets the inner size to 400 by 500, which is above the 200 by 200 minimum set earlier.
        GroupChat.setInnerSize(this, 400, 500);
        GroupChat.fireFrameCreated(this);
        FrameUtil.prepare(this);
        AppWindow.init(this, gc, AppWindow.DEFAULT_OPTIONS);
        FrameUtil.finish(this);
    }

    public void loadUrl(final String url)
    {
        try
        {
            this.browser.loadURL(url);
        }
        catch (BrowserFrame$ArrayOutOfBoundsException e)
        {
        }
    }

    public IBrowserPanel getBrowser()
    {
        return browser;
    }

    public Webview getWebview()
    {
        return webview;
    }

}
