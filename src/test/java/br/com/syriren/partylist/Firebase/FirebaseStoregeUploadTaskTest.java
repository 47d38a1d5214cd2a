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

/** Job 6: the first fifth of a list gets new pictures, and their records are overwritten. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseStoregeUploadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void overwritesTheRecordsOfTheFirstFifthMatchedByUrl() throws Exception {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("PARTY_EVENTS");
        ref.setValue(null);
        List<PartyEvent> events = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            File picture = folder.newFile("picture" + i + ".png");
            Files.write(picture.toPath(), new byte[]{(byte) i});
            ref.push().setValue(event("Stored " + i, i, picture));
            events.add(event("Event " + i, i, picture));
        }

        new FirebaseStoregeUploadTask(RuntimeEnvironment.getApplication()).execute(events).get();

        List<PartyEvent> records = StoredEvents.partyEvents();
        assertEquals(10, records.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("Event " + i, records.get(i).getName());
            assertArrayEquals(new byte[]{(byte) i}, StoredEvents.download(records.get(i).getFirebaseImageUrl()));
        }
        for (int i = 2; i < 10; i++) {
            assertEquals("Stored " + i, records.get(i).getName());
            assertNull(records.get(i).getFirebaseImageUrl());
        }
    }

    private static PartyEvent event(String name, int page, File picture) {
        PartyEvent pe = new PartyEvent();
        pe.setName(name);
        pe.setUrl("http://127.0.0.1/eventos/" + page);
        pe.setOriginalImageUrl(picture.toURI().toString());
        return pe;
    }
}
