/*
 * Tests BurnHexExample's upload of an Intel HEX file, read through Robolectric's shadow dialogs
 * and toasts. With an empty event name, the example shows its own progress dialog and toasts. With
 * "burn", every callback is forwarded into the events list and no success toast appears.
 */
package yyy.burnhex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static yyy.burnhex.BurnHexExample.*;

import android.app.ProgressDialog;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BurnHexTest {
    @Test
    public void validFileBurnsWithProgressAndSuccess() throws Exception {
        burn("", hexFile(19));
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uploading 100% (~0s left)", shadowOf(d).getMessage().toString());
        assertFalse(d.isShowing());
        assertTrue(ShadowToast.showedToast("Upload of program soon to start..."));
        assertEquals("Upload Success!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedFileEndsInError() throws Exception {
        Path hex = Paths.get(hexFile(19));
        String text = Files.readString(hex);
        Files.writeString(hex, text.replaceFirst("\n:10001000", "\n:10001001"));
        burn("", hex.toString());
        assertEquals("Error in upload of program: line 2: checksum mismatch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventNameForwardsCallbacksToCaller() throws Exception {
        events.clear();
        burn("burn", hexFile(19));
        assertEquals("Open[true]", events.get(0));
        assertEquals("onPreUpload[]", events.get(1));
        assertEquals("onUploading[5]", events.get(2));
        assertEquals("onPostUpload[true]", events.get(events.size() - 1));
        // The events are Open, onPreUpload, a series of progress callbacks, and onPostUpload last.
        assertEquals(23, events.size());
        assertFalse(ShadowToast.showedToast("Upload Success!!!"));
    }
}
