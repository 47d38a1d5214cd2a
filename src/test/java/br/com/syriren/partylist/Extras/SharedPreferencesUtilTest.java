/*
 * Checks the favourites that SharedPreferencesUtil stores on the device, using Robolectric's
 * application context. It covers adding the same event twice, removing by name in a different
 * case, and loading the list.
 */
package br.com.syriren.partylist.Extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.syriren.partylist.Model.PartyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Favourites kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreAddedAndRemovedByNameInAnyCase() {
        SharedPreferencesUtil.addFavorite(context, event("Baile do Frevo", "Arena Recife"));
        SharedPreferencesUtil.addFavorite(context, event("Noite de Forro", "Casa Nova do Forro"));
        // After this call the stored list is Baile, Noite, Baile. The asserts below show that
        // removal drops only the first match, which leaves Noite, Baile.
        SharedPreferencesUtil.addFavorite(context, event("Baile do Frevo", "Arena Recife"));

        // No venue is set, so the match comes from the name alone.
        SharedPreferencesUtil.removeFavorite(context, event("BAILE DO FREVO", null));

        List<PartyEvent> favorites = SharedPreferencesUtil.loadFavorites(context);
        assertEquals(2, favorites.size());
        assertEquals("Noite de Forro", favorites.get(0).getName());
        assertEquals("Casa Nova do Forro", favorites.get(0).getLocal());
        assertEquals("Baile do Frevo", favorites.get(1).getName());
    }

    @Test
    public void nothingStoredLoadsAsAnEmptyList() {
        // Robolectric gives each test a fresh application, so nothing is stored yet.
        assertTrue(SharedPreferencesUtil.loadFavorites(context).isEmpty());
    }

    private static PartyEvent event(String name, String local) {
        PartyEvent pe = new PartyEvent();
        pe.setName(name);
        if (local != null) {
            pe.setLocal(local);
        }
        return pe;
    }
}
