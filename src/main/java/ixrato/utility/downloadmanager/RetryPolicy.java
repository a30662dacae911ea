package ixrato.utility.downloadmanager;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout.
     */
    int getCurrentTimeout();
    /**
     * the multiplier for the timeout for this current request
     */
    float getBackOffMultiplier();
    /**
     * Returns the current retry count.
     */
    int getCurrentRetryCount();

    /**
     * Prepares for the next retry.
     * @throws RetryError In the event that the retry could not be performed
     */
    public void retry() throws RetryError;
}
