/*
 * Measures each host's response delay and HTTP status. measure opens a non-blocking channel per
 * host and registers it for connect, with a HostProbe attached. It then loops over select,
 * handleSelectedKeys and checkTimeouts until allDone finds every attached probe answered or
 * failed, and closeAll and collectResults end the run. The probes list and failedHosts carry state
 * from the connect phase to the results, and the wait loop inspects the selector's keys.
 */
package com.albetor.sdk.speedtest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends one payload to every host on the probe port (80 by default) in parallel over a single
 * selector. measure() closes the selector, so each instance is used once.
 */
public final class NioSpeedTester {

	private static final String TAG = "NioSpeedTestImpl";
	private final List<String> hosts;
	private final String payload;
	private final Selector selector;
	/**
	 * Hosts whose channel could not be opened, connected or registered; each gets a result with
	 * delay 0 and status -1.
	 */
	private final List<String> failedHosts;
	/**
	 * Probes in registration order, which is also the order of their results.
	 */
	private final List<HostProbe> probes;
	// probe port, 80 unless the albetor.speedtest.port setting names another
	private static final int PORT = Integer.getInteger("albetor.speedtest.port", 80);
	/**
	 * Timeout for an unanswered probe; checkTimeouts and collectResults use the same value as the
	 * literal 20000.
	 */
	private static final int TIMEOUT_MS = 20000;
	private static final int SELECT_TIMEOUT_MS = 1000;

	public NioSpeedTester(List<String> hosts, String payload) throws IOException {
		this.hosts = hosts;
		this.payload = payload;
		this.selector = Selector.open();
		this.failedHosts = new ArrayList();
		this.probes = new ArrayList();
	}

	private void openConnection(String host, int port) throws IOException {
		SocketChannel socketChannel = SocketChannel.open();
		socketChannel.configureBlocking(false);
		socketChannel.connect(new InetSocketAddress(host, PORT));
		HostProbe probe = new HostProbe(host);
		this.probes.add(probe);
		// 8 is SelectionKey.OP_CONNECT.
		socketChannel.register(this.selector, 8, probe);
	}

	/**
	 * Reads at most 1024 bytes, once, and passes them to the probe; a read of 0 or -1 bytes leaves
	 * the key registered.
	 */
	private static void readResponse(SelectionKey key) throws IOException {
		HostProbe hp = (HostProbe) key.attachment();
		if (hp != null) {
			SocketChannel client = (SocketChannel) key.channel();
			ByteBuffer buff = ByteBuffer.allocate(1024);
			int len = client.read(buff);
			if (len > 0) {
				buff.flip();
				byte[] data = new byte[len];
				System.arraycopy(buff.array(), 0, data, 0, len);
				hp.onData(data);
				key.cancel();
			}

		}
	}

	private void connectAll() {
		Iterator iterator = this.hosts.iterator();

		while (iterator.hasNext()) {
			String host = (String) iterator.next();

			try {
				SocketChannel channel = SocketChannel.open();
				channel.configureBlocking(false);
				channel.connect(new InetSocketAddress(host, PORT));
				HostProbe hp = new HostProbe(host);
				this.probes.add(hp);
				channel.register(this.selector, 8, hp);
			} catch (Throwable t) {
				this.failedHosts.add(host);
				(new StringBuilder(String.valueOf(host))).append(" connect error").toString();
			}
		}

	}

	private void closeAll() throws IOException {
		Iterator iterator = this.selector.keys().iterator();

		while (iterator.hasNext()) {
			SelectionKey key = (SelectionKey) iterator.next();
			if (key.channel().isOpen()) {
				try {
					key.channel().close();
				} catch (IOException ignored) {
				}
			}
		}

		if (this.selector.isOpen()) {
			this.selector.close();
		}

	}

	// fails probes that got no answer within the timeout
	private void checkTimeouts() {
		long now = System.currentTimeMillis();
		Iterator iterator = this.selector.keys().iterator();

		while (true) {
			SelectionKey key;
			HostProbe hp;
			do {
				do {
					do {
						if (!iterator.hasNext()) {
							return;
						}

						key = (SelectionKey) iterator.next();
						hp = (HostProbe) key.attachment();
					} while (hp == null);
				} while (hp.hasResponded());
			} while (!hp.hasStarted());

			// Answered, unattached and unstarted probes are skipped above. For example, a probe
			// started at 1,000 ms fails once now reaches 21,000 ms, and closing its channel
			// cancels its key.
			if (now >= hp.startTime + 20000L) {
				hp.markFailed();
				try {
					key.channel().close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * True when no registered key has an attached probe still waiting, including when the key set
	 * is empty; keys of closed channels leave the set after the next select.
	 */
	private boolean allDone() {
		Iterator iterator = this.selector.keys().iterator();

		HostProbe hp;
		do {
			do {
				if (!iterator.hasNext()) {
					return true;
				}

				SelectionKey key = (SelectionKey) iterator.next();
				hp = (HostProbe) key.attachment();
			} while (hp == null);
		} while (hp.hasResponded() || hp.isFailed());

		return false;
	}

	/**
	 * Keeps probe order, then appends the connect-phase failures; probes that timed out get delay
	 * 20000, while connect failures get delay 0.
	 */
	private final List<SpeedResult> collectResults() {
		ArrayList results = new ArrayList();
		Iterator iterator = this.probes.iterator();

		HostProbe host;
		while (iterator.hasNext()) {
			host = (HostProbe) iterator.next();
			if (host.isFailed()) {
				host.getResult().setDelay(20000);
			}

			results.add(host.getResult());
		}

		iterator = this.failedHosts.iterator();

		while (iterator.hasNext()) {
			String failedHost = (String) iterator.next();
			SpeedResult r = new SpeedResult();
			r.setHost(failedHost);
			r.setDelay(0);
			r.setStatusCode(-1);
			results.add(r);
		}

		return results;
	}

	private void handleSelectedKeys() throws ClosedChannelException, IOException {
		Iterator i = this.selector.selectedKeys().iterator();

		while (i.hasNext()) {
			SelectionKey key = (SelectionKey) i.next();
			// Removing the key from the selected set keeps it from being handled again after the
			// next select.
			i.remove();
			if (key.isValid()) {
				SocketChannel channel = (SocketChannel) key.channel();
				if (key.isConnectable()) {
					if (channel.isConnectionPending() && channel.finishConnect()) {
						// The payload is sent as soon as the connection completes. startTime is
						// then reset so the delay is measured from the send, and re-registering
						// with 1 (OP_READ) replaces the connect interest.
						channel.write(ByteBuffer.wrap(this.payload.getBytes()));
						HostProbe hp = (HostProbe) key.attachment();
						hp.startTime = System.currentTimeMillis();
						channel.register(this.selector, 1, hp);
					}
				} else if (key.isReadable()) {
					HostProbe hp = (HostProbe) key.attachment();
					if (hp != null) {
						SocketChannel client = (SocketChannel) key.channel();
						ByteBuffer buff = ByteBuffer.allocate(1024);
						// Only the first chunk of up to 1024 bytes is used; after it the channel
						// is closed, which ends that probe.
						int len = client.read(buff);
						if (len > 0) {
							buff.flip();
							byte[] data = new byte[len];
							System.arraycopy(buff.array(), 0, data, 0, len);
							hp.onData(data);
							client.close();
						}
					}
				}
			}
		}
	}

	public final List<SpeedResult> measure() {
		Iterator iterator = this.hosts.iterator();

		while (iterator.hasNext()) {
			String host = (String) iterator.next();

			SocketChannel client = null;
			try {
				client = SocketChannel.open();
				client.configureBlocking(false);
				client.connect(new InetSocketAddress(host, PORT));
				HostProbe hp = new HostProbe(host);
				// Starting the clock at registration lets checkTimeouts fail a host whose
				// connection never completes.
				hp.startTime = System.currentTimeMillis();
				this.probes.add(hp);
				client.register(this.selector, 8, hp);
			} catch (Throwable t) {
				// For example, an unresolvable host makes connect throw, so the host goes to
				// failedHosts instead of the selector.
				if (client != null) {
					try {
						client.close();
					} catch (IOException ignored) {
					}
				}
				this.failedHosts.add(host);
				(new StringBuilder(String.valueOf(host))).append(" connect error").toString();
			}
		}

		while (true) {
			try {
				do {
					// The one-second select timeout lets checkTimeouts run even when no events
					// arrive.
					// Keys an error left in the selected set are handled too: select counts
					// only newly ready keys.
					this.selector.select(1000L);
					this.handleSelectedKeys();

					this.checkTimeouts();
				} while (!this.allDone());
			} catch (Throwable t) {
				// An error restarts the wait loop without aborting the measurement. The timeout
				// check still runs, so an error that recurs ends once its probe times out.
				this.checkTimeouts();
				continue;
			}

			try {
				this.closeAll();
			} catch (IOException ignored) {
			}

			return this.collectResults();
		}
	}

}
