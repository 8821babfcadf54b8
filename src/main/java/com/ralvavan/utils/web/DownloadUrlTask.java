/*
 * Runs process() as a single pass. It checks the active network, creates the parent directory, and
 * opens one HTTP connection, with a Range header when a partial file exists. It then validates the
 * status, checks free space, and streams the body to the file in 8 KiB chunks. Progress is
 * published only when the whole percent changes, and cancellation is polled between reads. The
 * finally block closes whatever was opened and deletes the file only when the task was cancelled
 * before completing; other failures leave the partial file for a later resume.
 */
package com.ralvavan.utils.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * {@link Task} downloading an URL into a file.
 * <p>
 * Progress is published as a {@link SimpleProgress} in percent (the task is marked indeterminate
 * when the server sends no length). A file left by an interrupted download is resumed with a Range
 * request; a cancelled download deletes its file. The result, handed to a linked task as its
 * params, is <code>{destinationFile, url}</code>.
 */
public class DownloadUrlTask extends Task<Void, SimpleProgress, String[]> {

	private static final String TAG = "DownloadUrlTask";
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int TIMEOUT_MS = 30000;
	private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

	private Context _context;
	private URL _url;
	private String _destinationFile;

	/**
	 * @param context : Context (for the messages)
	 * @param url : URL to download
	 * @param destinationFile : path of the file to write
	 * @throws MalformedURLException if url is not a valid URL
	 */
	public DownloadUrlTask(Context context, String url, String destinationFile) throws MalformedURLException {
		super();
		_context = context;
		_url = new URL(url);
		_destinationFile = destinationFile;
	}

	@Override
	protected String[] process(Void input) throws Exception {
		checkActiveConnection();

		File file = new File(_destinationFile);
		File dir = file.getAbsoluteFile().getParentFile();
		// If mkdirs fails while the directory still does not exist, this is reported as missing
		// storage.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new Exception(_context.getString(R.string.download_error_device_not_found));
		}

		// The bytes already on disk decide whether a resume is attempted; a missing file, or a
		// directory at that path, counts as 0.
		long alreadyDownloaded = file.isFile() ? file.length() : 0;

		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		boolean completed = false;
		try {
			int status;
			long contentLength;
			try {
				URLConnection urlConnection = _url.openConnection();
				// Non-HTTP schemes fail here and are reported as no connection by the catch below.
				if (!(urlConnection instanceof HttpURLConnection)) {
					throw new IOException("Not an http url : " + _url);
				}
				connection = (HttpURLConnection) urlConnection;
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				if (alreadyDownloaded > 0) {
					connection.setRequestProperty("Range", "bytes=" + alreadyDownloaded + "-");
				}
				status = connection.getResponseCode();
				// getContentLength returns -1 when the length is unknown or above int range. On a
				// 206 it covers only the remaining part.
				contentLength = connection.getContentLength();
			} catch (IOException e) {
				Log.e(TAG, "Cannot connect to " + _url + " : " + e);
				throw new Exception(_context.getString(R.string.download_task_error_no_connection), e);
			}

			boolean append = false;
			// Appends only on a 206 with a partial file. A 200 with a partial file means the whole
			// body was sent, so the file is rewritten from the start.
			if (status == HttpURLConnection.HTTP_PARTIAL && alreadyDownloaded > 0) {
				append = true;
			} else if (status == HTTP_RANGE_NOT_SATISFIABLE && alreadyDownloaded > 0) {
				// The partial file does not match the remote one: start again next time
				file.delete();
				throw new Exception(_context.getString(R.string.download_error_cannot_resume));
			} else if (status >= 300 && status < 400) {
				// HttpURLConnection follows same-protocol redirects itself, so a 3xx reaching here
				// is one it did not follow.
				throw new Exception(_context.getString(R.string.download_error_too_many_redirects));
			} else if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception(_context.getString(R.string.download_error_unhandled_http_code) + " (" + status + ")");
			}

			long done = append ? alreadyDownloaded : 0;
			// Example: 1000 bytes on disk and a 206 of length 500 give done 1000 and total 1500,
			// so progress starts at 66%.
			long total = contentLength < 0 ? -1 : done + contentLength;
			_isIndeterminateProgress = total < 0;

			// With an unknown length (-1), only the check for zero usable space can fail.
			checkSpace(dir, contentLength);

			String title = _context.getString(R.string.download_task_label_downloading);
			String message = file.getName();
			int lastPercent = percent(done, total);
			publishProgress(new SimpleProgress(title, message, lastPercent));

			in = connection.getInputStream();
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while (!isCancelled()) {
				try {
					n = in.read(buffer);
				} catch (IOException e) {
					// An IOException raised after cancelling is taken as the cancellation, not as
					// a lost connection.
					if (isCancelled()) {
						break;
					}
					Log.e(TAG, "Connection lost : " + e);
					throw new Exception(_context.getString(R.string.download_task_error_connection_lost), e);
				}
				if (n == -1) {
					break;
				}
				out.write(buffer, 0, n);
				done += n;

				int p = percent(done, total);
				// Publishing only on a change bounds the updates to about 101 per download. For
				// example, 512 of 2048 bytes stays at 25 until the next whole percent.
				if (p != lastPercent) {
					lastPercent = p;
					publishProgress(new SimpleProgress(title, message, p));
				}
			}

			if (isCancelled()) {
				// A cancelled run returns null, and the finally block deletes the file.
				return null;
			}
			// A body shorter or longer than announced is an error; the file is kept as written.
			if (total >= 0 && done != total) {
				throw new Exception(_context.getString(R.string.download_error_http_data_error));
			}

			completed = true;
			publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_download_finished), message, 100));
			return new String[] { _destinationFile, _url.toString() };
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.w(TAG, "Cannot close " + _destinationFile + " : " + e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			// Only cancellation deletes the file; after an error it stays, so the next run can
			// resume with a Range request.
			if (!completed && isCancelled()) {
				file.delete();
			}
		}
	}

	private void checkActiveConnection() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null) {
			throw new Exception(_context.getString(R.string.download_task_error_no_connection));
		}
		if (!info.isConnected()) {
			throw new Exception(_context.getString(R.string.download_task_error_no_active_connection));
		}
	}

	/**
	 * @param dir : directory of the file
	 * @param needed : bytes still to write, -1 if unknown
	 */
	private void checkSpace(File dir, long needed) throws Exception {
		File target = dir != null ? dir : new File(".");
		long usable = target.getUsableSpace();
		// getUsableSpace returns 0 for a path that names no partition, which also ends here.
		if (usable <= 0) {
			throw new Exception(_context.getString(R.string.download_task_error_no_space_sdard));
		}
		if (needed > usable) {
			throw new Exception(_context.getString(R.string.download_task_error_no_enough_space_sdard));
		}
	}

	private static int percent(long done, long total) {
		if (total <= 0) {
			return 0;
		}
		// Truncates, so 1999 of 2000 bytes gives 99 and 100 is only reached with the last byte.
		// The total <= 0 guard covers an unknown length.
		return (int) (done * 100 / total);
	}
}
