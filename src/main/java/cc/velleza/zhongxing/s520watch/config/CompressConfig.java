package cc.velleza.zhongxing.s520watch.config;

/**
 * How a picture is compressed: at most maxSize KB and maxPixel pixels on its longer side, and
 * whether the original file is kept.
 */
public class CompressConfig {
	private int maxSize;
	private int maxPixel;
	private boolean enableReserveRaw;

	private CompressConfig() {
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getMaxPixel() {
		return maxPixel;
	}

	public boolean isEnableReserveRaw() {
		return enableReserveRaw;
	}

	public static class Builder {
		private final CompressConfig config = new CompressConfig();

		public Builder setMaxSize(int maxSize) {
			config.maxSize = maxSize;
			return this;
		}

		public Builder setMaxPixel(int maxPixel) {
			config.maxPixel = maxPixel;
			return this;
		}

		public Builder enableReserveRaw(boolean enableReserveRaw) {
			config.enableReserveRaw = enableReserveRaw;
			return this;
		}

		public CompressConfig create() {
			return config;
		}
	}
}
