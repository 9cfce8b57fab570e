/*
 * Lets a sprite show text pushed from the server. attach records the options, the sprite and its
 * stage's server, makes this handler the sprite's click function and registers it for W2E_ACTION
 * events. treat filters each event by owner nick and entry ID and, for a text panel sprite,
 * replaces its text with the entry's value. findEditAncestor is a separate static helper that
 * climbs the container hierarchy above a stage.
 */
package unnamed;

import ani.Sprite;
import ani.Stage;
import ani.TextPanelSprite;
import ani.handler.RemoteEditable$ArrayOutOfBoundsException;

import base.event.IEventObserver;
import base.event.IEventToken;
import base.module.Protocol;
import base.module.Server;
import base.whois2.Whois2Edit;

import java.awt.Container;
import java.util.Map;

public class RemoteEditableHandler extends SpriteActionHandler implements IEventObserver
{
    /** server the observer is registered with */
    private Server server = null;

    /** parsed handler options */
    private Map options = null;

    /** sprite the handler is attached to */
    private Sprite sprite = null;

    @Override
    public void attach(final Sprite sprite, final String line)
    {
        try
        {
            this.options = parseParams(line);
            this.sprite = sprite;

            // treat reads this server's nick on every event, so it must be set before registering.
            this.server = sprite.getStage().getServer();
            sprite.setClickFunction(this);
            this.server.getEventObservers().registerObserver(new Object[]
                    {
                        "W2E_ACTION",
                    }, this);
        }
        catch (RemoteEditable$ArrayOutOfBoundsException e)
        {
        }
    } /* attach() */

    /**
     * "W2E_ACTION"
     * "OWNER_NICK"
     * "W2E_ENTRY"
     * "STRING_ID" id entry
     * "STRING_VALUE" value
     */
    public boolean treat(final IEventToken h)
    {
        if ((h instanceof Protocol) && "W2E_ACTION".equals(h.getToken()))
        {
            final Protocol pro = (Protocol) h;

            // Only events whose owner nick equals this client's own nick are applied.
            if (pro.getString("OWNER_NICK").equals(this.server.getNick()))
            {
                final Protocol value = pro.get("W2E_ENTRY");

                // When present, the rcptid option replaces the sprite's own ID as the entry ID
                // that must match.
                if (value.getString("STRING_ID").equals(
                            this.options.containsKey("rcptid") ? this.options.get("rcptid") :
                            this.sprite.getID()))
                {
                    if (this.sprite instanceof TextPanelSprite)
                    {
                        ((TextPanelSprite) this.sprite).printReplace(value.getString("STRING_VALUE"));
                    }
                }
            }
        }

        // Returns false on every path, even after a value has been applied.
        return false;
    } /* treat() */

    /**
     * Finds the nearest Whois2Edit ancestor of the stage, or null.
     */
    public static Whois2Edit findEditAncestor(final Stage stage)
    {
        Container currentParent = stage;
        Container lastParent = stage;

        do
        {
            lastParent = currentParent;
            currentParent = currentParent.getParent();
        }
        // Stops at the first Whois2Edit, at the top where getParent gives null, or at a container
        // that reports itself as its own parent, which would otherwise loop forever.
        while ((!(currentParent instanceof Whois2Edit)) && (currentParent != null) &&
            (currentParent != lastParent));

        return (Whois2Edit) currentParent;
    } /* findEditAncestor() */
}
