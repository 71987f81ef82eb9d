// Stand-in for B4A's File: files through java.io, and the app's assets (folder getDirAssets()) through AssetManager.
package anywheresoftware.b4a.objects.streams;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class File {
    private static final String ASSETS = "AssetsDir";

    private static AssetManager assets() {
        return BA.applicationContext.getAssets();
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    public static boolean Exists(String dir, String name) throws IOException {
        if (!dir.equals(ASSETS)) {
            return new java.io.File(dir, name).exists();
        }
        try {
            assets().open(name).close();
            return true;
        } catch (FileNotFoundException e) { // not a file: a folder lists its files
            return assets().list(name).length > 0;
        }
    }

    public static boolean IsDirectory(String dir, String name) {
        return new java.io.File(dir, name).isDirectory();
    }

    public static long LastModified(String dir, String name) {
        return new java.io.File(dir, name).lastModified();
    }

    /** The names in the folder; an uninitialized list when it cannot be listed. */
    public static List ListFiles(String dir) {
        // The folder is always read from the file system, so getDirAssets() lists nothing here,
        // unlike B4A, which lists the app's assets.
        String[] names = new java.io.File(dir).list();
        List list = new List();
        if (names != null) {
            list.setObject(new ArrayList<Object>(Arrays.asList(names)));
        }
        return list;
    }

    public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
        InputStreamWrapper in = new InputStreamWrapper();
        in.setObject(dir.equals(ASSETS) ? assets().open(name) : new FileInputStream(new java.io.File(dir, name)));
        return in;
    }

    public static List ReadList(String dir, String name) throws IOException {
        List list = new List();
        list.Initialize();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(OpenInput(dir, name).getObject(), "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) {
                list.Add(line);
            }
        }
        return list;
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }
}
