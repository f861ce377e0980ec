/*
 * Sends lines appended to a log file to the server in fixed-size batches on a timer. start records
 * the file's current end as the read position and schedules execute through the proxy every 2000
 * ms. Each run reads complete lines from that position into LogBuffer, and once a batch holds the
 * required number of lines it is gzipped, wrapped by the subclass's buildPacket and sent. Unless
 * LogPolicy marks it unlimited, a total quota caps the lines sent, and the task stops itself once
 * the quota is used up.
 */
package com.albetor.sdk.setup;

import com.albetor.sdk.config.LogPolicy;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.report.BaseRequest;
import com.albetor.sdk.task.PeriodicTask;
import com.albetor.sdk.task.TaskHandle;
import com.albetor.sdk.utils.CrashHandler;
import com.albetor.sdk.utils.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class FileReporter extends PeriodicTask {
    protected final ProxyContext proxy;
    
    /**
     * LogBuffer opens the file at this path again on every read.
     */
    protected String filePath;
    protected LogPolicy settings;
    /**
     * Despite the name, this counts lines handed to sendRequest since the last start, because each
     * chunk size is a line count passed to readLines.
     */
    private int reportedBytes = 0;
    private final LogBuffer buffer;
    private TaskHandle handle;
    
    public FileReporter(ProxyContext proxy) {
        this.proxy = proxy;
        this.settings = proxy.getSdkConfig().getLogPolicy();
        this.buffer = new LogBuffer();
    }
    
    private boolean isIdle() {
        return this.handle == null;
    }
    
    /**
     * 计算单次上报大小
     */
    private int computeChunkSize() {
        // The next batch size is the policy's per-batch number, cut down to what is left of the
        // total. With 100 per batch and 250 in total, the sends use 100, then 100, then 50, and
        // the next call returns 0, which stops the task.
        int chunkSize = settings.getNum();
        int maxBytes = settings.getTotalNum();
        
        if (settings.isUnlimited()) {
            return chunkSize;
        }
        
        int deltaBytes = maxBytes - reportedBytes;
        if (deltaBytes > chunkSize) {
            return chunkSize;
        }
        
        return deltaBytes;
    }
    
    /**
     * 根据指定的日志内容，生成请求数据包。
     * 
     * @param chunkBytes - 压缩后的日志内容
     * @param begin - 首次上报标识
     */
    protected abstract BaseRequest buildPacket(byte[] chunkBytes, boolean begin);
    
    @Override
    public final long getPeriod() {
        return 2000L;
    }
    
    @Override
    public final long getInitialDelay() {
        return 0L;
    }
    
    @Override
    public final void execute() {
        try {
            int chunkSize = computeChunkSize();
            //无剩余上报额度，停止任务
            if (chunkSize == 0) {
                stop();
                return;
            }
            
            // While fewer lines than needed are available this returns false; the lines read so
            // far stay buffered and the next run appends to them.
            if (buffer.readLines(chunkSize)) {
                byte[] chunkBytes = buffer.compress();
                // The buffer is cleared even when compression failed, so that batch is dropped and
                // does not count against the quota.
                buffer.reset();
                if (chunkBytes == null) return;
                
                //构建协议数据包
                final BaseRequest packet = buildPacket(chunkBytes, reportedBytes == 0);
                proxy.sendRequest(packet);
                
                reportedBytes += chunkSize;
            }
        } catch (Throwable e) {
            CrashHandler.getInstance().recordCrash(e);
        }
    }

    public final void start() {
        // Counting restarts, and reading begins at the file's current end, so lines written before
        // start are never reported.
        reportedBytes = 0;
        buffer.recordStartPosition();
        
        // Cancelling any earlier schedule first leaves only one handle active.
        stop();
        handle = proxy.schedule(this);
    }
    
    public final void stop() {
        if (handle != null) {
            handle.cancel();
            handle = null;
        }
    }
    
    final class LogBuffer {
        //文件中的读取位置
        private long offset;
        //缓冲区的行数
        private int lineCount;
        //缓存中的日志行
        private final StringBuffer lines;
        
        public LogBuffer() {
            offset = 0;
            lineCount = 0;
            lines = new StringBuffer();
        }
        
        /**
         * If the file cannot be opened, offset keeps its earlier value; the buffer is cleared
         * either way.
         */
        public final void recordStartPosition() {
            try {
                RandomAccessFile raf = new RandomAccessFile(filePath, "r");
                try {
                    offset = raf.length();
                } finally {
                    raf.close();
                }
            } catch (FileNotFoundException e) {
                //无法读取时保留原位置
            } catch (IOException e) {
            }
            
            reset();
        }
        
        public final boolean readLines(int rows) {
            //行内容长度，+1是因为"\n"的占位
            int rowLen;
            RandomAccessFile raf = null;
            //读取(或追加)指定行数
            String line;
            try {
                raf = new RandomAccessFile(filePath, "r");
                raf.seek(offset);
                
                while (lineCount < rows) {
                    line = raf.readLine();
                    if (line == null) {
                        break;
                    }
                    long end = raf.getFilePointer();
                    // At end of file, a line whose last byte is not '\n' is still being written.
                    // The loop stops without moving offset, so the whole line is read on a later
                    // run.
                    if (end == raf.length()) {
                        raf.seek(end - 1);
                        if (raf.read() != '\n') {
                            break;
                        }
                    }
                    
                    // readLine strips the line end, so a "\n" is added back; offset follows the
                    // file pointer.
                    line += "\n";
                    rowLen = line.length();
                    lines.append(line);
                    offset = end;
                    lineCount ++;
                }
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
            // After an I/O error, the lines already appended stay buffered and offset stays past
            // them.
            return (lineCount == rows);
        }
        
        public final void reset() {
            lineCount = 0;
            lines.delete(0, lines.length());
        }
        
        public final byte[] compress() {
            byte[] buff = null;
            try {
                // Returns null if gzip fails. The text is encoded as ISO-8859-1, which gives back
                // the bytes read from the file.
                buff = FileUtils.gzipBytes(lines.toString().getBytes("ISO-8859-1"));
            } catch (Exception e) {
            }
            return buff;
        }
    }

    
}
