/*
 * Receives download progress as a whole percent, then failure, completion or cancellation.
 */
package com.nordafen.library.okhttp;

import java.io.File;

public interface DownloadListener {

    void onDownloading(int progress);

    void failure(Exception e);

    void onDownloadSuccess(File file);

    void onCancel();
}
