package unnamed;

/**
 * Implemented by Components which need to know where they will be located within
 * the frame that contains them.
 */
public interface FrameLocatable {

	/**
	 * Set the location of this object within the frame that will contain it.
	 * 
	 * @param x
	 *            Its x position in the frame that will contain it
	 * @param y
	 *            Its y position in the frame that will contain it
	 */
	public void setLocationInFrame(int x, int y);
}
