package ani;

/**
 * A point of a rectangle: the corners, the middles of the edges and the center.
 */
public enum AlignmentPoint {
	TOP_LEFT, TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM, BOTTOM_LEFT, LEFT, CENTER;

	/**
	 * @return the point on the other side of the center
	 */
	public AlignmentPoint getOpposite() {
		return this == CENTER ? CENTER : values()[(ordinal() + 4) % 8];
	}

	public boolean isHorizontalCenter() {
		return this == TOP || this == CENTER || this == BOTTOM;
	}

	public boolean isHorizontalRight() {
		return this == TOP_RIGHT || this == RIGHT || this == BOTTOM_RIGHT;
	}

	public boolean isVerticalCenter() {
		return this == LEFT || this == CENTER || this == RIGHT;
	}

	public boolean isVerticalBottom() {
		return this == BOTTOM_LEFT || this == BOTTOM || this == BOTTOM_RIGHT;
	}
}
