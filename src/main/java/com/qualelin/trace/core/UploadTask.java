/*
 * Runs on its own thread and uploads the points through TrackDatabase and TraceCache. It checks
 * the network first, then snapshots the row count as the total. It reads pages of batchSize and
 * splits each page into groups with CommonUtils.groupReports. Each group is uploaded
 * synchronously, one at a time. The listener is optional, and every callback is guarded for null.
 */
package com.qualelin.trace.core;

import android.content.Context;

import com.qualelin.trace.api.HttpManager;
import com.qualelin.trace.database.TrackDatabase;
import com.qualelin.trace.listener.OnUpCompleteListener;
import com.qualelin.trace.util.CommonUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 把开始时 track 表中的轨迹点按批上传，每批 batchSize 个，依次回调 startUp(总数)、process(已上传数)、
 * endUp()；请求失败时回调 failure 并停止。服务端拒收的点留在表中。
 */
public class UploadTask extends Thread {
    private Context context;
    private OnUpCompleteListener listener;
    private int batchSize;

    public UploadTask(Context context, OnUpCompleteListener listener, int batchSize) {
        this.context = context;
        this.listener = listener;
        this.batchSize = batchSize;
    }

    @Override
    public void run() {
        TrackDatabase database = TrackDatabase.getInstance(context);
        if (!CommonUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.failure(TraceStatus.networkFailCode, TraceStatus.networkFailMessage);
            }
            return;
        }
        // The total is fixed here. Points stored after this line are not counted and may be left
        // for a later run.
        int total = (int) database.getCount();
        if (listener != null) {
            listener.startUp(total);
        }
        int done = 0;
        // Counts points the server rejected. They stay in the table ahead of the rest, so the next
        // page starts at offset skipped. Example: total 10, batchSize 5, first page 3 accepted and
        // 2 rejected. That gives done 3 and skipped 2, so the next query starts at row 2 of the
        // remaining 7.
        int skipped = 0;
        while (done + skipped < total) {
            List<ReportModel> batch = database.queryTracks(skipped, batchSize);
            // An empty page before done + skipped reaches the total (the table shrank meanwhile)
            // ends the loop normally, and endUp is still called.
            if (batch.isEmpty()) {
                break;
            }
            for (List<ReportModel> group : CommonUtils.groupReports(batch).values()) {
                int accepted = uploadGroup(group);
                // One failed group stops the whole task. Groups not yet sent, and later pages,
                // stay in the table.
                if (accepted < 0) {
                    if (listener != null) {
                        listener.failure(TraceStatus.networkFailCode, TraceStatus.networkFailMessage);
                    }
                    return;
                }
                done += accepted;
                skipped += group.size() - accepted;
            }
            if (listener != null) {
                listener.process(done);
            }
        }
        if (listener != null) {
            listener.endUp();
        }
    }

    /**
     * 同步上传一组点，返回服务端接受的个数，失败时返回 -1。
     */
    private int uploadGroup(final List<ReportModel> group) {
        final CountDownLatch latch = new CountDownLatch(1);
        // Stays -1 unless onSuccess runs, so onFailure, a timeout or an interrupt all report -1.
        final int[] accepted = {-1};
        TraceCache.upload(context, group, new HttpManager.ResultListener() {
            @Override
            public void onFailure() {
                latch.countDown();
            }

            @Override
            public void onSuccess(String results, String tag) {
                accepted[0] = TraceCache.deleteAccepted(context, group, results);
                latch.countDown();
            }
        });
        try {
            // The result of await is ignored. After 30 s without a callback the method returns -1,
            // but a late onSuccess can still delete points.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return -1;
        }
        return accepted[0];
    }
}
