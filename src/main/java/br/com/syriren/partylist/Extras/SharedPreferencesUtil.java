package br.com.syriren.partylist.Extras;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syriren.partylist.Model.PartyEvent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classe para gerenciar as preferências compartilhadas
 */
public class SharedPreferencesUtil {
    //Chaves para pegar nos sharedPreferences..
    private static final String FAVORITE_EVENTS_LIST = "br.com.syriren.partylist.FAVORITE_EVENTS_LIST";
    /**
     * Both keys are fixed. Changing either one makes favorites stored earlier unreadable.
     */
    private static final String PREFS_NAME = "br.com.syriren.partylist.FAVORITE_EVENTS_PREFERENCES";

    /**
     * Método para guardar
     */
    public static void storeFavorites(Context context, List<PartyEvent> favorites) {
        // used for store app state data
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        //Converte lista para string
        Gson gson = new Gson();
        // The whole list is stored as one JSON array string under a single key.
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITE_EVENTS_LIST, jsonFavorites);

        // apply changes
        editor.apply();
    }

    /**
     * Metodo para carregar lista armazenada
     */
    public static List<PartyEvent> loadFavorites(Context context) {
        // used for retrieve app state data
        SharedPreferences settings;
        List<PartyEvent> favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // With no stored key an empty mutable list is returned, never null.
        if (settings.contains(FAVORITE_EVENTS_LIST)) {
            //Converte a String para List<PartyEvent>
            String jsonFavorites = settings.getString(FAVORITE_EVENTS_LIST,null);
            Gson gson = new Gson();
            PartyEvent[] favoriteItems = gson.fromJson(jsonFavorites,PartyEvent[].class);
            favorites = Arrays.asList(favoriteItems);
            // Arrays.asList is fixed-size, so the copy into an ArrayList lets callers add and
            // remove.
            favorites = new ArrayList<PartyEvent>(favorites);

        } else
            return new ArrayList<PartyEvent>();

        return favorites;
    }

    /**
     * Adiciona um objeto na lista compartilhada..
     */
    public static void addFavorite(Context context, PartyEvent pe){
        // The whole list is read, changed and written back. Nothing checks for duplicates, so the
        // same event can be added twice.
        List<PartyEvent> favorites = loadFavorites(context);
        if(favorites == null){
            favorites = new ArrayList<PartyEvent>();
        }
        favorites.add(pe);
        storeFavorites(context,favorites);
    }
    /**
     * Remove um objeto na lista compartilhada..
     */
    public static void removeFavorite(Context context, PartyEvent pe){
        List<PartyEvent> favorites = loadFavorites(context);
        if(favorites!=null){
            // Removal uses PartyEvent.equals, so the first entry whose name matches, ignoring
            // case, is removed.
            favorites.remove(pe);
            storeFavorites(context,favorites);
        }
    }

}
