package com.ralvavan.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileUtils
{
	/**
	 * Returns the content of a file as String.
	 * 
	 * @param filename
	 *            The path of the file to read
	 * @return The content of the file into a String
	 * @throws IOException
	 */
	public static String readFile(String filename) throws IOException
	{
		FileInputStream stream = new FileInputStream(new File(filename));
		try
		{
			FileChannel fc = stream.getChannel();
			// Maps the whole file at once, so fc.size() must fit in memory; bytes are decoded with
			// the platform default charset.
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

			return Charset.defaultCharset().decode(bb).toString();
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Recursively delete a directory content.
	 * 
	 * @param dirPath
	 *            directory to empty.
	 * @return true if the directory content has been deleted, false otherwise.
	 */
	public static boolean deleteDirectoryContent(String dirPath)
	{
		boolean success = true;
		File dir = new File(dirPath);
		if (dir.isDirectory())
		{
			// Children are emptied before the child itself is deleted, because a non-empty
			// directory cannot be deleted. The result is false if any single deletion fails, but
			// the loop carries on.
			for (File file : dir.listFiles())
			{
				if (file.isDirectory())
				{
					success &= deleteDirectoryContent(file.getAbsolutePath());
				}
				success &= file.delete();
			}
		}
		return success;
	}

	/**
	 * Recursively delete a directory.
	 * 
	 * @param dirPath
	 *            directory to delete.
	 * @return true if the directory has been deleted, false otherwise.
	 */
	public static boolean deleteDirectory(String dirPath)
	{
		// The directory itself is deleted only if all its content went; a path that does not exist
		// returns true.
		boolean success = deleteDirectoryContent(dirPath);
		if (success)
		{
			File toDelete = new File(dirPath);
			if (toDelete.exists())
			{
				success = toDelete.delete();
			}
		}
		return success;
	}

	/**
	 * Find a file with a given filter.
	 * 
	 * @see java.io.FileFilter
	 * @param rootDir
	 *            The root directory
	 * @param filter
	 *            The filter
	 * @param recursive
	 *            True if sub-directory are scanned
	 * @return a {@link List} of {@link File}. An {@link ArrayList} is
	 *         instanciated even the file filter failed to retrieve an object.
	 *         File can be compare to null object.
	 */
	public static List<File> listFiles(File rootDir, FileFilter filter, boolean recursive)
	{
		List<File> result = new ArrayList<File>();
		listFiles(rootDir, filter, recursive, result);
		return result;
	}

	/**
	 * Find a file with a given filter.
	 * 
	 * @see java.io.FileFilter
	 * @param rootDir
	 *            The root directory
	 * @param filter
	 *            The filter
	 * @param recursive
	 *            True if sub-directory are scanned
	 * @param result
	 *            The list receiving the found files
	 */
	private static void listFiles(File rootDir, FileFilter filter, boolean recursive, List<File> result)
	{
		if (rootDir.exists() && rootDir.isDirectory() && result != null)
		{
			for (File f : rootDir.listFiles(filter))
				if (f.isFile())
				{
					result.add(f);
				}
			if (recursive)
			{
				// Subdirectories are found with DirFilter, not with the caller's filter, so
				// recursion reaches folders the filter would reject.
				for (File f : rootDir.listFiles(new DirFilter()))
					if (f.canRead())
					{
						listFiles(f, filter, recursive, result);
					}
			}
		}
	}

	/**
	 * A {@link FileFilter} to get directories.
	 */
	public static class DirFilter implements FileFilter
	{

		@Override
		public boolean accept(File pathname)
		{
			return pathname.isDirectory();
		}

	}

	/**
	 * Return the extension file.
	 * 
	 * @param file
	 *            the file
	 * @return the extension file or "" if no extension is found
	 */
	public static String getExtension(File file)
	{
		String extension = "";
		String name = file.getName();
		// search the last '.' in the file name and extract the file extension
		int i = name.lastIndexOf(".");
		if (i > -1)
		{
			// The extension keeps its dot, e.g. "a.tar.gz" gives ".gz"; a name starting with a dot
			// such as ".rc" counts entirely as its extension.
			extension = name.substring(i);
		}
		return extension;
	}

	public static String byteCountToDisplaySize(long size)
	{
		final long KB = 1024;
		if (size < KB)
		{
			return size + " B";
		}
		// exp is the power of 1024, e.g. 1536 gives exp 1 and "1.5 kB"; values below 1024 take the
		// plain byte branch, so exp is never 0.
		int exp = (int) (Math.log(size) / Math.log(KB));
		String pre = ("kMGTPE").charAt(exp - 1) + "";
		return String.format("%.1f %sB", size / Math.pow(KB, exp), pre);
	}
}
