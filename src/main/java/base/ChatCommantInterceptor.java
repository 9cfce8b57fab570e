package base;

import java.awt.Frame;

/**
 * Takes the chat commands of the links a text panel shows.
 */
public interface ChatCommantInterceptor {
	/**
	 * @return true, if the command was handled
	 */
	public boolean visitMe(GroupChat gc, PrivateFrameParent pfParent, Frame top, TextPanel panel, String visitedElement,
			boolean passive, boolean decodeOnly, boolean serverMode, boolean repliable);
}
