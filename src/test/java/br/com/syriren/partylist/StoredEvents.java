package br.com.syriren.partylist;

import br.com.syriren.partylist.Model.PartyEvent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Test helper: reads back what the Firebase stand-in holds. */
public class StoredEvents {

    /** The records under PARTY_EVENTS, in the order they were pushed. */
    public static List<PartyEvent> partyEvents() {
        List<PartyEvent> events = new ArrayList<>();
        for (DataSnapshot child : read(FirebaseDatabase.getInstance().getReference("PARTY_EVENTS")).getChildren()) {
            events.add(child.getValue(PartyEvent.class));
        }
        return events;
    }

    /** The node at the reference, as a single read hands it on. */
    public static DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] snapshot = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return snapshot[0];
    }

    public static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
