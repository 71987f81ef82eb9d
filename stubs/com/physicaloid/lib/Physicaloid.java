// Stand-in for the Physicaloid library and the Arduino board on its USB link: no board is flashed;
// upload reads the Intel HEX file it is given, checks each record and posts each report to the main thread.
package com.physicaloid.lib;

import android.content.Context;
import android.os.Handler;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Physicaloid {
    public interface UploadCallBack {
        void onPreUpload();
        void onUploading(int value);
        void onPostUpload(boolean success);
        void onError(UploadError err);
    }

    public static class UploadError {
        private final String message;
        UploadError(String message) { this.message = message; }
        @Override public String toString() { return message; }
    }

    private final Context context;
    private boolean opened;

    public Physicaloid(Context context) { this.context = context; }

    /**
     * Always reports success without looking for a device, unlike Physicaloid, whose open()
     * returns false when no supported USB device is attached.
     */
    public boolean open() { opened = true; return true; }

    public boolean close() { boolean was = opened; opened = false; return was; }

    public void upload(Boards board, String path, UploadCallBack cb) {
        Handler main = new Handler(context.getMainLooper());
        main.post(cb::onPreUpload);
        String err = null;
        try {
            List<String> lines = Files.readAllLines(Paths.get(path));
            for (int i = 0, shown = 0; err == null && i < lines.size(); i++) {
                err = check(lines.get(i).trim());
                int pct = (i + 1) * 100 / lines.size();
                if (err != null) err = "line " + (i + 1) + ": " + err;
                else if (pct > shown) { shown = pct; main.post(() -> cb.onUploading(pct)); }
            }
            if (err == null && (lines.isEmpty() || !lines.get(lines.size() - 1).trim().startsWith("01", 7)))
                err = "no end-of-file record";
        } catch (Exception e) {
            err = "cannot read " + path + " (" + e.getClass().getSimpleName() + ")";
        }
        UploadError error = err == null ? null : new UploadError(err);
        main.post(() -> { if (error != null) cb.onError(error); cb.onPostUpload(error == null); });
    }

    /** One Intel HEX record ":LLAAAATT<data>CC"; null when it is sound. */
    private static String check(String rec) {
        if (!rec.matches(":([0-9A-Fa-f]{2}){5,}")) return "not a hex record";
        int n = rec.length() / 2, sum = 0;
        for (int i = 0; i < n; i++) sum += Integer.parseInt(rec.substring(1 + 2 * i, 3 + 2 * i), 16);
        if (n != Integer.parseInt(rec.substring(1, 3), 16) + 5) return "wrong record length";
        return (sum & 0xFF) != 0 ? "checksum mismatch" : null;
    }
}
