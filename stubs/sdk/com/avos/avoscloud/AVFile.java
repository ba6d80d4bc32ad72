// Stand-in for the AVOS Cloud file store (com.avos.avoscloud.AVFile): "uploading" copies the file
// into <files dir>/avfiles/ and the URL is a file:// URL of that copy.
package com.avos.avoscloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AVFile {
    private final String name;
    private final File localFile;
    private String url;

    private AVFile(String name, File localFile) {
        this.name = name;
        this.localFile = localFile;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File file = new File(absoluteLocalPath);
        if (!file.exists()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        return new AVFile(name, file);
    }

    /** URL of the stored copy, null before a successful save. */
    public String getUrl() {
        return url;
    }

    public void saveInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                try {
                    File dir = new File(AVOSCloud.applicationContext.getFilesDir(), "avfiles");
                    dir.mkdirs();
                    // A later save under the same name overwrites this copy, so two files saved
                    // with one name share one URL, whereas the cloud store gives each upload its
                    // own URL.
                    File stored = new File(dir, name);
                    copy(localFile, stored);
                    url = Uri.fromFile(stored).toString();
                } catch (IOException e) {
                    error = new AVException("save failed: " + e.getMessage(), e);
                }
                final AVException result = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result);
                    }
                });
            }
        }).start();
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
