/*
 * Downloads panorama tile images over HTTP on a pool of three threads, caches each decoded bitmap
 * in ImageCache under an MD5 of the tile's URI, and passes each loaded tile to registered
 * Observers as a PanoramaTile. load builds a TileRequest and, while holding the futures lock,
 * skips it if an equal request is pending; otherwise it submits a task and records its future.
 * Each task first waits on the same lock, so the future is recorded before loading starts, and the
 * task removes its own entry when it finishes or gives up. An optional TruevisionCallback hears of
 * progress and failure.
 */
package com.qualelin.streetview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.qualelin.streetview.api.TileRequest;
import com.qualelin.streetview.cache.ImageCache;
import com.qualelin.streetview.util.CommonUtil;
import com.qualelin.streetview.moudle.PanoramaTile;
import com.qualelin.streetview.truevision.TruevisionCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * notifyObservers is called from pool threads. Observers receive a PanoramaTile on success, or the
 * request's Uri when a non-row -1 tile hits an IOException.
 */
public class TileLoader extends Observable {

	private HttpClient						httpClient;

	// thread pool
	private ExecutorService					executor;
	// task queue
	private Deque<Callable<TileRequest>>	taskQueue;
	/**
	 * Maps each pending request to its future. Duplicate detection in load depends on
	 * TileRequest's equals and hashCode.
	 */
	private ConcurrentHashMap<TileRequest, Future<TileRequest>> futures = new ConcurrentHashMap<TileRequest, Future<TileRequest>>();

	public TileLoader() {
		taskQueue = new LinkedList<Callable<TileRequest>>();
		httpClient = createHttpClient();
		// At most three tiles download at once; later tasks wait in the executor's queue.
		executor = Executors.newFixedThreadPool(3);

	}

	/**
	 * Wraps the content in a GZIPInputStream when the Content-Encoding value contains "gzip". A
	 * null stream, a missing header or a header without a value returns the raw stream. The
	 * GZIPInputStream constructor reads the gzip header, and its IOException is rethrown
	 * unchanged, so loadTile's IOException handler still catches it.
	 */
	public static InputStream getStream(HttpEntity entity) {
		InputStream instream = null;

		try {
			instream = entity.getContent();

			if (instream == null) {
				return instream;
			}
			Header header = entity.getContentEncoding();

			if (header == null) {
				return instream;
			}
			String codeName = header.getValue();

			if (codeName == null) {
				return instream;
			}

			if (codeName.contains("gzip")) {
				instream = new GZIPInputStream(instream);
			}

		} catch (Throwable thrown) {
			// The leading throw tells the compiler the method ends here; sneakyThrow never
			// returns.
			throw TileLoader.<RuntimeException>sneakyThrow(thrown);
		}
		return instream;
	}

	private Callable<TileRequest> createTask(final Context context, final boolean isPreView, final TileRequest request, final TruevisionCallback callback) {
		return new Callable<TileRequest>() {

			public TileRequest loadTile() throws IOException {
				Bitmap bitmap = null;
				String mdkey = null;
				// A request whose state is not 0 is returned untouched: no cache lookup, no
				// download and no callback.
				if (request.state == 0) {
					InputStream in = null;
					try {
						// Only a request with row or column -1 gets onStart, onFinish and
						// onCancel; other tiles report only through onProgress and
						// onLocationChanged.
						if ((request.row == -1) || (request.column == -1)) {
							if (callback != null) {
								callback.onStart();
							}
						}
						// The cache key is the tile's address, which names its station, face,
						// zoom, row and column, so tiles of two zoom levels never share a key.
						String key = request.uri.toString();
						try {
							mdkey = CommonUtil.md5(key);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
						bitmap = ImageCache.getInstance().get(mdkey);
						if (bitmap == null) {
							HttpGet httpGet = new HttpGet(request.uri.toString());
							// Asks the server to compress the body; getStream undoes the
							// compression.
							httpGet.addHeader("Accept-Encoding", "gzip");
							prepareRequest(context, httpGet);
							HttpResponse response = httpClient.execute(httpGet);
							if (response.getStatusLine().getStatusCode() == 200) {
								in = getStream(response.getEntity());
							} else {
								HttpEntity errorEntity = response.getEntity();
								if (errorEntity != null) {
									try {
										// Reading an error body to its end releases the pooled
										// connection for reuse.
										errorEntity.consumeContent();
									} catch (IOException consumeError) {
										consumeError.printStackTrace();
									}
								}
								if (callback != null) {
									callback.onLocationChanged(isPreView, 2, 0);
									if ((request.row == -1) || (request.column == -1)) {
										callback.onCancel();
									}
								}
								futures.remove(request);
								return request;
							}
							ByteArrayOutputStream outstream = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int len = -1;
							// Buffers the whole body in memory, 1 KB at a time, before building
							// the tile.
							while ((len = in.read(buffer)) != -1) {
								outstream.write(buffer, 0, len);
							}
							in.close();
							byte[] data = outstream.toByteArray();
							PanoramaTile panoTile = new PanoramaTile();
							panoTile.setData(data);
							panoTile.setUrl(request.uri.toString());
							panoTile.setStationId(request.stationId);
							panoTile.setCameraIndex(request.cameraIndex);
							panoTile.setRow(request.row);
							panoTile.setColumn(request.column);
							panoTile.setSource(request.source);
							panoTile.setLevel(request.level);
							panoTile.setReady(request.ready);
							panoTile.setCached(isPreView);
							panoTile.setVersion(request.version);
							outstream.flush();
							outstream.close();
							if ((data != null) && (data.length > 0)) {
								try {
									if (callback != null) {
										callback.onProgress(isPreView, 2, 0);
										if ((request.row == -1) || (request.column == -1)) {
											callback.onFinish();
										}
									}
									// Observers get the raw bytes before decoding, so they still
									// receive the tile if decoding or caching below throws; that
									// exception is only printed.
									notifyObservers(panoTile);
									bitmap = CommonUtil.decodeBitmap(data);
									ImageCache.getInstance().put(mdkey, bitmap);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else {
								if (callback != null) {
									callback.onLocationChanged(isPreView, 2, 0);
									if ((request.row == -1) || (request.column == -1)) {
										callback.onCancel();
									}
								}
							}
							futures.remove(request);
						} else {
							PanoramaTile panoTile = new PanoramaTile();
							// On a cache hit, the bitmap is re-encoded so observers get the same
							// PanoramaTile shape as after a download. If encoding yields no bytes,
							// no notification is sent.
							byte[] bytes = CommonUtil.encodeBitmap(bitmap);
							if ((bytes != null) && (bytes.length > 0)) {
								panoTile.setData(bytes);
								panoTile.setUrl(request.uri.toString());
								panoTile.setStationId(request.stationId);
								panoTile.setCameraIndex(request.cameraIndex);
								panoTile.setRow(request.row);
								panoTile.setColumn(request.column);
								panoTile.setSource(request.source);
								panoTile.setLevel(request.level);
								panoTile.setReady(request.ready);
								panoTile.setCached(isPreView);
								panoTile.setVersion(request.version);
								if (callback != null) {
									callback.onProgress(isPreView, 2, 0);
									if ((request.row == -1) || (request.column == -1)) {
										callback.onFinish();
									}
								}
								notifyObservers(panoTile);
							}
							futures.remove(request);
						}

					} catch (IOException e) {
						// Row -1 requests are retried: at retryCount 0 and 1 a fresh task is
						// submitted, and at 2 the request is dropped, allowing three attempts in
						// all. Other tiles are dropped at once, and observers get the Uri instead
						// of a tile.
						if (request.row == -1) {
							synchronized (futures) {
								if (request.retryCount < 2) {
									request.retryCount += 1;
									Callable<TileRequest> task = createTask(context, isPreView, request, callback);
									executor.submit(task);
								} else {
									futures.remove(request);
								}
							}
						} else {
							futures.remove(request);
							notifyObservers(request.uri);
						}
						e.printStackTrace();
						// This failure notice runs on every IOException, including one that is
						// followed by a retry.
						if (callback != null) {
							callback.onLocationChanged(isPreView, 2, 0);
							if ((request.row == -1) || (request.column == -1)) {
								callback.onCancel();
							}
						}
					} finally {
						if (in != null) {
							in.close();
						}
					}
				}
				return request;
			}

			@Override
			public TileRequest call() throws IOException {
				// Waits until load has recorded this task's future before running.
				synchronized (futures) {
				}
				return loadTile();
			}
		};
	}

	// no extra headers are added to the request
	private static void prepareRequest(Context context, HttpGet httpGet) {
	}

	/**
	 * Returns null when an equal request is already pending, so callers must handle a null future.
	 */
	public Future<TileRequest> load(Context context, boolean modify_version, boolean isPreview, Uri uri, String cityCode, String panoramaID, int zoom, int row,
			int col, String dateline, int tileLevel, Uri offlineUri, int isReady, int tileVersion, TruevisionCallback callback) {
		TileRequest request = new TileRequest(context, uri, cityCode, panoramaID, zoom, row, col, dateline, tileLevel, offlineUri, isReady, modify_version, tileVersion);
		Callable<TileRequest> task;
		synchronized (futures) {
			task = createTask(context, isPreview, request, callback);
			taskQueue.push(task);
			if (futures.containsKey(request)) {
				return null;
			}

			Future<TileRequest> future = executor.submit(task);
			futures.putIfAbsent(request, future);
			return future;
		}
	}

	/**
	 * One client is shared by all three pool threads, so it uses ThreadSafeClientConnManager.
	 * Connect and read timeouts are 10 seconds each, and only plain http on port 80 is registered.
	 */
	public DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		// Skips the liveness check before a pooled connection is reused.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		SchemeRegistry registry = new SchemeRegistry();
		PlainSocketFactory plainsocketfactory = PlainSocketFactory.getSocketFactory();
		registry.register(new Scheme("http", plainsocketfactory, 80));

		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}

	/**
	 * cancel(true) also interrupts tasks already running. Clearing the map lets later load calls
	 * for the same requests submit fresh tasks.
	 */
	public void cancelAll() {

		if (futures.size() > 0) {
			for (Map.Entry<TileRequest, Future<TileRequest>> requestFuture : futures.entrySet()) {
				requestFuture.getValue().cancel(true);
			}
			futures.clear();
		}
	}

	@Override
	public synchronized void notifyObservers(Object notify) {
		// Observable.notifyObservers does nothing unless the changed flag is set, so it is set
		// before every notification.
		setChanged();
		super.notifyObservers(notify);
	}

	// rethrows checked exceptions such as IOException without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as it is.
		throw (T) thrown;
	}

}
