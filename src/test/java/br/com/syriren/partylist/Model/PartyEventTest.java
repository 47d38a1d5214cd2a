/*
 * Checks PartyEvent's own rules. These include the parsing of its text fields, how a day and month
 * become a full date and when that date counts as old, that equality depends on the name alone,
 * ignoring case, and that a Parcel round trip loses nothing. Dates are checked against today, so
 * the expected values are computed rather than fixed.
 */
package br.com.syriren.partylist.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/** The rules of an event. */
@RunWith(RobolectricTestRunner.class)
public class PartyEventTest {

    /**
     * setDate takes a day and month, while getStringDate returns them with a two-digit year.
     */
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd/MM");
    private static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yy");

    @Test
    public void setDateLandsOnTheNextOccurrence() {
        LocalDate today = LocalDate.now();
        // 29/02 would move to 01/03 of the next year, so a day before it is taken instead.
        LocalDate past = today.minusDays(MonthDay.from(today.minusDays(1)).equals(MonthDay.of(2, 29)) ? 2 : 1);

        // Example: today 15/06 makes past 14/06, which must come back as 14/06 of next year. Today
        // itself and tomorrow stay in this year.
        assertEquals(past.plusYears(1).format(DAY_MONTH_YEAR), dateOf(past));
        assertEquals(today.format(DAY_MONTH_YEAR), dateOf(today));
        assertEquals(today.plusDays(1).format(DAY_MONTH_YEAR), dateOf(today.plusDays(1)));
    }

    @Test
    public void onlyADayBeforeTodayIsOld() {
        LocalDate today = LocalDate.now();

        // Old means an earlier day. Midnight today and the present moment are not old, and null is
        // not old either.
        assertTrue(PartyEvent.checkIsOld(toDate(today.minusDays(1))));
        assertFalse(PartyEvent.checkIsOld(toDate(today)));
        assertFalse(PartyEvent.checkIsOld(new Date()));
        assertFalse(PartyEvent.checkIsOld(null));
    }

    @Test
    public void setLocalDropsTheTailOfAnEllipsis() {
        PartyEvent pe = new PartyEvent();

        // The ellipsis takes the word before it, and the space before that, with it: "Sitio da
        // Serra Km..." becomes "Sitio da Serra". Text without an ellipsis is kept as is.
        pe.setLocal("Sitio da Serra Km...");
        assertEquals("Sitio da Serra", pe.getLocal());
        pe.setLocal("Arena Recife");
        assertEquals("Arena Recife", pe.getLocal());
    }

    @Test
    public void setCityStateSplitsAtTheSlash() {
        PartyEvent pe = new PartyEvent();

        // "Recife/PE" is split at the slash into city "Recife" and state "PE".
        pe.setCity_state("Recife/PE");

        assertEquals("Recife", pe.getCity());
        assertEquals("PE", pe.getState());
    }

    @Test
    public void equalityIsTheNameInAnyCase() {
        assertEquals(event("Baile do Frevo"), event("BAILE DO FREVO"));
        assertNotEquals(event("Baile do Frevo"), event("Noite de Forro"));
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        PartyEvent pe = event("Baile do Frevo");
        pe.setName_complete("Baile do Frevo - Edicao de Verao");
        pe.setLocal("Arena Recife");
        pe.setLocal_complete("Arena Recife - Av. Norte, 100");
        pe.setCity_state("Recife/PE");
        pe.setDescription("Frevo a noite toda");
        pe.setOriginalImageUrl("http://127.0.0.1/img/baile.png");
        pe.setFirebaseImageUrl("file:///bucket/baile.jpeg");
        pe.setUrl("http://127.0.0.1/eventos/baile");
        pe.setDate("20/01");
        pe.setOld(true);
        pe.setLatitude(-8.0402);
        pe.setLongitude(-34.9453);

        Parcel parcel = Parcel.obtain();
        pe.writeToParcel(parcel, 0);
        // Reading must start again from the beginning of what writeToParcel wrote.
        parcel.setDataPosition(0);
        PartyEvent copy = PartyEvent.CREATOR.createFromParcel(parcel);

        // The copy is compared through toString, and the description is also checked directly.
        assertEquals(pe.toString(), copy.toString());
        assertEquals(pe.getDescription(), copy.getDescription());
    }

    private static String dateOf(LocalDate day) {
        PartyEvent pe = new PartyEvent();
        pe.setDate(day.format(DAY_MONTH));
        return PartyEvent.getStringDate(pe);
    }

    private static Date toDate(LocalDate day) {
        // Midnight of that day in the system time zone.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static PartyEvent event(String name) {
        PartyEvent pe = new PartyEvent();
        pe.setName(name);
        return pe;
    }
}
