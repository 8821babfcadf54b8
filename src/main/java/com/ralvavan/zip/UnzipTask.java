/*
 * Extracts a zip archive into a directory as a cancellable background task, and offers static
 * helpers that extract only named entries. process checks free external storage against the
 * archive's size and then calls the instance unzip. It turns each failure into an exception
 * carrying a localized message. The instance unzip first sums the entry sizes to scale progress,
 * then clears and recreates the target directory and streams each entry, publishing progress at
 * every whole percent. On cancellation or error it deletes the target; otherwise it can delete the
 * archive. isInsideDir keeps each written path inside its base directory.
 */
package com.ralvavan.zip;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * The String[] params passed to process are never read; all configuration comes from the
 * constructor.
 */
public class UnzipTask extends Task<String[], SimpleProgress, String>
{
	private String _zipPath, _targetPath;
	private boolean _deleteZipIfSuccess;
	private Context _context;

	private static final int DEFAULT_BUFFER_SIZE = 4 * 1024; // 4Kio

	/**
	 * Both counters are overwritten at the start of each unzip call, and _totalByteFromZip is the
	 * divisor for the percent progress.
	 */
	private int _nbrTotalFilesFromZip = 0;
	private int _totalByteFromZip = 0;

	public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipIfSuccess)
	{
		_context = context;
		_zipPath = zipPath;
		_targetPath = targetPath;
		_deleteZipIfSuccess = deleteZipIfSuccess;
	}

	@Override
	protected String process(String[] params) throws Exception
	{
		String result = null;
		if (_zipPath != null && _targetPath != null)
		{
			// This check compares free space with the compressed archive's length, not with the
			// sum of the extracted entry sizes.
			if (!isSpaceSDCardAvailable(new File(_zipPath).length()))
				throw new Exception(_context.getString(R.string.unzip_task_error_nospace));

			boolean result_unzip = false;
			try
			{
				result_unzip = unzip(_zipPath, _targetPath, _deleteZipIfSuccess);
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				throw new Exception(_context.getString(R.string.unzip_task_error_filenotfound));
			} catch (IOException e)
			{
				e.printStackTrace();
				throw new Exception(e.toString());
			}

			// A false result triggers a second free-space check to pick the message: below 5 MiB
			// (5,242,880 bytes) it reports no space, otherwise a generic I/O error.
			if (!result_unzip)
			{
				StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
				if ((long) sf.getAvailableBlocks() * sf.getBlockSize() < 5 * 1024 * 1024) // 5Mio
					throw new Exception(_context.getString(R.string.unzip_task_error_nospace));
				else
					throw new Exception(_context.getString(R.string.unzip_task_error_ioerror));
			}
		}
		// result is never assigned, so success yields null and failures surface only as
		// exceptions.
		return result;
	}

	private boolean isSpaceSDCardAvailable(long fileSize)
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// blockSize is already a long, so the product is computed in long; a fileSize equal to the
		// free space counts as not enough.
		long sdAvailSize = blockSize * availableBlocks;
		return (sdAvailSize > fileSize);
	}

	public void unzip(String path, boolean deleteZip) throws FileNotFoundException, IOException
	{
		// A null target makes the three-argument unzip derive the directory from the archive path.
		unzip(path, null, deleteZip);
	}

	public boolean unzip(String path, String targetPath, boolean deleteZip) throws FileNotFoundException, IOException
	{
		boolean isErrorOccurred = false;

		long beginTime = SystemClock.uptimeMillis();
		ZipFile zipFile = new ZipFile(path);

		_nbrTotalFilesFromZip = zipFile.size();
		_totalByteFromZip = 0;

		// calcul total size from zip
		Enumeration<?> zipEntriesTmp = zipFile.entries();
		while (zipEntriesTmp.hasMoreElements())
		{
			ZipEntry zipEntry = (ZipEntry) zipEntriesTmp.nextElement();
			_totalByteFromZip += zipEntry.getSize();
		}

		// For example, "/sdcard/maps.zip" becomes "/sdcard/maps", while "/sdcard/maps" becomes
		// "/sdcard/maps_extr"; the last dot anywhere in the path is used.
		if (targetPath == null)
		{
			if (path.lastIndexOf(".") != -1)
				targetPath = path.substring(0, path.lastIndexOf("."));
			else
				targetPath = path + "_extr";
		}

		File rootDir = new File(targetPath);
		if (rootDir.exists())
		{
			publishProgress(new SimpleProgress("Remove old files...", "", 0));
			FileUtils.deleteDirectory(targetPath);
		}

		// create a directory
		rootDir.mkdir();

		// Added .nomedia file to hide contents from the Media Scanner
		File mediaFile = new File(rootDir.getAbsolutePath(), ".nomedia");
		try
		{
			mediaFile.createNewFile();
		} catch (IOException e)
		{
			Log.w("UnzipTask", e.toString());
			Log.w("UnzipTask", "Failed creating .nomedia file");
		}

		publishProgress(new SimpleProgress("Decompressing archive...", "", 0));

		int zipBytesReaded = 0;
		float lastProgress = 0;
		Enumeration<?> zipEntries = zipFile.entries();
		// The loop stops at the first error or at cancellation, and all remaining entries are
		// skipped.
		while (zipEntries.hasMoreElements() && !isCancelled() && !isErrorOccurred)
		{
			ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();

			if (zipEntry.isDirectory())
			{
				// directory
				File dirEntry = new File(rootDir.getAbsolutePath(), zipEntry.getName());
				// A directory entry that resolves outside rootDir ends extraction as an error, so
				// the whole target is removed afterwards.
				if (!isInsideDir(rootDir, dirEntry))
				{
					Log.e("UnzipTask", "Entry is outside of the target dir: " + zipEntry.getName());
					isErrorOccurred = true;
					continue;
				}
				dirEntry.mkdir();
				continue;
			}
			// Entries whose size is 0 or unknown (-1) are not written, so no empty files are
			// created.
			if (zipEntry.getSize() > 0)
			{
				BufferedInputStream tmpBufferedInputStream = null;
				BufferedOutputStream tmpBufferedOutputStream = null;

				try
				{
					String currentTargetFilename = rootDir.getAbsolutePath() + File.separator + zipEntry.getName();
					File tmpFile = new File(currentTargetFilename);

					// reject entries that would be written outside the target directory
					if (!tmpFile.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator))
						throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());

					// create directory if not exist
					if (!tmpFile.getParentFile().exists())
						tmpFile.getParentFile().mkdirs();

					// An entry over 524,288 bytes (4096 × 128) gets a 16 KiB stream buffer, one
					// under 4 KiB gets 4 KiB, and any other or unknown size keeps 8 KiB; the copy
					// buffer itself stays 4 KiB.
					int bufferSize = 2 * DEFAULT_BUFFER_SIZE;

					if (zipEntry.getSize() != -1)
					{
						if (zipEntry.getSize() > DEFAULT_BUFFER_SIZE * 128)
							bufferSize = 4 * DEFAULT_BUFFER_SIZE;
						else if (zipEntry.getSize() < DEFAULT_BUFFER_SIZE)
							bufferSize = DEFAULT_BUFFER_SIZE;
					}

					tmpBufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry), bufferSize);

					long beginTimeFile = SystemClock.uptimeMillis();

					tmpBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(currentTargetFilename), bufferSize);
					long endTimeFile = SystemClock.uptimeMillis();

					// This only logs when opening the output file took more than 100 ms.
					if ((endTimeFile - beginTimeFile) > 100)
					{
						Log.e("UnzipTask",
								"" + (endTimeFile - beginTimeFile) + "\t - create BufferedOutputStream : " + rootDir.getAbsolutePath() + File.separator
										+ zipEntry.getName());
					}

					// read buffer
					byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

					int numberOfClockBytesRead = 0;
					// while there is data to read
					while (!isCancelled() && -1 != (numberOfClockBytesRead = tmpBufferedInputStream.read(buffer)))
					{
						// write it in the device
						tmpBufferedOutputStream.write(buffer, 0, numberOfClockBytesRead);

						zipBytesReaded += numberOfClockBytesRead;
						// For example, with a 200,000-byte total, reading 3,000 bytes gives 1.5%,
						// which is published as 1 because it is at least 1 + 0; the next update
						// needs at least 2.5%.
						float currentProgress = ((float) zipBytesReaded) / _totalByteFromZip * 100.0f;
						if (currentProgress >= 1 + lastProgress)
						{
							publishProgress(new SimpleProgress(null, "", (int) currentProgress));
							lastProgress = currentProgress;
						}
					}
				} catch (Exception e)
				{
					// A failure on any entry sets the error flag, which stops the loop and later
					// deletes the target.
					e.printStackTrace();
					isErrorOccurred = true;
				} finally
				{
					if (tmpBufferedOutputStream != null)
					{
						try
						{
							tmpBufferedOutputStream.flush();
							tmpBufferedOutputStream.close();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					if (tmpBufferedInputStream != null)
					{
						try
						{
							tmpBufferedInputStream.close();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		// This final 100% update is published even after cancellation or an error, before the
		// cleanup runs.
		publishProgress(new SimpleProgress("Extraction completed.", _nbrTotalFilesFromZip + " / " + _nbrTotalFilesFromZip, 100));

		try
		{
			zipFile.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			isErrorOccurred = true;
		}

		// On failure the archive is kept, and only the extracted directory is removed.
		if (isCancelled() || isErrorOccurred)
		{
			// remove target
			_nbrTotalFilesFromZip = 0; // reset compteur
			FileUtils.deleteDirectory(targetPath);
		} else
		{
			if (deleteZip)
			{
				File fileToDelete = new File(path);
				fileToDelete.delete();
			}
		}

		long endTime = SystemClock.uptimeMillis();
		Log.e("UnzipTask", "Time : " + (float) (endTime - beginTime) / 1000);

		// Cancellation without an error still returns true.
		return !isErrorOccurred;
	}
	
	public static boolean unzip(String path, String targetFolder, String[] files) throws FileNotFoundException, IOException
	{
		// Requiring every listed name means the loop can stop only after all of them are found.
		return unzip(path, targetFolder, files, files.length);
	}
	
	/**
	 * Each requested name is looked up directly with getEntry, and names not found are skipped.
	 * The loop ends once nOfFileNeeded matches are found. Per-entry copy errors are only logged,
	 * and the method returns true whenever opening the archive succeeds.
	 */
	public static boolean unzip(String path, String targetFolder, String[] files, int nOfFileNeeded) throws FileNotFoundException, IOException
	{
		ZipFile zf = new ZipFile(path);
		int filesFound = 0;
		for (int requestIterator = 0; filesFound != nOfFileNeeded
				&& requestIterator < files.length; requestIterator++)
		{
			ZipEntry ze = zf.getEntry(files[requestIterator]);
			if (ze != null)
			{
				filesFound++;
				File newFile = new File(targetFolder, ze.getName());
				// A null targetFolder makes newFile resolve the entry name against the working
				// directory.
				File baseDir = targetFolder != null ? new File(targetFolder) : new File("");
				if (!isInsideDir(baseDir, newFile))
				{
					Log.e("UnzipTask", "Entry is outside of the target dir: " + ze.getName());
					continue;
				}
				// Parent directories are created before the directory and size checks, so a
				// skipped entry can still leave its parent behind.
				newFile.getParentFile().mkdirs();
				if (ze.isDirectory())
				{
					newFile.mkdirs();
					continue;
				}
				if (ze.getSize() <= 0)
					continue;

				// createNewFile returns false for an existing file, so files already on disk are
				// left untouched rather than overwritten.
				if (newFile.createNewFile())
				{
					BufferedInputStream tmpBufferedInputStream = null;
					BufferedOutputStream tmpBufferedOutputStream = null;
					try
					{
						tmpBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
						tmpBufferedInputStream = new BufferedInputStream(zf.getInputStream(ze));
						IOUtils.copy(tmpBufferedInputStream, tmpBufferedOutputStream);
						tmpBufferedOutputStream.flush();
					}catch (Exception e) {
						e.printStackTrace();
					} finally {						
						if (tmpBufferedOutputStream != null)
						{
							try
							{
								tmpBufferedOutputStream.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						if (tmpBufferedInputStream != null)
						{
							try
							{
								tmpBufferedInputStream.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}

				}
			}
		}
		try
		{
			zf.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links. Appending the separator stops
	 * "/a/b" from accepting "/a/bc", and equality admits the directory itself.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return filePath.equals(base) || filePath.startsWith(prefix);
	}
}
