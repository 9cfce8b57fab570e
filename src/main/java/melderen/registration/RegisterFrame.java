/*
 * Non-transparent BrowserFrame that, on every page load, injects a LoginApi as the script object
 * "loginapi" and defines a global handleLoginSuccess in the page. Its listener is registered after
 * the ones the superclass constructor adds.
 */
package melderen.registration;

import base.GroupChat;
import base.webview.IBrowserPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RegisterFrame extends BrowserFrame {
    private static final long serialVersionUID = 4361731413940422884L;
    private LoginApi loginApi;

    public RegisterFrame(GroupChat gc) {
        super(gc, false);

        loginApi = new LoginApi(gc, this);

        getWebview().propertySupport.addPropertyChangeListener("pageLoaded", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {

                try {
                    IBrowserPanel browserPanel = getBrowser();
                    browserPanel.injectToJavascript("loginapi", loginApi);
                    // Of the page's three arguments, only success.nick and success.pwd are used,
                    // each turned into a string by concatenation before it is handed to LoginApi.
                    browserPanel.executeScript("handleLoginSuccess = function(form, success, redirectToAppDownload) {" +
                            "loginapi.handleLoginSuccess('' + success.nick, '' + success.pwd);" +
                            "}");
                } catch (RegisterFrame$ParseException ex) {
                }
            }
        });
    }
}
