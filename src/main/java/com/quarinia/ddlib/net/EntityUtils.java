/*
 * Reads HTTP response bodies into strings, using UTF-8 by default. The HttpEntity path hands off
 * to Apache's EntityUtils. The URLConnection path picks a gzip or deflate decoder from
 * Content-Encoding and passes the stream to inputStream2String, which reads it to the end and then
 * closes it.
 */
package com.quarinia.ddlib.net;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * 读取返回内容为字符串（服务器返回 UTF-8）
 */
public class EntityUtils {

	private static final String DEFAULT_CHARSET = "UTF-8";

	public static String toString(HttpEntity entity) throws IOException {
		// Apache uses a charset named in the entity's Content-Type when there is one; UTF-8
		// applies only when none is found.
		return org.apache.http.util.EntityUtils.toString(entity, DEFAULT_CHARSET);
	}

	/** 连接请求时带了 Accept-Encoding: gzip, deflate，这里按 Content-Encoding 解压 */
	public static String toString(URLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		String encoding = connection.getContentEncoding();
		// The match ignores case, so "GZIP" also works; a null or any other encoding leaves the
		// raw stream.
		if ("gzip".equalsIgnoreCase(encoding)) {
			in = new GZIPInputStream(in);
		} else if ("deflate".equalsIgnoreCase(encoding)) {
			in = new InflaterInputStream(in);
		}
		return inputStream2String(in, DEFAULT_CHARSET);
	}

	/** 读完并关闭流；流为 null 时返回 null */
	public static String inputStream2String(InputStream in, String charset) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding the whole collected buffer at once keeps multi-byte characters intact even
			// when one is split across two 4096-byte reads.
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
