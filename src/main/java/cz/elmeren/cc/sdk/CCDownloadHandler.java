/*
 * OkHttp callback that streams a response body into a file in a destination folder, tracking
 * bytes, total size and speed for a presenter that is called on each chunk, on finish and on
 * failure. The file name comes from Content-Disposition or else the last URL path segment, and
 * must resolve directly inside the folder. cancel may be called from another thread; the loop
 * checks the flag after each chunk, deletes the partial file and completes the returned future.
 */
package cz.elmeren.cc.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CCDownloadHandler implements Callback
{
	private final File dstFolder;
	private File dstFile;
	private File result;
	private long downloaded;
	/**
	 * Content length as OkHttp reports it, which is -1 when unknown.
	 */
	private long totalSize;
	private CCSpeedometer speedometer = new CCSpeedometer();
	private final Presenter presenter;
	
	private volatile boolean requestCancel = false;
	private CompletableFuture<Void> cancelFuture;
	
	public interface Presenter
	{
		void onProgressUpdate();
		void onFinished(File file);
		void onFailure(Call call, IOException ioe);
	}
	
	public CCDownloadHandler(File destinationFolder, Presenter presenter)
	{
		this.dstFolder = destinationFolder;
		this.presenter = presenter;
	}
	
	public File getResult() {
		return result;
	}
	
	public double getCurrentDownloadSpeed() {
		return speedometer.getSpeedPerSecond();
	}
	
	public long getBytesDownloaded() {
		return downloaded;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	/**
	 * Returns a fraction from 0 to 1, not a percentage, and NaN before a size is known; for
	 * example 32768 of 131072 bytes gives 0.25.
	 */
	public float getProgressPercent()
	{
		if (totalSize == 0) {
			return Float.NaN;
		}
		
		return (float)((double)downloaded/totalSize);
	}
	
	@Override
	public void onFailure(Call call, IOException ioe)
	{
		// Removes a partly written file before reporting, so no half download is left in the
		// folder.
		if (dstFile != null) {
			dstFile.delete();
		}
		
		presenter.onFailure(call, ioe);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException
	{
		try (response) {
			String fileName;
			{
				String contentDisposition = response.header("Content-Disposition");
				if (contentDisposition == null) {
					var pathSegments = response.request().url().encodedPathSegments();
					fileName = pathSegments.get(pathSegments.size() - 1);
				} else {
					fileName = ContentDispositionFileNameParser.parse(contentDisposition);
				}
			}

			if (fileName == null || fileName.isEmpty()) {
				throw new IOException("No file name received.");
			}

			ResponseBody body = response.body();
			if (body == null) {
				throw new IOException("Response has no body.");
			}

			Path base = dstFolder.toPath().toAbsolutePath().normalize();
			Path target = base.resolve(fileName).normalize();
			// The normalized target must have the folder itself as parent, so names such as ../x
			// or sub/x are rejected.
			if (!base.equals(target.getParent())) {
				throw new IOException("Invalid file name received.");
			}

			totalSize = body.contentLength();
			dstFile = dstFolder.toPath().resolve(fileName).toFile();
			try (FileOutputStream fos = new FileOutputStream(dstFile)){
				InputStream in = body.byteStream();
				byte[] buffer = new byte[4 * 16384];
				int read;
				while (true) {
					if ((read = in.read(buffer, 0, buffer.length)) < 0) {
						break;
					}
					fos.write(buffer, 0, read);
					downloaded += read;
					speedometer.addSamples(read);
					presenter.onProgressUpdate();
					// Checked only after a chunk is written; on cancel neither onFinished nor
					// onFailure is called, and result stays unset.
					if (requestCancel) {
						fos.close();
						dstFile.delete();
						cancelFuture.complete(null);
						return;
					}
				}
			}

			result = dstFile;
			presenter.onFinished(dstFile);
		} catch (IOException e) {
			onFailure(call, e);
		}
	}
	
	public CompletableFuture<Void> cancel()
	{
		synchronized (this) {
			// The future is set first, so a download that sees the request also sees the future.
			cancelFuture = new CompletableFuture<>();
			requestCancel = true;
			return cancelFuture;
		}
	}
}
