/*
 * Links a combo box sprite to the button sprites of its group, so that picking an entry selects a
 * preset set of buttons. attach stores the parsed options and adds a listener only when the sprite
 * is a ComboBoxSprite. On each selection the listener looks up the pattern for the chosen index
 * and walks the stage's sprites in the same group. Buttons with an extender whose ID fully matches
 * are selected, and the rest are deselected unless the ignore pattern matches them.
 */
package unnamed;

import ani.Sprite;
import ani.handler.PresetSelector$ArrayOutOfBoundsException;

import base.GraphicalButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.regex.Pattern;

public class PresetSelectorHandler extends SpriteActionHandler
{
    /**
     * Prefix of the option key holding the pattern for a selected index.
     */
    private static final String INDEX_KEY = "idx";

    /**
     * The ignore pattern
     */
    private static final String IGNORE_KEY = "ignore";

    /**
     * The parsed handler options
     */
    private Map patterns = null;

    @Override
    public void attach(final Sprite sprite, final String line)
    {
        // The listener reads this field on every later selection, so a second attach call also
        // changes the patterns used by an earlier listener.
        this.patterns = parseParams(line);

        if (sprite instanceof ComboBoxSprite)
        {
            final ComboBoxSprite combo = (ComboBoxSprite) sprite;

            combo.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ev)
                {
                    try
                    {
                        // For example, selecting index 2 gives the key "idx2". An index with no
                        // such option leaves every button untouched.
                        final String key = INDEX_KEY + combo.getSelectedIndex();

                        if (patterns.containsKey(key))
                        {
                            // The pattern is compiled anew, case-insensitive, on every selection,
                            // so later changes to the map take effect.
                            final Pattern p = Pattern.compile((String) patterns.get(key),
                                    Pattern.CASE_INSENSITIVE);

                            Pattern ignore = null;
                            if (patterns.containsKey(IGNORE_KEY))
                            {
                                ignore = Pattern.compile((String) patterns.get(IGNORE_KEY),
                                        Pattern.CASE_INSENSITIVE);
                            }

                            // Only sprites that share the combo's group ID are visited. Sprites
                            // without a GraphicalButton component that has an extender are skipped
                            // unchanged.
                            for (Sprite sp : sprite.getStage().getSpritesOfGroup(sprite.getGroupID()))
                            {
                                if (sp instanceof SpriteWithComponent)
                                {
                                    final SpriteWithComponent swc = (SpriteWithComponent) sp;

                                    if (swc.getComponent() instanceof GraphicalButton)
                                    {
                                        final GraphicalButton button =
                                            (GraphicalButton) swc.getComponent();

                                        if (button.getExtender() != null)
                                        {
                                            // matches() requires the whole ID to fit the pattern,
                                            // not just a substring.
                                            if (p.matcher(swc.getID()).matches())
                                            {
                                                button.getExtender().setSelected(true);
                                            }
                                            else
                                            {
                                                // The ignore pattern is checked only for buttons
                                                // that did not match, so an ignored button keeps its
                                                // current selection instead of being cleared.
                                                if (ignore != null)
                                                {
                                                    if (ignore.matcher(swc.getID()).matches())
                                                    {
                                                        continue;
                                                    }
                                                }

                                                button.getExtender().setSelected(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (PresetSelector$ArrayOutOfBoundsException e)
                    {
                    }
                }
            });
        }
    }
}
