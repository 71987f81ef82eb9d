// Stand-in for B4A's Canvas library: only its Bitmap wrapper is used (Android's Bitmap/BitmapFactory).
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import anywheresoftware.b4a.AbsObjectWrapper;

public class CanvasWrapper {
    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
        public void Initialize2(InputStream in) {
            setObject(BitmapFactory.decodeStream(in));
        }

        public void Initialize3(Bitmap bitmap) {
            setObject(bitmap);
        }

        /** Decodes the file, subsampled while it stays at least width x height. */
        public void InitializeSample(String dir, String file, int width, int height) {
            // The folder is read as a file path, so the assets folder is not reached here, unlike
            // B4A, which also loads from File.DirAssets.
            String path = new java.io.File(dir, file).getPath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            o.inJustDecodeBounds = false;
            o.inSampleSize = Math.max(1, Math.min(o.outWidth / width, o.outHeight / height));
            setObject(BitmapFactory.decodeFile(path, o));
        }
    }
}
