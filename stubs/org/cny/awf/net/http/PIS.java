// Stand-in for org.cny.awf.net.http.PIS of the outside library org.cny.awf: the file part of a multipart POST.
package org.cny.awf.net.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A part with a field name, a file name and its content, opened only when the request is sent.
 */
public class PIS {

	public final String name;
	public final String filename;
	protected final File file;
	protected final byte[] bytes;

	protected PIS(String name, String filename, File file, byte[] bytes) {
		this.name = name;
		this.filename = filename;
		this.file = file;
		this.bytes = bytes;
	}

	public static PIS create(String name, String filename, File file) {
		return new PIS(name, filename, file, null);
	}

	public static PIS create(String name, String filename, byte[] bytes) {
		return new PIS(name, filename, null, bytes);
	}

	public long length() {
		return this.bytes == null ? this.file.length() : this.bytes.length;
	}

	public InputStream open() throws IOException {
		return this.bytes == null ? new FileInputStream(this.file) : new ByteArrayInputStream(this.bytes);
	}

	@Override
	public String toString() {
		return "PIS(" + this.name + "," + this.filename + ")";
	}
}
