/*
 * Runs city downloads on a fixed thread pool owned by a single shared instance. add() queues at
 * most one DownloadJob per adcode. The job resumes into a checksum-named temp file with an HTTP
 * Range request, reports progress through moveTo, verifies the checksum, and then unpacks into the
 * city directory. remove() and shutdown() stop a job only by setting its cancelled flag, which
 * moveTo and the read loop check. Each job drops its own map entry when it ends.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 城市数据的下载队列：固定数目的线程依次下载排队的城市，断点续传到临时文件，校验后解压到城市目录。
 */
public class TaskDispatcher {
    private static final int TIMEOUT = 15000;
    private static TaskDispatcher instance;

    private ExecutorService pool;
    /**
     * 排队或下载中的城市，按adcode。
     */
    private final Map<String, DownloadJob> jobs = new HashMap<String, DownloadJob>();

    /**
     * threads is used only when the instance is created. Later calls return that instance
     * unchanged until shutdown() clears it.
     */
    public static synchronized TaskDispatcher getInstance(int threads) {
        if (instance == null) {
            instance = new TaskDispatcher(threads);
        }
        return instance;
    }

    private TaskDispatcher(int threads) {
        pool = Executors.newFixedThreadPool(threads);
    }

    /**
     * 已在队列中的城市不再重复加入。
     */
    public void add(CityObject city) {
        synchronized (jobs) {
            if (jobs.containsKey(city.getAdcode())) {
                return;
            }
            DownloadJob job = new DownloadJob(city);
            jobs.put(city.getAdcode(), job);
            // Submitted inside the lock so the map and the pool agree; the job waits until a pool
            // thread is free.
            pool.execute(job);
        }
    }

    /**
     * 移出队列；正在下载的在下一块数据前停下，已下载的部分留在临时文件里。
     */
    public void remove(CityObject city) {
        synchronized (jobs) {
            // A job removed while still queued runs later, but its first moveTo returns false, so
            // it ends without touching the city.
            DownloadJob job = jobs.remove(city.getAdcode());
            if (job != null) {
                job.cancelled = true;
            }
        }
    }

    /**
     * 删除城市的数据目录与临时文件，删完后运行done（可为null）。
     */
    public void dispatch(CityObject city, Context context, Runnable done) throws MapException {
        File dir = OfflineUtil.getDataDir(context, city.getAdcode());
        File temp = OfflineUtil.getTempFile(context, city.getMd5());
        // deleteAll returns true for files that never existed, so a city that was never downloaded
        // passes. If the directory delete fails, the temp file is not tried.
        if (!OfflineUtil.deleteAll(dir) || !OfflineUtil.deleteAll(temp)) {
            throw new MapException("cannot delete the data of " + city.getCity());
        }
        if (done != null) {
            done.run();
        }
    }

    public void shutdown() {
        synchronized (jobs) {
            for (DownloadJob job : jobs.values()) {
                job.cancelled = true;
            }
            jobs.clear();
        }
        // Interrupting threads may not stop a blocking read; the cancelled flags set above stop
        // each job at its next chunk.
        pool.shutdownNow();
        synchronized (TaskDispatcher.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    class DownloadJob implements Runnable {
        private final CityObject city;
        /**
         * Volatile because it is set on the caller's thread and read on the pool thread.
         */
        volatile boolean cancelled;

        DownloadJob(CityObject city) {
            this.city = city;
        }

        @Override
        public void run() {
            try {
                download();
            } catch (IOException e) {
                OfflineUtil.logDebug("download " + city.getCity() + ": " + e);
                boolean online = AppUtil2.isNetworkConnected(city.context);
                // Only an IOException leads to an error state, chosen by connectivity. The percent
                // keeps its last value, and a cancelled job is left unchanged.
                moveTo(online ? city.errorState : city.netErrorState, city.getcompleteCode());
            } finally {
                synchronized (jobs) {
                    // Compared by identity so that, after a remove and a new add for the same
                    // adcode, the old job does not drop the newer one.
                    if (jobs.get(city.getAdcode()) == this) {
                        jobs.remove(city.getAdcode());
                    }
                }
            }
        }

        private void download() throws IOException {
            File temp = OfflineUtil.getTempFile(city.context, city.getMd5());
            long done = temp.exists() ? temp.length() : 0;
            // Example: 5 MB already in the temp file of a 20 MB city reports 25 before connecting.
            if (!moveTo(city.updateStatus, percent(done, city.getSize()))) {
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(city.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // A 200 means the server ignored the range and is sending the whole file. Counting
            // restarts from 0, and because append is off when done is 0, the file is overwritten.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                // A 416 means the range lies past the end; deleting the temp file makes the next
                // attempt start from byte 0.
                if (code == 416) {
                    temp.delete();
                }
                throw new IOException("http " + code + " " + city.getUrl());
            }
            long total = done + conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(temp, done > 0);
            } catch (IOException e) {
                in.close();
                conn.disconnect();
                throw e;
            }
            try {
                byte[] buf = new byte[4096];
                int last = percent(done, total);
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked before each write, so cancelling keeps what is already written in
                    // the temp file for a later resume.
                    if (cancelled) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int now = percent(done, total);
                    // Progress is reported only when the whole percent changes, which gives at
                    // most about a hundred notifications. A false return means the job was
                    // cancelled and ends the download.
                    if (now != last && !moveTo(city.updateStatus, now)) {
                        return;
                    }
                    last = now;
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            // md5Hex gives lowercase hex, so the stored checksum is compared ignoring case. A
            // mismatch discards the file and resets progress to 0 percent.
            if (!city.getMd5().equalsIgnoreCase(md5Of(temp))) {
                temp.delete();
                moveTo(city.errorState, 0);
                return;
            }
            if (!moveTo(city.unzipState, 100)) {
                return;
            }
            File dir = OfflineUtil.getDataDir(city.context, city.getAdcode());
            // The old directory is cleared so that files from an earlier version do not survive.
            OfflineUtil.deleteAll(dir);
            unzip(temp, dir);
            // The temp file is deleted only after unzip succeeds. An unzip failure leaves it in
            // place, and run() sets an error state.
            temp.delete();
            moveTo(city.readyStatus, 100);
        }

        /**
         * 换状态并通知；被暂停或删除（移出队列）后不再改动城市，返回false。
         */
        private boolean moveTo(CityStateImp state, int completeCode) {
            // Percent and state change together under the city's lock, and the notification is
            // sent after the lock is released.
            synchronized (city) {
                if (cancelled) {
                    return false;
                }
                city.setCompleteCode(completeCode);
                city.setCityState(state);
            }
            city.notifyStateChanged();
            return true;
        }

        private int percent(long done, long total) {
            // Example: 3000 of 12000 bytes gives 25. The long product keeps large sizes from
            // overflowing int, and a zero or negative total gives 0.
            return total <= 0 ? 0 : (int) (done * 100 / total);
        }

        private String md5Of(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                return DigestUtils.md5Hex(in);
            } finally {
                in.close();
            }
        }

        private void unzip(File zip, File dir) throws IOException {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                byte[] buf = new byte[4096];
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(dir, entry.getName());
                    // An entry that resolves outside dir, such as "../x", aborts the unzip with an
                    // IOException.
                    if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("bad zip entry " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Parent folders are created because a file entry may come before its
                    // directory entry, or have none at all.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
        }
    }
}
