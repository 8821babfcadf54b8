/*
 * Part of the kiosk server stand-in (stubs/kiosk-server): stands in for the kiosk server's media:
 * the .zave archive of an issue (its folder under data/issues, zipped), the package hash of that
 * folder computed the way the reader checks it (dp.reader.CheckHashAsyncTask: the MD5 of the
 * concatenated MD5 of each file, files sorted by path, .nomedia and .readerpersistence skipped,
 * .proj and .xml files hashed whole and the others on their first 40 KiB), and cover images
 * (a small PNG in a colour of the issue).
 */
package kioskserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class IssueFiles {

	private static final int MAX_SIZE = 40 * 1024;
	private static final List<String> WHOLE = Arrays.asList(".proj", ".xml");
	private static final List<String> SKIPPED = Arrays.asList(".nomedia", ".readerpersistence");

	private IssueFiles() {
	}

	/** The files of an issue folder, by path relative to it, sorted. */
	static List<String> files(File folder) {
		List<String> paths = new ArrayList<String>();
		collect(folder, "", paths);
		Collections.sort(paths);
		return paths;
	}

	private static void collect(File dir, String prefix, List<String> paths) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory())
				collect(f, prefix + f.getName() + "/", paths);
			else if (f.isFile())
				paths.add(prefix + f.getName());
		}
	}

	/** The package hash of an issue folder (the "hash" that issue/getSource returns). */
	static String packageHash(File folder) throws IOException {
		StringBuilder hashes = new StringBuilder();
		for (String path : files(folder)) {
			File file = new File(folder, path);
			if (SKIPPED.contains(file.getName()))
				continue;
			byte[] content = Files.readAllBytes(file.toPath());
			int dot = file.getName().lastIndexOf('.');
			String extension = dot > -1 ? file.getName().substring(dot) : "";
			if (!WHOLE.contains(extension) && content.length > MAX_SIZE)
				content = Arrays.copyOf(content, MAX_SIZE);
			hashes.append(md5(content));
		}
		return md5(hashes.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** The .zave archive of an issue folder: its files, by relative path. */
	static byte[] zave(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String path : files(folder)) {
			zip.putNextEntry(new ZipEntry(path));
			zip.write(Files.readAllBytes(new File(folder, path).toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** A width x height PNG (RGB) filled with a colour made from the seed, with a darker band. */
	static byte[] cover(String seed, int width, int height) throws IOException {
		byte[] digest = md5Bytes(seed.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // no filter
			boolean band = y >= height * 3 / 4;
			for (int x = 0; x < width; x++) {
				for (int c = 0; c < 3; c++)
					raw.write(band ? (digest[c] & 0xff) / 2 : digest[c] & 0xff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter method, no interlace
		chunk(out, "IHDR", header.toByteArray());
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(compressed, new Deflater(Deflater.BEST_COMPRESSION));
		deflater.write(raw.toByteArray());
		deflater.close();
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	static String md5(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5Bytes(data))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static byte[] md5Bytes(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
