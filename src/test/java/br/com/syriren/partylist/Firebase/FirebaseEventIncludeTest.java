/*
 * FirebaseEventInclude takes one event, uploads the picture found at its original image URL, and
 * pushes the event under PARTY_EVENTS with the stored picture's URL. StoredEvents reads the result
 * back. If the upload fails, nothing is pushed.
 */
package br.com.syriren.partylist.Firebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import br.com.syriren.partylist.Model.PartyEvent;
import br.com.syriren.partylist.StoredEvents;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** One event is published with its picture. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseEventIncludeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void emptyDatabase() {
        // Emptied before each test so that the size checks count only this test's push.
        FirebaseDatabase.getInstance().getReference("PARTY_EVENTS").setValue(null);
    }

    @Test
    public void pushesTheEventWithItsUploadedPicture() throws Exception {
        File picture = folder.newFile("frevo.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});

        // get waits for the task's result, so the database is complete before it is read.
        new FirebaseEventInclude().execute(event("Baile/Frevo", picture)).get();

        List<PartyEvent> records = StoredEvents.partyEvents();
        assertEquals(1, records.size());
        assertEquals("Baile/Frevo", records.get(0).getName());
        // The stored file name turns the slash into a hyphen, "Baile/Frevo" giving
        // "Baile-Frevo.jpeg", while the record keeps the slash.
        assertEquals("Baile-Frevo.jpeg", Uri.parse(records.get(0).getFirebaseImageUrl()).getLastPathSegment());
        // The three bytes come back unchanged, despite the .jpeg name.
        assertArrayEquals(new byte[]{1, 2, 3}, StoredEvents.download(records.get(0).getFirebaseImageUrl()));
    }

    @Test
    public void aPictureThatCannotBeReadPushesNothing() throws Exception {
        new FirebaseEventInclude().execute(event("Baile do Frevo", new File(folder.getRoot(), "missing.png"))).get();

        assertTrue(StoredEvents.partyEvents().isEmpty());
    }

    private static PartyEvent event(String name, File picture) {
        PartyEvent pe = new PartyEvent();
        pe.setName(name);
        // A file URI, so the picture is read from the temporary folder.
        pe.setOriginalImageUrl(picture.toURI().toString());
        return pe;
    }
}
