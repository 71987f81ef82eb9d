/*
 * Tests the fileselect browser that FileSelectExample opens on a temporary folder tree. The
 * expected listings show entries sorted by name ignoring case, folders marked '»', files indented,
 * and 'Up One Level' appended only below the start folder. The up and top buttons are gone at the
 * start folder and visible beneath it. Every test builds its own tree in a TemporaryFolder, so
 * paths in the assertions come from tmp.
 */
package adr.fileselectlib;

import static adr.fileselectlib.FileSelectExample.shown;
import static adr.fileselectlib.FileSelectExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSelectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds Docs/Old, Docs/notes.txt, Docs/readme.txt and a.pdf, and returns the root path.
     */
    String root() throws Exception {
        tmp.newFolder("Docs", "Old");
        tmp.newFile("Docs/notes.txt");
        tmp.newFile("Docs/readme.txt");
        tmp.newFile("a.pdf");
        return tmp.getRoot().getPath();
    }

    static String buttons(fileselect fs) {
        return fs._upbutton.getObject().getVisibility() + "," + fs._topbutton.getObject().getVisibility();
    }

    @Test
    public void browseAndPick() throws Exception {
        String root = root(), docs = root + "/Docs";
        FileSelectExample.PickerActivity a = FileSelectExample.browseAndPick(new File(root));
        fileselect fs = a.picker;
        assertEquals("Root:    a.pdf, » Docs", shown(fs));
        assertEquals(View.GONE + "," + View.GONE, buttons(fs));
        tap(fs, "Docs");
        // Case is ignored in the order: notes, Old, readme.
        assertEquals(docs + ":    notes.txt, » Old,    readme.txt, « Up One Level", shown(fs));
        assertEquals(View.VISIBLE + "," + View.VISIBLE, buttons(fs));
        tap(fs, "Up One Level");
        assertEquals("Root:    a.pdf, » Docs", shown(fs));
        tap(fs, "Docs");
        tap(fs, "readme.txt");
        // Picking a file hides the panel and reports the file's name and full path to the
        // activity.
        assertEquals("false", fs._ispanelvisible());
        assertEquals("readme.txt, " + docs + "/readme.txt", a.picked);
        assertEquals(1, fs._getselectioncount());
        assertEquals("readme.txt", fs._getselectionat(0, true));
        assertEquals(docs + "/readme.txt", fs._getselectionat(0, false));
        // An index past the selection count gives this text rather than throwing.
        assertEquals("Invalid Element...", fs._getselectionat(1, true));
    }

    @Test
    public void upOneLevelStopsAtSlash() throws Exception {
        fileselect fs = FileSelectExample.browseAndPick(new File(root())).picker;
        // The first path element under "/", such as "/tmp", is one step below the filesystem root.
        String top = "/" + tmp.getRoot().toPath().getName(0);
        fs._currentpath = top; // a caller going to a folder that is one step below "/"
        fs._loaddirectory(top);
        tap(fs, "Up One Level");
        // Going up from one step below "/" lands on "/", and going up again stays there. The Up
        // entry is still listed last.
        assertEquals("/", fs._currentpath);
        tap(fs, "Up One Level");
        assertEquals("/", fs._currentpath);
        ListView lv = fs._lv2.getObject();
        assertEquals("« Up One Level", ((Object[]) lv.getItemAtPosition(lv.getCount() - 1))[0]);
    }

    @Test
    public void topButtonGoesBackToTheRoot() throws Exception {
        String root = root();
        // The extra names are tapped in order, which leads down to Docs/Old.
        fileselect fs = FileSelectExample.browseAndPick(new File(root), "Docs", "Old").picker;
        assertEquals(root + "/Docs/Old", fs._currentpath);
        // The top button returns straight to the start folder and hides both buttons again.
        fs._topbutton.getObject().performClick();
        assertEquals(root, fs._currentpath);
        assertEquals("Root:    a.pdf, » Docs", shown(fs));
        assertEquals(View.GONE + "," + View.GONE, buttons(fs));
    }

    @Test
    public void iconForEachKindOfEntry() throws Exception {
        tmp.newFolder("Docs");
        tmp.newFolder("sdcard");
        tmp.newFile("a.pdf");
        tmp.newFile("b.xyz");
        tmp.newFile("c.rar");
        fileselect fs = FileSelectExample.browseAndPick(tmp.getRoot()).picker;
        ListView lv = fs._lv2.getObject();
        // Rows come in name order (a.pdf, b.xyz, c.rar, Docs, sdcard), which gives a .rar file the
        // zip icon, an unknown extension the unknown icon, and the folder named sdcard the memory
        // icon.
        String[] icons = {"pdf", "unknown", "zip", "folder", "memory"};
        for (int i = 0; i < icons.length; i++) {
            ImageView shown = (ImageView) ((ViewGroup) lv.getAdapter().getView(i, null, lv)).getChildAt(2);
            // Child 2 of each row is the icon view, and assertSame demands the very Bitmap kept in
            // _iconmap.
            assertSame(icons[i], fs._iconmap.Get(icons[i]), ((BitmapDrawable) shown.getDrawable()).getBitmap());
        }
    }
}
