package br.com.syriren.partylist;

import br.com.syriren.partylist.Model.PartyEvent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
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
        FirebaseDatabase.getInstance().getReference("PARTY_EVENTS").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    events.add(child.getValue(PartyEvent.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return events;
    }

    public static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
