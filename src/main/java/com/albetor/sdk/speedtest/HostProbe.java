/*
 * Holds one host's probe state for NioSpeedTester: when its request started, whether it was
 * answered or failed, and the SpeedResult that onData and markFailed fill in.
 */
package com.albetor.sdk.speedtest;

public final class HostProbe {

	/**
	 * A value of 0 means not started; hasStarted and the delay computed in onData both depend on
	 * it.
	 */
	public long startTime = 0L;
	private ProbeCallback callback;
	private boolean responded = false;
	private boolean failed = false;
	private final SpeedResult result = new SpeedResult();

	public HostProbe(String host) {
		this.result.setHost(host);
	}

	private void setCallback(ProbeCallback callback) {
		this.callback = callback;
	}

	// status code from the HTTP status line, or -1
	private static int parseStatusCode(byte[] data) {
		try {
			String res = new String(data);
			// For example, "HTTP/1.1 200 OK\r\n..." splits into three parts and gives 200; a
			// status line with fewer than three parts, no CRLF or a non-numeric code gives -1.
			int idx = res.indexOf("\r\n");
			if (idx == -1) {
				return -1;
			}

			String[] arr = res.substring(0, idx).split(" ");
			if (arr.length > 2) {
				return Integer.parseInt(arr[1]);
			}
		} catch (Throwable ignored) {
		}

		return -1;
	}

	public final SpeedResult getResult() {
		return this.result;
	}

	public final void onData(byte[] data) {
		try {
			this.responded = true;
			int e = (int) (System.currentTimeMillis() - this.startTime);
			this.result.setDelay(e);

			int code = parseStatusCode(data);
			this.result.setStatusCode(code);
		} catch (Throwable ignored) {
		}

	}

	public final boolean hasResponded() {
		return this.responded;
	}

	public final boolean isFailed() {
		return this.failed;
	}

	public final boolean hasStarted() {
		return this.startTime > 0L;
	}

	public final void markStarted() {
		this.startTime = System.currentTimeMillis();
	}

	public final void markFailed() {
		this.failed = true;
		this.result.setStatusCode(-1);
	}
}
