package ani;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** Handles focus change requests on Tab key events. */
public class TraverseFocusManager implements KeyListener {
	
	
    public static final String FOCUS_CHANGED = "FOCUS_CHANGED";
    
	/**
	 * sprites is the caller's list and is changed in place. spritesReverse is a separate list that
	 * must mirror it in reverse order after every change.
	 */
	public final List<Sprite> sprites, spritesReverse;
	
	public PropertyChangeListener listener;
        
	public final Stage stage;
	
	/** a Tab moved the focus: its typed tab and its release are taken too */
	private boolean tabTaken;
	
	/**
	 * The list is kept, not copied, so changes made to it from outside do not reach
	 * spritesReverse.
	 */
	public TraverseFocusManager(List<Sprite> sprites, Stage stage){
		this.sprites = sprites;
		spritesReverse = new Vector<Sprite>(sprites);
		this.stage = stage;
		
		Collections.reverse(spritesReverse);
	}
	
	/** Inserts the Sprites in "elements" into the traversal list of
	 * this instance; null elements are skipped.
	 * @param start the Sprite in this class base traversal array, which indicates
	 * the precise position where the sub-elements shall be inserted */
	public void addElements(Sprite start, Sprite[] elements){
            
            // A null start inserts at the front. A start that is not in the list makes this a
            // no-op.
            int startIndex;
            
            if(start == null){
                startIndex = 0;
            } else {
                startIndex = sprites.indexOf(start);
            }
            
		if(startIndex < 0) {
                    return;
                }
		
		int nullCount = 0;
		for(Sprite element : elements){
			if(element == null) nullCount++;
		}
		// Elements are inserted back to front, with nulls not counted toward positions. Example:
		// sprites [p,q,S,r], start S, elements [a,null,b] gives [p,q,a,S,b,r]. Elements already
		// present are skipped, an index past the end appends, and a null slot at the index is
		// overwritten.
		for(int i = elements.length - 1; i >= 0; i--){
			if(elements[i] == null){
                            nullCount--;
                        } else if (!sprites.contains(elements[i])) {
                            int index = Math.min(startIndex+i-nullCount, sprites.size());
			    
                            if(index < sprites.size() && sprites.get(index) == null) {
                                // override the empty place
                                sprites.set(index, elements[i]);
                                
                            } else {
                                sprites.add(index, elements[i]);
                            }
                        }
		}
		
                // The reverse list is rebuilt whole, because inserts shift positions.
                spritesReverse.clear();
		spritesReverse.addAll(sprites);
		
		Collections.reverse(spritesReverse);
	}
	
	public void removeElement(Sprite s){
		sprites.remove(s);
		spritesReverse.remove(s);
	}
	
	public void setListener(PropertyChangeListener l){
		listener = l;
	}
		
	/**
	 * After a Tab has moved focus, its typed character and its release are consumed too. The
	 * release also clears the flag.
	 */
	public void keyReleased(KeyEvent e) {
		if (tabTaken && e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			tabTaken = false;
		}
	}
	
	public void keyTyped(KeyEvent e) {
		if (tabTaken && e.getKeyChar() == '\t')
			e.consume();
	}

	public void keyPressed(KeyEvent e) {
				
		if(e.getKeyCode() == KeyEvent.VK_TAB){
			
			// Tab without Shift walks spritesReverse, so it moves toward earlier entries of
			// sprites. Shift+Tab walks sprites forward.
			boolean forward = ((InputEvent.SHIFT_DOWN_MASK & 
					e.getModifiersEx()) == 0) ? true : false;
			
			List<Sprite> 
				usedSprites = forward ? spritesReverse : sprites;
			
			Sprite candidate, newLookupComp,
				focussed = stage.getFocusedSprite();
			
			if(focussed != null && focussed.noFocusChangeOnTab()) {
		    // if another component is currently in the mood to block
		    // all focus change commands, leave
                    return;
			}
			    
			if(sprites.contains(focussed)) {
		    // stage might contain other focussable components which
		    // are not contained by traverse focus manager
			} else {
                    return;
                }
			
			newLookupComp = null;
			int nextIndex = usedSprites.indexOf(focussed);
			
			// The stepwise search runs only when the focused sprite is not the last entry;
			// otherwise the wrap-around loop below does the work.
			if((0 <= nextIndex) && (nextIndex < usedSprites.size() - 1)) {
			
				ITERATOR: 
				while(nextIndex++ < usedSprites.size() - 1 && newLookupComp == null){
		    
					candidate = usedSprites.get(nextIndex);
				
					if(candidate == null || focussed == candidate || 
						candidate.getStage() == null || 
							!candidate.wantsFocus()) {
					
						// Sprites still on a stage that refuse focus, and the focused sprite
						// itself, are skipped. Null entries and sprites that have left their stage
						// are removed from both lists, and the index steps back so the entry that
						// shifted into place is not missed.
						if(candidate != null && candidate.getStage() != null) {
                                            continue ITERATOR;
                                        }
					
						// here only, the overall losting of stage 
						// and focus is identified
						sprites.remove(candidate);
						spritesReverse.remove(candidate);
						nextIndex--;
					} else {
						newLookupComp = candidate;
						break ITERATOR;
					}
				}
			}
		
			if(newLookupComp == null) {
		    
	    
				// Wraps around from the first entry and prunes the same way as the loop above.
				for(int nextL = 0; 
					nextL >= 0 && nextL < usedSprites.size() && 
					newLookupComp == null;
					  nextL++){
		    
					candidate = usedSprites.get(nextL);
				
					if(candidate != null &&
						focussed != candidate && 
							(candidate.getStage() != null &&
								candidate.wantsFocus())){
		    
						newLookupComp = candidate;
							
					} else {
						if(candidate != null && candidate.getStage() != null) {
                                                    continue;
                                                }
					
						// here only, the overall losting of stage 
						// and focus is identified
						sprites.remove(candidate);
						spritesReverse.remove(candidate);
						nextL--;
					}		
				}	
			}
			// Consuming the press and setting tabTaken keeps the Tab from also reaching the newly
			// focused sprite. The listener receives the old and new focus holders.
			if(newLookupComp != null){
				stage.setInternalFocus(newLookupComp, true);
				e.consume();
				tabTaken = true;
                            
                                if(listener != null) {
                                    listener.propertyChange(new PropertyChangeEvent(this, 
                                            FOCUS_CHANGED, focussed, newLookupComp));
                                }
			}
		}
	}
}
