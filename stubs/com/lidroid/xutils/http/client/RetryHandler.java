// Stand-in for xUtils 2 (com.lidroid.xutils) RetryHandler: the app only constructs it with a retry count.
package com.lidroid.xutils.http.client;

public class RetryHandler {
	private int maxRetries;

	public RetryHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}
}
