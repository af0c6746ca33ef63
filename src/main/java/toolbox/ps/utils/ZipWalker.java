/*
 * Reads a zip stream one entry at a time and hands each entry's name and full uncompressed bytes
 * to an IZipHandler. The handler receives begin, then item for each entry in stream order, then
 * end. setZipHandler must be called before walk.
 */
package toolbox.ps.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipWalker {

	private IZipHandler handler;

	public void setZipHandler(IZipHandler handler) {
		this.handler = handler;
	}

	/**
	 * 
	 * @param is
	 *            用输入流构造的 {@link java.util.zip.ZipInputStream}
	 */
	public void walk(InputStream is) {
		// Closing this stream in the finally block also closes the caller's stream, even when an
		// error occurs. IOExceptions are rethrown as RuntimeException.
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry entry;
		byte[] content;
		String filename;
		try {
			try {
				handler.begin();
				for (entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
					filename = entry.getName();
					content = unzip(zis);
					handler.item(filename, content);
				}
				handler.end();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Reads the current entry until read reports no more data, returning the whole entry as one
	 * in-memory array.
	 */
	private byte[] unzip(ZipInputStream zis) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final byte[] buf = new byte[1024];
		int len = 0;
		try {
			while ((len = zis.read(buf)) > 0) {
				baos.write(buf, 0, len);
			}
		} finally {
			baos.close();
		}
		return baos.toByteArray();
	}
}
