/*
 * Completes a login from a registration page. It fills the nickname and password fields, sends a
 * login request with the current group text, and then disposes the registration frame.
 */
package melderen.registration;

import base.GroupChat;

public class LoginApi {
    private GroupChat gc;
    private RegisterFrame frame;

    public LoginApi(GroupChat gc, RegisterFrame frame) {
        this.gc = gc;
        this.frame = frame;
    }

    public void handleLoginSuccess(String nick, String pwd) {
        try {
            gc.nickInputField.setSelectedItem(nick);
            gc.passwordInputField.setText(pwd);
            gc.handleLoginRequest(nick, pwd, gc.group.getText(), false);
            frame.dispose();
        } catch (LoginApi$ParseException e) {
        }
    }
}
