// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams: POST body parameters, sent as a
// form (application/x-www-form-urlencoded, UTF-8) or, when a File is among them, as multipart/form-data.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private static final String BOUNDARY = "----xutils-stand-in-boundary";

	private List<String> names = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();
	private boolean hasFile = false;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		hasFile = true;
	}

	/** Content-Type header of the body made by {@link #getBody()}. */
	public String getContentType() {
		if (hasFile) {
			return "multipart/form-data; boundary=" + BOUNDARY;
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The request body; files are read here (call it off the main thread). */
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (hasFile) {
			for (int i = 0; i < names.size(); i++) {
				Object value = values.get(i);
				out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
				if (value instanceof File) {
					File file = (File) value;
					out.write(("Content-Disposition: form-data; name=\"" + names.get(i) + "\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					out.write(Files.readAllBytes(file.toPath()));
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + names.get(i) + "\"\r\n\r\n").getBytes("UTF-8"));
					if (value != null) {
						out.write(((String) value).getBytes("UTF-8"));
					}
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(names.get(i), "UTF-8"));
				if (values.get(i) != null) {
					sb.append('=').append(URLEncoder.encode((String) values.get(i), "UTF-8"));
				}
			}
			out.write(sb.toString().getBytes("UTF-8"));
		}
		return out.toByteArray();
	}

	/** name=value pairs joined by '&', not encoded (files shown by path); for logging. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(names.get(i)).append('=').append(values.get(i));
		}
		return sb.toString();
	}
}
