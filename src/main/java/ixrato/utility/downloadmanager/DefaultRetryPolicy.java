package ixrato.utility.downloadmanager;

/**
 * 5 seconds for the first try, then up to two retries, each with the timeout grown by the
 * multiplier.
 */
public class DefaultRetryPolicy implements RetryPolicy {

	private int mCurrentTimeout = 5000;
	private int mCurrentRetryCount = 0;
	private final int mMaxRetries = 2;
	private final float mBackOffMultiplier = 1f;

	public DefaultRetryPolicy() {
	}

	@Override
	public int getCurrentTimeout() {
		return mCurrentTimeout;
	}

	@Override
	public float getBackOffMultiplier() {
		return mBackOffMultiplier;
	}

	@Override
	public int getCurrentRetryCount() {
		return mCurrentRetryCount;
	}

	@Override
	public void retry() throws RetryError {
		mCurrentRetryCount++;
		mCurrentTimeout += (int) (mCurrentTimeout * mBackOffMultiplier);
		if (mCurrentRetryCount > mMaxRetries)
			throw new RetryError("retry count " + mMaxRetries + " reached");
	}
}
