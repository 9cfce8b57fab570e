/*
 * Receives console messages from a page and prints them with a level prefix: error and warn go to
 * standard error, while info, log and debug go to standard output. initTo replaces the page's
 * console methods and window.onerror with functions that call an object named "java". These
 * replacements only work once an instance has been injected under that name, as BrowserFrame does
 * on each page load.
 */
package melderen.registration;

import base.webview.IBrowserPanel;

public class JavaBridge
{
    public void error(String msg)
    {
        try
        {
            System.err.println("Console.error: " + msg);
        }
        catch (JavaBridge$Exception e)
        {
        }
    }

    public void warn(String msg)
    {
        try
        {
            System.err.println("Console.warn: " + msg);
        }
        catch (JavaBridge$Exception e)
        {
        }
    }

    public void info(String msg)
    {
        try
        {
            System.out.println("Console.info: " + msg);
        }
        catch (JavaBridge$Exception e)
        {
        }
    }

    public void log(String msg)
    {
        try
        {
            System.out.println("Console.log: " + msg);
        }
        catch (JavaBridge$Exception e)
        {
        }
    }

    public void debug(String msg)
    {
        try
        {
            System.out.println("Console.debug: " + msg);
        }
        catch (JavaBridge$Exception e)
        {
        }
    }

    public void initTo(IBrowserPanel browserPanel)
    {
        try
        {
            // Each override forwards only the first argument, so extra console arguments are
            // dropped.
            browserPanel.executeScript("console.log = function(message)\n{\n    java.log(message);\n};");
            browserPanel.executeScript("console.error = function(message)\n{\n    java.error(message);\n};");
            browserPanel.executeScript("console.warn = function(message)\n{\n    java.warn(message);\n};");
            browserPanel.executeScript("console.info = function(message)\n{\n   java.info(message);\n};");
            browserPanel.executeScript("console.log = function(message)\n{\n   java.log(message);\n};");
            browserPanel.executeScript("console.debug = function(message)\n{\n   java.debug(message);\n};");
            browserPanel
                    .executeScript("window.onerror = function(message, source, lineno, colno, error)\n{\n   java.error(message + source + lineno + colno + error);\n};");
        }
        catch (JavaBridge$Exception e)
        {
        }
    }


}
