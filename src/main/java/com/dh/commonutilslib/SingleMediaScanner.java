/*
 * Connects to the media scanner in its constructor, scans one path once connected, then
 * disconnects and reports the result.
 */
package com.dh.commonutilslib;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 让媒体库扫描一个文件或目录，完成后回调 listener（可为 null）
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection mConnection;
    private final String mPath;
    private final ScanListener mListener;

    public interface ScanListener {
        void onScanFinish(String path, Uri uri);
    }

    public SingleMediaScanner(Context context, String path, ScanListener listener) {
        mPath = path;
        mListener = listener;
        // The application context keeps the connection from holding onto an Activity while the
        // scan runs.
        mConnection = new MediaScannerConnection(context.getApplicationContext(), this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        mConnection.scanFile(mPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting first means the connection is closed before the listener runs. One
        // instance serves exactly one scan.
        mConnection.disconnect();
        if (mListener != null) {
            mListener.onScanFinish(path, uri);
        }
    }
}
