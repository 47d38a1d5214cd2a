package br.com.syriren.partylist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import br.com.syriren.partylist.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.LocalSite;

/**
 * The app's start on Robolectric, the host here: serves the stand-in site, builds MainActivity,
 * keeps the main looper running until MinhaEntradaRequest has delivered, and prints the rows of
 * the list. Only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        try (LocalSite site = new LocalSite()) {
            ListView lista = launch();
            for (int i = 0; i < lista.getCount(); i++) {
                System.out.println(lista.getItemAtPosition(i).toString().replace("\n", " | "));
            }
        }
    }

    /** Builds MainActivity and runs the main looper until its list has been filled, for 2 minutes at most. */
    public static ListView launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lista = activity.findViewById(android.R.id.list);
        long deadline = System.currentTimeMillis() + 120_000;
        while (lista.getAdapter() == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("MinhaEntradaRequest delivered nothing in 2 minutes");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return lista;
    }
}
