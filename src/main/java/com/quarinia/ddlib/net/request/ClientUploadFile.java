/*
 * Sends one multipart/form-data POST over HttpURLConnection. doExecute writes, in order, a part
 * for each mPostData entry, an optional type part, an optional file part read from the stream
 * given to setFile, and then the closing boundary. An IOException at any step sets the inherited
 * mState to 400. setFile has to be called before the request runs, because doExecute only reads
 * what it stored.
 */
package com.quarinia.ddlib.net.request;

import com.quarinia.ddlib.net.AsyncHttpTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map.Entry;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

/**
 * 以 multipart/form-data 上传一个文件：表单字段为 mPostData 的各项和 type，文件字段名和文件名由 setFile 给出。
 */
public class ClientUploadFile extends ClientRequest {

	private static final String BOUNDARY = "----DingDingFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	private String mField;
	private String mFileName;
	private InputStream mFileStream;
	private String mType;

	public ClientUploadFile(AsyncHttpTask task, boolean isUpload) {
		super(task, isUpload);
	}

	/**
	 * @param field 文件的表单字段名
	 * @param fileName 文件名
	 * @param in 文件内容
	 * @param type 上传类别，作为表单字段 type 发送，为 null 时不发送
	 */
	public void setFile(String field, String fileName, InputStream in, String type) {
		mField = field;
		mFileName = fileName;
		mFileStream = in;
		mType = type;
	}

	@Override
	void doExecute(HttpURLConnection connection) {
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Method, output flag and headers must be set before getOutputStream opens the
			// connection, because HttpURLConnection rejects these changes once it is connected.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			if (mPostData != null) {
				for (Entry<String, String> entry : mPostData.entrySet()) {
					writeField(out, entry.getKey(), entry.getValue());
				}
			}
			if (mType != null) {
				writeField(out, "type", mType);
			}
			// With no stream the whole file part is left out, and mField and mFileName are
			// ignored.
			if (mFileStream != null) {
				String contentType = URLConnection.guessContentTypeFromName(mFileName);
				out.writeBytes("--" + BOUNDARY + LINE_END);
				// Lines that carry names are written as UTF-8 bytes, because writeBytes keeps only
				// the low byte of each char and would corrupt non-ASCII file names.
				out.write(("Content-Disposition: form-data; name=\"" + mField + "\"; filename=\"" + mFileName + "\""
						+ LINE_END).getBytes("UTF-8"));
				out.writeBytes("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType)
						+ LINE_END + LINE_END);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = mFileStream.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				mFileStream.close();
				// This CRLF belongs to the delimiter in front of the closing boundary, so the file
				// data ends exactly where the stream ended.
				out.writeBytes(LINE_END);
			}
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			super.mState = HttpStatus.SC_BAD_REQUEST;
		}
	}

	/**
	 * Field "a" with value "b" gives: the boundary line, Content-Disposition with name="a", a
	 * blank line, then b and CRLF. A null value is sent as an empty string.
	 */
	private void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END).getBytes("UTF-8"));
		out.write((value == null ? "" : value).getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	@Override
	protected URL createUrl() {
		URL url = null;
		try {
			// A malformed mUri is caught here, and null is returned.
			url = new URL(mUri);
		} catch (MalformedURLException e) {
		}
		return url;
	}

	/** 上传只走 HttpURLConnection */
	@Override
	void doExecute1(HttpClient httpClient) {
	}
}
