// Stand-in for B4A's AsyncStreams: reads an InputStream on its own thread and raises <event>_NewData and <event>_Error on the main thread.
package anywheresoftware.b4a.randomaccessfile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import anywheresoftware.b4a.BA;

public class AsyncStreams {
    private InputStream in;
    private OutputStream out;

    public synchronized void Initialize(BA ba, InputStream in, OutputStream out, String event) {
        this.in = in;
        this.out = out;
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    if (n > 0) {
                        ba.raiseEventFromDifferentThread(this, event + "_NewData", Arrays.copyOf(buffer, n));
                    }
                }
                // The other side closing is reported through <event>_Error here, unlike B4A's
                // AsyncStreams, which raises <event>_Terminated for it.
                throw new EOFException("The other side closed the stream.");
            } catch (IOException e) {
                synchronized (this) {
                    if (this.in != in) {
                        return; // closed on purpose
                    }
                    Close();
                    ba.setLastException(e);
                }
                ba.raiseEventFromDifferentThread(this, event + "_Error");
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized boolean IsInitialized() {
        return in != null;
    }

    public synchronized void Close() {
        if (in == null) {
            return;
        }
        try {
            in.close();
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
            // the streams are given up either way
        }
        in = null;
        out = null;
    }
}
