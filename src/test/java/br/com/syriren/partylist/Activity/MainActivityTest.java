/*
 * Runs MainActivity end to end through AppLauncher.launch, which returns once the list has an
 * adapter. The tests then check the rows on screen and what was written to the database and
 * storage, reading both back through StoredEvents. Before each test the PARTY_EVENTS and
 * LastUpdate nodes are emptied, one record named SUNSET SERTANEJO is pushed, and a LocalSite is
 * opened. It is closed after each test. The expected names, venues, pictures and coordinates are
 * those that LocalSite serves.
 */
package br.com.syriren.partylist.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.ListView;

import br.com.syriren.partylist.AppLauncher;
import br.com.syriren.partylist.Model.PartyEvent;
import br.com.syriren.partylist.StoredEvents;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standins.LocalSite;

/** MainActivity runs MinhaEntradaRequest against the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private LocalSite site;

    @Before
    public void seedOneStoredEventAndServeTheSite() throws Exception {
        // FirebaseDatabase.getInstance gives the same database to every test in the process, so
        // writes from earlier tests would otherwise still be there.
        FirebaseDatabase.getInstance().getReference("PARTY_EVENTS").setValue(null);
        FirebaseDatabase.getInstance().getReference("LastUpdate").setValue(null);
        PartyEvent stored = new PartyEvent();
        stored.setName("SUNSET SERTANEJO");
        // Pushed before the launch, so this record is read back first. The other tests skip index
        // 0, or read records.get(i + 1), for this reason.
        FirebaseDatabase.getInstance().getReference("PARTY_EVENTS").push().setValue(stored);
        site = new LocalSite();
    }

    @After
    public void stopSite() {
        site.close();
    }

    @Test
    public void startListsOneRowPerNewEvent() throws Exception {
        ListView lista = AppLauncher.launch();

        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++) {
            rows.add(lista.getItemAtPosition(i));
        }
        // Three rows are shown even though the site's event named like the stored record also
        // exists, because an event that is already stored is not listed. Dates go through
        // nextOccurrence because the year shown depends on today.
        assertEquals(Arrays.asList(
                "Baile do Frevo\n" + nextOccurrence(20, 1) + "\nArena Recife",
                "Noite de Forro\n" + nextOccurrence(14, 2) + "\nCasa Nova do Forro",
                "Rock na Serra\n" + nextOccurrence(28, 3) + "\nSitio da Serra"), rows);
    }

    @Test
    public void collectDropsStoredAndFilteredEventsAndReadsEachEventPage() throws Exception {
        AppLauncher.launch();

        List<PartyEvent> records = StoredEvents.partyEvents();
        // Four records: the one seeded above plus three new ones. Filtered events add nothing.
        assertEquals(4, records.size());
        assertEquals("SUNSET SERTANEJO", records.get(0).getName());
        assertEquals("Baile do Frevo - Edicao de Verao", records.get(1).getName_complete());
        assertEquals("Arena Recife - Av. Norte, 100 - Recife/PE", records.get(1).getLocal_complete());
        assertEquals("Noite de Forro com Trio Pe de Serra", records.get(2).getName_complete());
        assertEquals("Rock na Serra - 3 Bandas", records.get(3).getName_complete());
        assertEquals("Gravata", records.get(3).getCity());
    }

    @Test
    public void locateTakesTheVenueElseTheCityElseNothing() throws Exception {
        AppLauncher.launch();

        List<PartyEvent> records = StoredEvents.partyEvents();
        assertCoordinates(-8.0402, -34.9453, records.get(1));
        // The same pair appears in the fallback test below, so it is the city's position, used
        // here because the venue gave none.
        assertCoordinates(-8.0476, -34.8770, records.get(2));
        assertCoordinates(0, 0, records.get(3));
    }

    @Test
    public void locateFallsBackToTheCityWhenTheSearchFails() throws Exception {
        // Nothing listens on port 1, so the map search fails and the first event takes the city's
        // position from the test above. The property stays set for the rest of the JVM.
        System.setProperty("partylist.maps", "http://127.0.0.1:1");

        AppLauncher.launch();

        assertCoordinates(-8.0476, -34.8770, StoredEvents.partyEvents().get(1));
    }

    @Test
    public void publishPushesEachEventWithItsPictureAndTheHour() throws Exception {
        // The hour is read both before and after the launch, so a run that crosses an hour
        // boundary still passes.
        String hourBefore = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        AppLauncher.launch();
        String hourAfter = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        List<PartyEvent> records = StoredEvents.partyEvents();
        String[] pictures = {"baile-do-frevo", "noite-de-forro", "rock-na-serra"};
        for (int i = 0; i < pictures.length; i++) {
            PartyEvent pe = records.get(i + 1);
            // The stored file is named after the event, with .jpeg, while its bytes match the
            // site's .png file exactly.
            assertEquals(pe.getName() + ".jpeg", Uri.parse(pe.getFirebaseImageUrl()).getLastPathSegment());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/site/img", pictures[i] + ".png")),
                    StoredEvents.download(pe.getFirebaseImageUrl()));
        }
        String hour = StoredEvents.read(FirebaseDatabase.getInstance().getReference("LastUpdate").child("MinhaEntrada"))
                .getValue(String.class);
        assertTrue(hour, hour.equals(hourBefore) || hour.equals(hourAfter));
    }

    @Test
    public void publishGoesOnPastAPictureThatCannotBeDownloaded() throws Exception {
        // With no stored record, no event is dropped, so four rows are listed. Only three records
        // are pushed, because the fourth event's picture cannot be downloaded.
        FirebaseDatabase.getInstance().getReference("PARTY_EVENTS").setValue(null);

        ListView lista = AppLauncher.launch();

        assertEquals(4, lista.getCount());
        List<String> published = new ArrayList<>();
        for (PartyEvent pe : StoredEvents.partyEvents()) {
            published.add(pe.getName());
        }
        assertEquals(Arrays.asList("Baile do Frevo", "Noite de Forro", "Rock na Serra"), published);
    }

    /**
     * Example: day 20, month 1 asked for after 20 January gives 20/01 of next year. On that day
     * itself or before it, the result stays in this year. The output is formatted as dd/MM/yy.
     */
    private static String nextOccurrence(int day, int month) {
        LocalDate today = LocalDate.now();
        LocalDate date = MonthDay.of(month, day).atYear(today.getYear());
        return (date.isBefore(today) ? date.plusYears(1) : date).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
    }

    /**
     * The 1e-9 tolerance allows only rounding differences.
     */
    private static void assertCoordinates(double latitude, double longitude, PartyEvent pe) {
        assertEquals(latitude, pe.getLatitude(), 1e-9);
        assertEquals(longitude, pe.getLongitude(), 1e-9);
    }
}
