/*
 * Loads an indexed table of strings and byte arrays from a line-based text stream and returns
 * entries by index. Each line of the form index=value adds one entry, and the indices must run 0,
 * 1, 2 with no gaps. A value starting with @ is replaced by the bytes of the named class-path
 * resource. Both streams are closed after loading, even on failure.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceTable {
	private Object[] entries;

	private ResourceTable() {
	}

	private ResourceTable(String name, Object[] items) {
		entries = items;
	}

	/**
	 * An out-of-range index gives null; an entry loaded through @ is a byte array, so casting it
	 * to String fails.
	 */
	public final String getString(int index) {
		if (index >= 0 && index < entries.length) {
			return (String) entries[index];
		}
		return null;
	}

	public final byte[] getBytes(int index) {
		if (index >= 0 && index < entries.length && entries[index] != null) {
			return (byte[]) entries[index];
		}
		return null;
	}

	public final InputStream openStream(int index) {
		if (index >= 0 && index < entries.length) {
			// Expects a byte array entry; each call returns a new stream over the same array.
			return new ByteArrayInputStream((byte[]) entries[index]);
		}
		return null;
	}

	public final int size() {
		return entries.length;
	}

	public static ResourceTable load(String path, InputStream in)
			throws IOException {
		return parseStream(path, in, "");
	}

	private static ResourceTable parseStream(String path, InputStream in,
			String basePath) throws IOException {
		Vector items = new Vector();
		ByteArrayOutputStream buffer = null;
		int expectedIndex = 0;

		try {
			buffer = new ByteArrayOutputStream();

			int b;
			// the end of the stream ends the last line too
			while ((b = in.read()) >= 0 || buffer.size() > 0) {
				// Bytes 10 and 13 end a line. With CRLF, the empty line between them has no = and
				// is skipped without using an index.
				if (b >= 0 && b != 10 && b != 13) {
					buffer.write(b);
					continue;
				}

				buffer.flush();
				String line = AppController.getInstance().toUtf8String(buffer);
				int eq = line.indexOf(61);
				if (eq != -1) {
					String indexStr = line.substring(0, eq);
					// The index text must match exactly: 01=x in position 1 is rejected.
					if (!indexStr.equals(String.valueOf(expectedIndex))) {
						throw new IOException("Index not sequential: "
								+ line.substring(0, eq));
					}

					String value = line.substring(eq + 1).trim();
					if (value.startsWith("@")) {
						String resourcePath = value.substring(1);
						byte[] data = readResourceBytes(resourcePath, basePath);
						items.addElement(data);
					} else {
						// A leading backslash escapes the @, so \@home is stored as the string
						// @home.
						if (value.startsWith("\\@")) {
							value = value.substring(1);
						}
						items.addElement(value);
					}

					expectedIndex++;
				}

				buffer.reset();
			}
		} finally {
			StreamUtil.closeQuietly(buffer);
			StreamUtil.closeQuietly(in);
		}

		Object[] result = new Object[items.size()];
		items.copyInto(result);
		return new ResourceTable(path, result);
	}

	public static byte[] readResourceBytes(String path, String basePath)
			throws IOException {
		InputStream in = null;
		ByteArrayOutputStream out = null;

		try {
			Class clazz = (new ResourceTable()).getClass();
			// An absolute path is used as given, and a relative one gets basePath in front; load
			// passes an empty basePath.
			if (path.startsWith("/")) {
				in = clazz.getResourceAsStream(path);
			} else {
				in = clazz.getResourceAsStream(basePath + path);
			}

			if (in == null) {
				throw new IOException("Can't open resource: " + path);
			}

			byte[] buf = new byte[2048];
			out = new ByteArrayOutputStream();

			int read;
			while ((read = in.read(buf)) > 0) {
				out.write(buf, 0, read);
			}

			return out.toByteArray();
		} catch (IOException e) {
			throw e;
		} finally {
			StreamUtil.closeQuietly(in);
			StreamUtil.closeQuietly(out);
		}
	}
}
