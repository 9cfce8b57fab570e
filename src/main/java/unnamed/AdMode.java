package unnamed;

/**
 * The ad column of a chat-room window: none, small or large, with the width it takes and the ad page it
 * shows.
 */
public enum AdMode {
	None(0), Small(160), Large(300);

	private final int width;
	private String url;

	private AdMode(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
