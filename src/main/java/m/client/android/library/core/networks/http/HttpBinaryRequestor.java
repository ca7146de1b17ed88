/*
 * Builds and sends a multipart/form-data POST by hand over HttpURLConnection. addParameter and
 * addFile append name, value and filename triples to a list. sendMultipartPost walks those triples
 * in insertion order, writes one part per triple between fixed boundaries, and returns the
 * response stream. The connection is kept in a field so that disconnect can drop it later, and
 * isUploadStart records that the body has been fully written.
 */
package m.client.android.library.core.networks.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import m.client.android.library.core.utils.PLog;

/**
 * Util class for http binary communication
 * 
 */
final public class HttpBinaryRequestor {

	public final static String CRLF = "\r\n";
	private URL targetURL;
	/**
	 * Flat list whose length is always a multiple of three, because each add method appends
	 * exactly three entries. The encoder relies on this to place the closing boundary.
	 */
	private ArrayList list;
	boolean isUploadStart = false;
	HttpURLConnection conn = null;

	public HttpBinaryRequestor(URL targetURL, int propertieCount) {

		this.targetURL = targetURL;
		list = new ArrayList(propertieCount);
	}

	/**
	 * Creates an instance
	 */
	public HttpBinaryRequestor(URL targetURL) {

		this(targetURL, 20);
	}

	/**
	 * Sets a parmater
	 * 
	 * @param parameterName
	 *            name of the param
	 * @param parameterValue
	 *            value of the param
	 */
	public void addParameter(String parameterName, String parameterValue) {

		if (parameterValue == null) {
			throw new IllegalArgumentException("parameterValue can't be null!");
		}

		// The empty third element keeps the triple shape; text parts never write it.
		list.add(parameterName);
		list.add(parameterValue);
		list.add("");
	}

	/**
	 * Sets a file parameter
	 * 
	 * @param paramaterName
	 *            name of the param
	 * @param file
	 *            file object which will be uploaded, if null, an empty part
	 *            will be transfered
	 * @param contentMimeType
	 *            value sent as the filename of the part, if file is null,
	 *            has no effect
	 */
	public void addFile(String paramaterName, File file, String contentMimeType) {

		// A null file is stored as a NullFile marker, so the encoder writes a part with an empty
		// filename and no content.
		if (file == null) {
			list.add(paramaterName);
			list.add(new NullFile());
			list.add("");
		} else {
			list.add(paramaterName);
			list.add(file);
			list.add(contentMimeType);
		}
	}

	/**
	 * The boundary is constant, so the same string appears in the Content-Type header and before
	 * every part.
	 */
	private static String makeDelimeter() {
		return "---------------------------3a234a3c91141d";
	}

	/**
	 * Posts a multipart message to the given url
	 * 
	 * @return the response stream, or null if it can't be read
	 * @throws Exception
	 *             if the connection can't be opened or closed, or a file can't
	 *             be read (then nothing is sent)
	 */
	public InputStream sendMultipartPost() throws Exception {

		InputStream is = null;
		conn = (HttpURLConnection) this.targetURL.openConnection();

		final String delimeter = HttpBinaryRequestor.makeDelimeter();

		byte[] crlf = HttpBinaryRequestor.CRLF.getBytes();
		byte[] delimeterbyte = delimeter.getBytes();
		byte[] contentDisposition = "Content-Disposition: form-data; name="
				.getBytes();
		byte[] doubleQuotes = "\"".getBytes();
		byte[] contentType = "Content-Type: application/octet-stream"
				.getBytes();
		byte[] fileName = "; filename=".getBytes();
		byte[] hyphen = "--".getBytes();

		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data"
				+ "; boundary=" + delimeter);

		conn.setDoInput(true);
		conn.setDoOutput(true);
		// Only the connect timeout is set, to 3 seconds; no read timeout is set here.
		conn.setConnectTimeout(3 * 1000);

		BufferedOutputStream bfos = null;

		try {

			bfos = new BufferedOutputStream(conn.getOutputStream());

			final int size = list.size();
			Object[] params = new Object[size];
			list.toArray(params);
			int i = 0;

			// entries are stored as (name, value, filename) triples
			while (i < size) {

				// Each part starts with --boundary. For example, addParameter("id", "7") writes
				// --boundary, CRLF, Content-Disposition: form-data; name="id", a blank line, then
				// 7 and CRLF.
				bfos.write(hyphen);
				bfos.write(delimeterbyte);
				bfos.write(crlf);
				bfos.write(contentDisposition);
				bfos.write(doubleQuotes);
				// Names and values are encoded with the platform default charset.
				bfos.write(((String) params[i]).getBytes());
				bfos.write(doubleQuotes);

				// Any non-String value, whether a File or the NullFile marker, becomes a file part
				// with an octet-stream content type.
				if (params[i + 1] instanceof String) {

					bfos.write(crlf);
					bfos.write(crlf);
					bfos.write(((String) params[i + 1])
							.getBytes());
					bfos.write(crlf);

				} else {

					if (params[i + 1] instanceof File) {

						bfos.write(fileName);
						bfos.write(doubleQuotes);
						bfos.write(((String) params[i + 2])
								.getBytes());
						bfos.write(doubleQuotes);

					} else {

						bfos.write(fileName);
						bfos.write(doubleQuotes);
						bfos.write(doubleQuotes);
					}

					bfos.write(crlf);
					bfos.write(contentType);
					bfos.write(crlf);
					bfos.write(crlf);

					if (params[i + 1] instanceof File) {

						File file = (File) params[i + 1];

						BufferedInputStream bis = null;

						try {
							bis = new BufferedInputStream(new FileInputStream(
									file));
							byte[] dataPart = new byte[8192];
							int read = 0;
							while (true) {

								if ((read = bis.read(dataPart)) != -1) {
									bfos.write(dataPart, 0, read);
								} else {
									break;
								}
							}
						} catch (Exception e) {
							PLog.printTrace(e);
							// A read failure is rethrown after the file stream is closed, and the
							// outer handler closes the output stream before propagating it.
							throw e;
						} finally {
							if (bis != null) {
								try {
									bis.close();
								} catch (IOException e) {
								}
							}
						}
					}
					bfos.write(crlf);
				}

				// Stepping by three and comparing with the list size writes the closing
				// --boundary-- only after the last triple. With an empty list the loop never runs,
				// and no boundary is written at all.
				if ((i += 3) == size) {
					bfos.write(hyphen);
					bfos.write(delimeterbyte);
					bfos.write(hyphen);
					bfos.write(crlf);
				}
			}

			bfos.flush();
		} catch (Exception e) {
			PLog.printTrace(e);
			throw e;
		} finally {
			if (bfos != null) {
				bfos.close();
			}
		}

		try {
			// Set only after the body has been flushed and closed. An error while opening the
			// response is logged, and null is returned.
			isUploadStart = true;
			is = conn.getInputStream();
		} catch (Exception e) {
			PLog.printTrace(e);
		}
		return is;
	}

	public void setIsUploadStart(boolean isUploadStart) {

		this.isUploadStart = isUploadStart;
	}

	public boolean getIsUploadStart() {

		return isUploadStart;
	}

	/**
	 * Clears the field after disconnecting, so a second call does nothing.
	 */
	public void disconnect() {

		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	private class NullFile {
		NullFile() {
		}

		@Override
		public String toString() {
			// Returns an empty string, matching the empty third entry stored beside the marker.
			return "";
		}
	}
}
