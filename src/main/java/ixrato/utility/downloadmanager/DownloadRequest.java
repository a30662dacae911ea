package ixrato.utility.downloadmanager;

import android.net.Uri;

/**
 * One GET of a Uri, queued on a ThinDownloadManager. The setters return the request so they
 * can be chained.
 */
public class DownloadRequest {

	public enum Priority {
		NORMAL, HIGH
	}

	/** Any object the caller wants back in the listener's callbacks. */
	public Object ExtData;

	// set by ThinDownloadManager.add: the id given to the listener and the queue order
	int mId;

	Uri mUri;
	RetryPolicy mRetryPolicy;
	Priority mPriority = Priority.NORMAL;
	DownloadStatusListener mListener;

	public DownloadRequest(Uri uri) {
		mUri = uri;
	}

	public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
		return this;
	}

	public DownloadRequest setPriority(Priority priority) {
		mPriority = priority;
		return this;
	}

	public DownloadRequest setExtData(Object extData) {
		ExtData = extData;
		return this;
	}

	public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
		mListener = listener;
		return this;
	}
}
