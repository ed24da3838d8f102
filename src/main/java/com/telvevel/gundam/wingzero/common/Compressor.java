package com.telvevel.gundam.wingzero.common;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of the data exchanged with the robot (maps, cleaning path).
 */
public class Compressor {

	private static final int BUFFER_SIZE = 64 * 1024;

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		// deflate() fills at most BUFFER_SIZE bytes per call, so output over 64 KiB takes several
		// rounds. The loop ends only because finish() was called first.
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * Inflate the first len bytes of data.
	 *
	 * @return the inflated bytes, or null when data is not zlib data.
	 */
	public static byte[] decompress(byte[] data, int len) {
		Inflater inflater = new Inflater();
		inflater.setInput(data, 0, len);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// Stops when the len bytes run out before the zlib stream ends, or when a preset
				// dictionary is needed; whatever was inflated so far is returned.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, count);
			}
		} catch (DataFormatException e) {
			return null;
		} finally {
			// Runs on the null return too, so the Inflater's native memory is always freed.
			inflater.end();
		}
		return out.toByteArray();
	}
}
