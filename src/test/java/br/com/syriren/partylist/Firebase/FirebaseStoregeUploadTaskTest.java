/*
 * FirebaseStoregeUploadTask, built with a context, takes a list of events. It uploads each event's
 * picture and overwrites the stored record whose page URL matches. Three records are seeded and
 * only the first two matching events are passed, so the third record shows what happens to one
 * that is left out.
 */
package br.com.syriren.partylist.Firebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.syriren.partylist.Model.PartyEvent;
import br.com.syriren.partylist.StoredEvents;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each event of a list gets a new picture, and its record is overwritten. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseStoregeUploadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void overwritesTheRecordOfEachEventMatchedByUrl() throws Exception {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("PARTY_EVENTS");
        // Cleared so that only the three records pushed below exist.
        ref.setValue(null);
        List<PartyEvent> events = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File picture = folder.newFile("picture" + i + ".png");
            // Each picture holds a single distinct byte, so a download proves which file a record
            // points to.
            Files.write(picture.toPath(), new byte[]{(byte) i});
            // The seeded record and the event share page URL and picture but not name. The renamed
            // records below therefore show that the match is made on the URL.
            ref.push().setValue(event("Stored " + i, i, picture));
            if (i < 2) {
                events.add(event("Event " + i, i, picture));
            }
        }

        new FirebaseStoregeUploadTask(RuntimeEnvironment.getApplication()).execute(events).get();

        List<PartyEvent> records = StoredEvents.partyEvents();
        // Still three records: matching ones are replaced in place, not pushed again.
        assertEquals(3, records.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("Event " + i, records.get(i).getName());
            assertArrayEquals(new byte[]{(byte) i}, StoredEvents.download(records.get(i).getFirebaseImageUrl()));
        }
        assertEquals("Stored 2", records.get(2).getName());
        // Record 2 was not in the list, so it keeps its name and never gets a picture URL.
        assertNull(records.get(2).getFirebaseImageUrl());
    }

    private static PartyEvent event(String name, int page, File picture) {
        PartyEvent pe = new PartyEvent();
        pe.setName(name);
        pe.setUrl("http://127.0.0.1/eventos/" + page);
        pe.setOriginalImageUrl(picture.toURI().toString());
        return pe;
    }
}
