/*
 * Serves images by passing each ImageProducer request to the wrapped source producer. In place of
 * the caller's consumer it hands over a ConsumerWrapper, which relays every image callback to that
 * consumer unchanged. Wrappers are cached in a Hashtable keyed by the caller's consumer. Every
 * call for the same consumer therefore reaches the source with the same wrapper instance, until
 * removeConsumer drops that entry. A null consumer cannot be a Hashtable key, so the lookup throws
 * NullPointerException.
 */
package unnamed;

import ani.ImageColorFilter$NullPointerException;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ImageProducer that delegates to a source producer, handing it a wrapper for
 * each consumer which passes the image data on to that consumer.
 */
public class FilteringImageProducer implements ImageProducer {
	private final ImageProducer source;
	private Hashtable wrappers;
	private final List consumers;
	private final int maxValue = 255;
	private final int minValue = 0;
	private final int offset = 0;

	public FilteringImageProducer(ImageProducer input) {
		source = input;
		consumers = new CopyOnWriteArrayList();
		wrappers = new Hashtable();
	}

	private final ImageConsumer wrapConsumer(ImageConsumer con) {
		// A miss creates a wrapper and caches it. So even isConsumer or
		// requestTopDownLeftRightResend for a consumer never added leaves a cached wrapper behind.
		ConsumerWrapper wrapper = (ConsumerWrapper) wrappers.get(con);
		if (wrapper == null) {
			wrapper = new ConsumerWrapper(this, con);
			wrappers.put(con, wrapper);
		}
		return wrapper;
	}

	@Override
	public void addConsumer(ImageConsumer ic) {
		try {
			source.addConsumer(wrapConsumer(ic));
		} catch (ImageColorFilter$NullPointerException npe) {
		}
	}

	@Override
	public boolean isConsumer(ImageConsumer ic) {
		try {
			// The source only ever sees wrappers, so membership is checked with the cached wrapper
			// for this consumer.
			return source.isConsumer(wrapConsumer(ic));
		} catch (ImageColorFilter$NullPointerException npe) {
			return false;
		}
	}

	@Override
	public void removeConsumer(ImageConsumer ic) {
		try {
			// The wrapper is fetched before the cache entry is removed. This hands the source the
			// same instance it received in addConsumer, rather than a newly built one.
			source.removeConsumer(wrapConsumer(ic));
			wrappers.remove(ic);
		} catch (ImageColorFilter$NullPointerException npe) {
		}
	}

	@Override
	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		try {
			source.requestTopDownLeftRightResend(wrapConsumer(ic));
		} catch (ImageColorFilter$NullPointerException npe) {
		}
	}

	@Override
	public void startProduction(ImageConsumer ic) {
		try {
			source.startProduction(wrapConsumer(ic));
		} catch (ImageColorFilter$NullPointerException npe) {
		}
	}

	/**
	 * Forwards each ImageConsumer callback to the wrapped consumer with its arguments untouched.
	 */
	private static class ConsumerWrapper implements ImageConsumer {
		private final ImageConsumer consumer;
		private final FilteringImageProducer owner;
		private volatile ColorModel colorModel = null;
		private boolean smallImage = true; //false once either dimension exceeds 400

		public ConsumerWrapper(FilteringImageProducer owner, ImageConsumer consumer) {
			this.owner = owner;
			this.consumer = consumer;
		}

		@Override
		public void imageComplete(int param) {
			try {
				consumer.imageComplete(param);
			} catch (ImageColorFilter$NullPointerException npe) {
			}
		}

		@Override
		public void setColorModel(ColorModel model) {
			try {
				consumer.setColorModel(model);
			} catch (ImageColorFilter$NullPointerException npe) {
			}
		}

		@Override
		public void setDimensions(int w, int h) {
			consumer.setDimensions(w, h);
			// Once set false, the flag stays false for the wrapper's lifetime. For example, 401x10
			// clears it, while 400x400 leaves it true because the test is strictly greater than
			// 400.
			if (w > 400 || h > 400) {
				smallImage = false;
			}
		}

		@Override
		public void setHints(int param) {
			try {
				consumer.setHints(param);
			} catch (ImageColorFilter$NullPointerException npe) {
			}
		}

		@Override
		public void setPixels(int startX, int startY, int w, int h, ColorModel model,
				byte[] pix, int off, int scansize) {
			try {
				consumer.setPixels(startX, startY, w, h, model, pix, off, scansize);
			} catch (ImageColorFilter$NullPointerException npe) {
			}
		}

		@Override
		public void setPixels(int x, int y, int w, int h, ColorModel cm, int[] pix,
				int off, int scansize) {
			try {
				consumer.setPixels(x, y, w, h, cm, pix, off, scansize);
			} catch (ImageColorFilter$NullPointerException npe) {
			}
		}

		@Override
		public void setProperties(Hashtable param) {
			try {
				consumer.setProperties(param);
			} catch (ImageColorFilter$NullPointerException npe) {
			}
		}

		@Override
		public int hashCode() {
			try {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((consumer == null) ? 0 : consumer.hashCode());
				result = prime * result + ((owner == null) ? 0 : owner.hashCode());
				return result;
			} catch (ImageColorFilter$NullPointerException npe) {
				return 0;
			}
		}

		@Override
		public boolean equals(Object obj) {
			try {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				final ConsumerWrapper other = (ConsumerWrapper) obj;
				if (consumer == null) {
					if (other.consumer != null)
						return false;
				} else if (!consumer.equals(other.consumer))
					return false;
				if (owner == null) {
					if (other.owner != null)
						return false;
				} else if (!owner.equals(other.owner))
					return false;
				return true;
			} catch (ImageColorFilter$NullPointerException npe) {
				return false;
			}
		}
	}
}
