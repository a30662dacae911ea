package ixrato.utility.downloadmanager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the given number of daemon threads that take requests from one queue (HIGH before
 * NORMAL, first come first served inside a priority) and fetch them, until release.
 * Every listener callback runs on the worker thread; a caller that changes views posts to the
 * UI thread itself.
 */
public class ThinDownloadManager {

	private static final int ERROR_DOWNLOAD_FAILED = 1;

	private final AtomicInteger mSequence = new AtomicInteger();
	private final PriorityBlockingQueue<DownloadRequest> mQueue = new PriorityBlockingQueue<DownloadRequest>(
			11, new Comparator<DownloadRequest>() {
				public int compare(DownloadRequest a, DownloadRequest b) {
					if (a.mPriority != b.mPriority)
						return b.mPriority.ordinal() - a.mPriority.ordinal();
					return a.mId < b.mId ? -1 : (a.mId == b.mId ? 0 : 1);
				}
			});

	private final int mThreads;

	public ThinDownloadManager(int threads) {
		mThreads = threads;
		for (int i = 0; i < threads; i++) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						for (DownloadRequest r = mQueue.take(); r.mUri != null; r = mQueue.take())
							download(r);
					} catch (InterruptedException e) {
					}
				}
			}, "ThinDownloadManager-" + i);
			t.setDaemon(true);
			t.start();
		}
	}

	public void add(DownloadRequest request) {
		request.mId = mSequence.incrementAndGet();
		mQueue.add(request);
	}

	/** Each thread ends after the requests queued before this call: a request with no Uri stops it. */
	public void release() {
		for (int i = 0; i < mThreads; i++)
			add(new DownloadRequest(null));
	}

	private void download(final DownloadRequest r) {
		while (true) {
			HttpURLConnection conn = null;
			int status = 0;
			try {
				conn = (HttpURLConnection) new URL(r.mUri.toString()).openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(r.mRetryPolicy.getCurrentTimeout());
				conn.setReadTimeout(r.mRetryPolicy.getCurrentTimeout());
				status = conn.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + status);

				final long total = conn.getContentLength();
				final long[] loaded = { 0 };
				InputStream in = new FilterInputStream(conn.getInputStream()) {
					@Override
					public int read() throws IOException {
						int b = super.read();
						if (b >= 0)
							loaded[0]++;
						return b;
					}

					@Override
					public int read(byte[] buffer, int off, int len) throws IOException {
						int n = super.read(buffer, off, len);
						if (n > 0)
							loaded[0] += n;
						return n;
					}
				};
				try {
					r.mListener.onDownloaTransferData(in, r);
				} finally {
					in.close();
				}
				r.mListener.onProgress(r.mId, total < 0 ? loaded[0] : total, loaded[0], 100, r);
				r.mListener.onDownloadComplete(r.mId, r);
				return;
			} catch (IOException e) {
				try {
					r.mRetryPolicy.retry();
				} catch (RetryError re) {
					r.mListener.onDownloadFailed(ERROR_DOWNLOAD_FAILED, status, e.getMessage(), r);
					return;
				}
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}
