package app.nscript.forex;

public class PriceBuffer {

	static int CAPACITY = 120;
	private double lows[];
	private double highs[];
	int lowCount = 0;
	int highCount = 0;

	/**
	 * Initialize with a high and a low point
	 */
	public PriceBuffer(double high, double low) {
		lows = new double[] { low };
		highs = new double[] { high };
		lowCount = 1;
		highCount = 1;
	}

	public void pushHigh(double value) {
		double tmp[] = highs;
		// Each push swaps in a new array of CAPACITY entries, so arrays taken earlier from
		// getHighs keep their old contents.
		highs = new double[CAPACITY];
		int start = highCount >= (CAPACITY - 4) ? 4 : 0;
		// copy the old values and fill the rest with the new value
		for (int i = 0, j = start; i < CAPACITY; i++, j++) {
			highs[i] = j >= highCount ? value : tmp[j];
		}
		// The count never goes past CAPACITY - 4 (116); from there each push shifts by four.
		if (highCount < (CAPACITY - 4)) {
			highCount++;
		}
	}

	public void pushLow(double value) {
		double tmp[] = lows;
		lows = new double[CAPACITY];
		int start = lowCount >= (CAPACITY - 4) ? 4 : 0;
		// copy the old values and fill the rest with the new value
		for (int i = 0, j = start; i < CAPACITY; i++, j++) {
			lows[i] = j >= lowCount ? value : tmp[j];
		}
		if (lowCount < (CAPACITY - 4)) {
			lowCount++;
		}
	}

	public double[] getHighs() {
		return highs;
	}

	public double[] getLows() {
		return lows;
	}

}
