// Example: an activity owns a fileselect panel (the caller's part): it initializes it with itself as owner and
// as the target of File_Selected, loads a folder, and is told which file was picked. The example also taps the
// list as the user would, and prints what the panel shows. Run: mvn -q test -Dtest=FileSelectExample
package adr.fileselectlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ActivityWrapper;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSelectExample {
    /**
     * Gives each run a fresh folder tree that is deleted afterwards, so the picker lists only the
     * entries that run() creates.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The owner: its root view holds the picker, and it has the File_Selected sub. */
    public static class PickerActivity extends Activity {
        /**
         * Created with the activity but initialized only in onCreate, so browseAndPick uses it
         * after setup() has run _initialize.
         */
        public final fileselect picker = new fileselect();
        /**
         * Stays empty until _file_selected runs; it then holds the name and the path joined by a
         * comma.
         */
        public String picked = "";

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout root = new FrameLayout(this);
            setContentView(root);
            ActivityWrapper activity = new ActivityWrapper();
            // The FrameLayout is wrapped as an ActivityWrapper so that the picker is given this
            // activity's root view as its parent.
            activity.setObject(root);
            try {
                // The BA carries this activity and its class name, and this is passed as the
                // owner, so the picker's File_Selected event lands on _file_selected below.
                picker._initialize(new BA(this, null, null, "adr.fileselectlib", getClass().getName()), activity, this, true, 0, 0, 0, 0);
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a failing _initialize surfaces as a
                // RuntimeException and fails setup().
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns an empty string like the other subs in these files; the only work is recording
         * and printing the pick.
         */
        public String _file_selected(String name, String path) {
            picked = name + ", " + path;
            System.out.println("File_Selected(" + picked + ")");
            return "";
        }
    }

    /** The user's part: a tap on the first entry that shows the text. */
    public static void tap(fileselect fs, String text) {
        // Clicks the first row of _lv2 whose views contain the text, using Robolectric's ListView
        // shadow, so a partial text such as "Docs" is enough to match.
        shadowOf(fs._lv2.getObject()).clickFirstItemContainingText(text);
    }

    /** The title and the first line of each entry. */
    public static String shown(fileselect fs) {
        // Each item of the list is an Object array, and element 0 is taken as the entry's first
        // line.
        ListView lv = fs._lv2.getObject();
        StringBuilder sb = new StringBuilder(fs._labpath.getObject().getText());
        for (int i = 0; i < lv.getCount(); i++) {
            // The title comes first, then a colon before the first entry and commas between later
            // entries; an empty list prints the title alone.
            sb.append(i == 0 ? ": " : ", ").append(((Object[]) lv.getItemAtPosition(i))[0]);
        }
        return sb.toString();
    }

    public static PickerActivity browseAndPick(File folder, String... taps) throws Exception {
        PickerActivity a = Robolectric.buildActivity(PickerActivity.class).setup().get();
        // Lists the given folder, which in run() is the temp root holding Docs and notes.pdf.
        a.picker._loaddirectory(folder.getPath());
        System.out.println(shown(a.picker));
        for (String text : taps) {
            tap(a.picker, text);
            // _ispanelvisible returns a String, so it is compared with "true"; if a tap hides the
            // panel, only "panel hidden" is printed.
            System.out.println(a.picker._ispanelvisible().equals("true") ? shown(a.picker) : "panel hidden");
        }
        return a;
    }

    @Test
    public void run() throws Exception {
        // Creates root/Docs/old, root/Docs/readme.txt and root/notes.pdf, so the root lists a
        // folder and a file, and Docs lists a subfolder and a file.
        tmp.newFolder("Docs", "old");
        tmp.newFile("Docs/readme.txt");
        tmp.newFile("notes.pdf");
        // The first tap opens Docs and the second picks readme.txt inside it.
        fileselect fs = browseAndPick(tmp.getRoot(), "Docs", "readme.txt").picker;
        // Prints the selection count, then selection 0 under both flag values side by side.
        System.out.println(fs._getselectioncount() + " selected: " + fs._getselectionat(0, true) + " = " + fs._getselectionat(0, false));
    }
}
