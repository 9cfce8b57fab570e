/*
 * Opens and tracks browser windows for a group chat. Two static maps, shared by every instance,
 * hold open popup frames and webviews keyed by title, so a repeat request for a live title reloads
 * that window instead of opening another. Listeners drop an entry once its window closes or is
 * disposed. The constructor installs this instance's cookie manager as the JVM-wide default, and
 * captureCookies fills its store from a page's Set-Cookie headers plus two fixed cookies.
 */
package melderen;

import base.GroupChat;
import base.webview.BrowserType;
import base.webview.Webview;
import base.webview.WebviewMode;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import melderen.registration.BrowserFrame;
import melderen.registration.RegisterFrame;

import unnamed.Stopwatch;
import unnamed.AppWindow;
import unnamed.BrowserSupport;

public class BrowserFrameManager
{
    /**
     * Title to popup frame; entries are removed by the close listener or when found stale on the
     * next lookup.
     */
    private static ConcurrentHashMap<String, BrowserFrame> openBrowserFrames;
    /**
     * Title to webview; entries are removed by the "disposed" listener or when found stale on the
     * next lookup.
     */
    private static ConcurrentHashMap<String, Webview> openWebviews;
    static
    {
        try
        {
            openBrowserFrames = new ConcurrentHashMap<>();
            openWebviews = new ConcurrentHashMap<>();
        }
        catch (BrowserFrameManager$NullPointerException e)
        {
        }
    }

    private GroupChat gc;
    private BrowserFrame register;
    private CookieManager cookieMan = new CookieManager();

    public BrowserFrameManager(GroupChat gc)
    {
        this.gc = gc;
        this.cookieMan.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // Process-wide setting, so every later URLConnection in the JVM uses this store, and a
        // second instance replaces the first one's handler.
        CookieHandler.setDefault(this.cookieMan);
    }

    /**
     * Keeps at most one visible registration window per instance; if it is still showing, it is
     * only raised and the given url is not loaded.
     */
    public void handleRegister(String url)
    {
        if (register != null && register.isShowing())
        {
            register.toFront();
        }
        else
        {
            // create registration window
            register = new RegisterFrame(gc);
            register.loadUrl(url);
            register.setVisible(true);
            System.out.println("Open registration at [" + url + "]");
        }
    }

    public void captureCookies(String url)
    {
        try
        {
            URL pageUrl = new URL(url);
            // simplify url
            URI u = pageUrl.toURI();
            u = new URI(u.getScheme(), u.getHost(), "/", null);
            URLConnection conn = pageUrl.openConnection();
            conn.connect();
            String cookieName = null;
            String cookieValue = null;
            String headerName = null;
            // Starts at 1 because, for HTTP, index 0 is the status line, whose null key would end
            // the loop at once.
            for (int i = 1; (headerName = conn.getHeaderFieldKey(i)) != null; i++)
            {
                if (headerName.equals("Set-Cookie"))
                {
                    String cookie = conn.getHeaderField(i);
                    // Keeps only name=value, e.g. "sid=abc; Path=/; HttpOnly" becomes "sid=abc",
                    // giving name "sid" and value "abc". The split is on the first '=', so "a=b=c"
                    // gives value "b=c".
                    cookie = cookie.split(";", 2)[0];
                    // A part with no '=' makes substring throw, and the catch below ends the scan,
                    // so later headers and the two fixed cookies are not added.
                    cookieName = cookie.substring(0, cookie.indexOf("="));
                    cookieValue = cookie.substring(cookie.indexOf("=") + 1, cookie.length());
                    HttpCookie httpCookie = new HttpCookie(cookieName, cookieValue);
                    httpCookie.setMaxAge(Long.MAX_VALUE);
                    httpCookie.setDomain(u.getHost());
                    httpCookie.setPath("/");
                    httpCookie.setVersion(0);
                    // Adds straight to the store, so the CookiePolicy set in the constructor is
                    // not consulted here.
                    this.cookieMan.getCookieStore().add(u, httpCookie);
                }
            }
            // Value is the current time in whole seconds since the epoch.
            HttpCookie httpCookie = new HttpCookie("POPUPCHECK", "" + System.currentTimeMillis() / 1000);
            httpCookie.setMaxAge(Long.MAX_VALUE);
            httpCookie.setDomain(u.getHost());
            httpCookie.setPath("/");
            httpCookie.setVersion(0);
            this.cookieMan.getCookieStore().add(u, httpCookie);
            httpCookie = new HttpCookie("cookieconsent_dismissed", "yes");
            httpCookie.setMaxAge(Long.MAX_VALUE);
            httpCookie.setDomain(u.getHost());
            httpCookie.setPath("/");
            httpCookie.setVersion(0);
            this.cookieMan.getCookieStore().add(u, httpCookie);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null title falls back to the url as the key. Reusing a live frame keeps its old size and
     * transparency.
     */
    public void openBrowserPopup(final String url, String title, int width, int height, boolean transparent)
    {
        if (title == null)
        {
            title = url;
        }
        // Check if still open
        BrowserFrame browserFrame = openBrowserFrames.get(title);
        if (browserFrame != null)
        {
            if (browserFrame.isShowing() == false || browserFrame.getBrowser().isDisposed() == true)
            {
                // The two-argument remove drops the entry only if the title still maps to this
                // frame.
                openBrowserFrames.remove(title, browserFrame);
            }
            else
            {
                browserFrame.loadUrl(url);
                AppWindow.focus(browserFrame);
                return;
            }
        }
        // Open a new window
        browserFrame = new BrowserFrame(this.gc, transparent);
        browserFrame.setSize(width, height);
        browserFrame.loadUrl(url);
        final BrowserFrame finBrowserFrame = browserFrame;
        browserFrame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent evt)
            {
                try
                {
                    // Removes the map entry whose value is this frame, whatever title it was
                    // stored under.
                    openBrowserFrames.values().remove(finBrowserFrame);
                }
                catch (BrowserFrameManager$NullPointerException e)
                {
                }
            }
        });
        browserFrame.setVisible(true);

        // Replaces any entry already stored under this title.
        openBrowserFrames.put(title, browserFrame);
    }

    @Nonnull
    public Webview createBrowser(final String url, String title, boolean transparent, boolean incognito, BrowserType browserType)
    {
        // Effectively final copy for the listener below; the same title-or-url key rule as the
        // popups.
        final String finTitle = (title != null ? title : url);
        // Check if still open
        Webview webview = openWebviews.get(finTitle);
        if (webview != null)
        {
            if (webview.isDisposed() || webview.getBrowser().isDisposed())
            {
                openWebviews.remove(finTitle, webview);
            }
            else
            {
                webview.getBrowser().loadURL(url);
                return webview;
            }
        }
        // Create a new webview
        final Webview webviewPopup = new Webview(getClass().getName(), null, gc, WebviewMode.OVERLAY, new Dimension(200, 200), transparent, incognito, browserType);
        webviewPopup.propertySupport.addPropertyChangeListener("disposed", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                try
                {
                    openWebviews.remove(finTitle, webviewPopup);
                }
                catch (BrowserFrameManager$NullPointerException e)
                {
                }
            }
        });

        // Registered before the load, so a request for the same title made during loading finds
        // and reuses this webview.
        openWebviews.put(finTitle, webviewPopup);
        // A null url leaves the new webview empty; a reused webview is always sent to the given
        // url.
        if (url != null)
        {
            webviewPopup.getBrowser().loadURL(url);
        }
        return webviewPopup;
    }

    public void prewarm()
    {
        // Starts one named thread per available browser type other than NONE. Each thread builds a
        // hidden frame, keeps it for five seconds, then disposes it.
        for (final BrowserType browserType : BrowserType.values())
        {
            if (browserType != BrowserType.NONE && BrowserSupport.isAvailable(browserType))
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        System.out.println(browserType + " Starting Browser-Prewarm ...");
                        Stopwatch perf = new Stopwatch();
                        perf.start();
                        try
                        {
                            BrowserFrame browserFrame = new BrowserFrame(gc, false, browserType, false);
                            System.out.println(browserType + " Browser-Prewarm DONE: " + perf.elapsed().toDisplayString());
                            Thread.sleep(5000);
                            perf.start();
                            browserFrame.dispose();
                            System.out.println(browserType + " Browser-Prewarm DISPOSED: " + perf.elapsed().toDisplayString());
                        }
                        catch (Exception e)
                        {
                            System.err.println(browserType + " Browser-Prewarm FAILED: " + perf.elapsed().toDisplayString());
                            e.printStackTrace();
                        }
                    }
                }, "Browser-Prewarm: " + browserType).start();
            }
        }
    }

}
