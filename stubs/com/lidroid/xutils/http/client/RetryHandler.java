// Stand-in for xUtils 2 (com.lidroid.xutils) RetryHandler: the app only constructs it with a retry count.
package com.lidroid.xutils.http.client;

public class RetryHandler {
	public RetryHandler(int maxRetries) {
	}
}
