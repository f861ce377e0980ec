/*
 * Singleton that batches log lines into per-tag queues and writes them to files on a two-thread
 * pool. enqueue adds a line to the tag's queue and, once the queue grows past the caller's
 * threshold, submits a LogWriteTask. That task drains the queue into a file named from the prefix
 * captured at construction plus the tag. Before writing, the task picks a file name, moving to an
 * indexed name when the file under the log directory exceeds 20 MB. Nothing is queued until
 * enabled is set to true.
 */
package com.qualelin.trace.net;

import android.content.Context;

import com.qualelin.trace.util.LogFileWriter;
import com.qualelin.trace.util.LogNaming;
import com.qualelin.trace.util.LogPaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogWriter {

    /**
     * One queue per tag; enqueue and the write tasks share the same queue instance.
     */
    private Map<String, Queue<String>> queues = new ConcurrentHashMap<String,Queue<String>>();
    private String logDir = null;
    /**
     * Rotation counter; it is reset and advanced only under the LogWriter lock in
     * LogWriteTask.run.
     */
    int fileIndex=0;
    private static LogWriter instance;

    public static LogWriter getInstance(){
        // Double-checked creation; the unsynchronized first check lets most calls skip the lock.
        if(instance==null){
            synchronized ( LogWriter.class ) {
                if (instance == null) {
                    instance = new LogWriter();
                }
            }
        }
        return instance;
    }

    ExecutorService executor = null;

    public boolean enabled = false;

    private LogWriter(){
        executor = Executors.newFixedThreadPool(2);
        // The prefix is fixed for the lifetime of the instance, so file names don't follow later
        // prefix values.
        logDir = LogNaming.currentPrefix();
    }

    /**
     * Returns 0 for a missing file or on any read error; available() on a freshly opened stream
     * gives the remaining byte count.
     */
    public static long fileSize(File file){
        long size = 0;
        if(file.exists()){
            try {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                try {
                    size = fis.available();//返回文件字节大小
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public long bytesToMb(long rawBytes){
        // Integer division truncates: 20,971,520 bytes gives 20, which does not exceed the limit,
        // so a file is rotated only at 21 MiB or more.
        return rawBytes / 1024 / 1024;
    }

    public String rotateLogFile(String fileName,String logType,Context context){
        // Size is checked only when fileName itself does not exist as a path; the size read is
        // that of the same name under the log directory.
        if(this.notExists(fileName)){
            long fileSize = fileSize(new File(LogPaths.getLogDir(context) + "/" +fileName));
            if(bytesToMb(fileSize) > 20){
                // Example: if prefix-t.log is over the limit, prefix-t-1.log is tried next, then
                // prefix-t-2.log if that is also too large, recursing until one is small enough.
                fileIndex++;
                return rotateLogFile(logDir + "-" + logType + "-" + fileIndex + ".log", logType, context);
            }
        }
        return fileName;
    }

    /**
     * 将日志去批量写入文件，日志非预初始化状态下不予处理
     */
    public void enqueue(String logTag, String log, int listSize,Context context){

        if(!enabled){
            return;
        }

        Queue<String> logQueue = queues.get(logTag);

        if(logQueue == null) {
            // A new queue is registered only by the put below; for an existing tag that put
            // re-stores the same instance.
            logQueue = new ConcurrentLinkedQueue<String>();
        }

        logQueue.offer(log);
        queues.put(logTag,logQueue);

        // Example: with listSize 10, the 11th queued line submits a task, and each further line
        // submits another while the queue stays above 10.
        if(listSize < logQueue.size()) {
            executor.submit(new LogWriteTask(logQueue,context,logTag));
        }
    }

    public boolean notExists(String fileName) {
        return !(new File(fileName).exists()) ;
    }

    public class LogWriteTask implements Runnable {

        private Queue<String> queue;
        private Context context;
        private String tag;

        public LogWriteTask(Queue<String> queue,Context contxt,String tag) {
            this.queue = queue;
            this.context = contxt;
            this.tag = tag;
        }

        @Override
        public void run() {

            String fileName = logDir + "-" + tag + ".log";

            String targetFile;
            synchronized (LogWriter.this) {
                // Reset per task so each search starts from the unindexed name.
                fileIndex = 0;
                targetFile = rotateLogFile(fileName, tag, context);
            }

            String line;
            // Drains until empty, including lines offered by other threads during the write.
            while ((line = queue.poll()) != null) {
                LogFileWriter.append(context,line,targetFile);
            }

            queues.put(tag, queue);
        }
    }
}
