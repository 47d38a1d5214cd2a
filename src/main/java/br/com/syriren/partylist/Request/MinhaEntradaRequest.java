/*
 * Scrapes up to ten agenda pages of a ticket site on a background thread and turns each listing
 * into a PartyEvent. It then drops events already stored under PARTY_EVENTS in Firebase, those
 * filtered by name or venue, those flagged by isOld, and any beyond the first 33. Each remaining
 * event gets its full name and venue from its own page, coordinates from a Places text search or a
 * Geocoder fallback, and its image uploaded to Firebase Storage before the event is pushed to the
 * database. Asynchronous Firebase and Volley callbacks report back through volatile flags and an
 * atomic counter, which the background thread polls in sleep loops. This keeps the steps in order
 * and holds in-progress uploads to two. The final list goes to the MainActivity through
 * updateLista, if the activity still exists.
 */
package br.com.syriren.partylist.Request;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.syriren.partylist.Activity.MainActivity;
import br.com.syriren.partylist.Extras.MyVolleySingleton;
import br.com.syriren.partylist.Model.PartyEvent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * AsyncTask que será responsável por acessar Jsoup sem travar o Thread Principal
 */
public class MinhaEntradaRequest extends AsyncTask<Void, PartyEvent, List<PartyEvent> > {
    /**
     * Held weakly so a running task does not keep a closed activity alive; onPostExecute reads it
     * once at the end.
     */
    private final WeakReference<MainActivity> activity;
    private final String TAG = "MinhaEntradaRequest";
    /**
     * Used both by the Geocoder and by the Volley queue singleton.
     */
    private Context mContext;
    /**
     * Modes of getCoordenadasPlaces: 1 queries the Places text search with venue plus city/state,
     * 2 asks the Geocoder for the city/state only.
     */
    private final int MODO_COMPLETO  = 1;
    private final int MODO_CIDADE_ESTADO = 2;

    /**
     * Cleared by the Firebase read callbacks and polled by doInBackground; volatile so the polling
     * thread sees the change.
     */
    private volatile boolean aguardar = true;
    /**
     * aguardarMapsApi holds the wait for the Places request; erroMapsApi records whether that
     * request failed or its JSON had no usable result, and decides the fallback.
     */
    private volatile boolean aguardarMapsApi = true;
    private volatile boolean erroMapsApi = false;
    /**
     * Number of image uploads started and not yet finished; incremented in firebaseInclude,
     * decremented by its listeners, never taken below zero.
     */
    private final AtomicInteger firebaseIncludes = new AtomicInteger(0);

    public MinhaEntradaRequest(MainActivity activity, Context mContext){
        this.activity = new WeakReference<>(activity);
        this.mContext = mContext;
    }

    //Nesse metodo é realizado o parser do Jsoup sem travar o Thread Principal.
    @Override
    protected List<PartyEvent> doInBackground(Void... params) {
        // Effectively final, so the Firebase listener below can filter it in place.
        List<PartyEvent> partyEvents = new ArrayList<>();

        // The site's address is a setting; by default the real site.
        final String site = System.getProperty("partylist.site", "https://minhaentrada.com.br");
        final String agendaUrl = site + "/eventos/agenda/";
        PartyEvent myEvent;

        Log.i(TAG, "Request em minhaentrada.com.br");

        //inicio do parser
        try {
            // Pages 0 to 9 are fetched in turn; an IOException or interrupt on any page ends the
            // scraping but keeps the events already parsed from earlier pages.
            for (int j = 0; j < 10; j++) {
                Document homepage = Jsoup.connect(agendaUrl + j + "?search=&amp;uf_evento=").get();
                // These selectors give parallel lists with one entry per event in page order,
                // except the local list, which has two paragraphs per event.
                Elements parseData = homepage.select("div.shadow p.p1");
                Elements parseNome = homepage.select("div.band-event");
                Elements parseLocal = homepage.select("div.local-event p");
                Elements parseImagem = homepage.select("div.img-event img");
                Elements parseHref = homepage.select("div.box-event a");

                // Index into parseLocal: event i uses entry 2i for the venue and 2i+1 for
                // city/state, so for i = 3 they are 6 and 7.
                int c = 0;

                for (int i = 0; i < parseData.size(); i++) {
                    myEvent = new PartyEvent();
                    myEvent.setName(parseNome.get(i).text());

                    myEvent.setDate(parseData.get(i).text());
                    myEvent.setLocal(parseLocal.get(c).text());
                    myEvent.setCity_state(parseLocal.get(c + 1).text());
                    myEvent.setOriginalImageUrl(site + parseImagem.get(i).attr("src"));
                    myEvent.setUrl(site + parseHref.get(i).attr("href"));

                    partyEvents.add(myEvent);
                    c = c + 2;
                }

                // Short pause between page requests.
                Thread.sleep(100); //espera 100 ms
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "Erro durante JSoup: " + e.getMessage());
        }

        //Compara com Firebase

        //Firebase reference
        final DatabaseReference refPartyEvent = FirebaseDatabase.getInstance().getReference("PARTY_EVENTS");

        // The snapshot is read once; its callback does the filtering and then releases the wait
        // loop below.
        refPartyEvent.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<PartyEvent> firebasePartEvents = new ArrayList<>();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    PartyEvent pe = postSnapshot.getValue(PartyEvent.class);
                    firebasePartEvents.add(pe);
                }

                Log.i(TAG, "Eliminando eventos repetidos...");
                Log.i(TAG, "Eventos no firebase: " + firebasePartEvents.size() + " eventos.");
                Log.i(TAG, "Eventos no minha_entrada: " + partyEvents.size() + " eventos.");

                //Lista com eventos não repetidos
                boolean removeu = false;

                // contains compares with PartyEvent.equals against the stored events. Once i
                // reaches 33, each entry landing at that index is removed and the index held
                // there, so at most 33 events remain; with 40 survivors, entries 33 to 39 are all
                // dropped.
                for (int i = 0; i < partyEvents.size(); i++){
                    if (firebasePartEvents.contains(partyEvents.get(i))
                            || partyEvents.get(i).getName().toUpperCase().contains("PASSAPORTE")
                            || partyEvents.get(i).getLocal().toUpperCase().contains("LOCAIS VARIADOS")
                            || partyEvents.get(i).getName().toUpperCase().contains("PAGA 3 LEVA 4")
                            || partyEvents.get(i).getName().toUpperCase().contains("4 AMIGOS")
                            || partyEvents.get(i).isOld()  || i >= 33){

                        //Se no Firebase já há esse evento, é filtrado ou acabou, então remove.
                        partyEvents.remove(i);
                        removeu = true;
                    } else {
                        Log.d(TAG, "Novo evento: " + partyEvents.get(i).getName());
                    }

                    //Ajusta o índice quando algum evento for removido.
                    if (removeu){
                        // Removal shifts the next event into index i, so stepping back keeps it
                        // from being skipped.
                        i--;
                        removeu = false;
                    }
                }

                // Cleared only after filtering, so the code below resumes with the reduced list.
                aguardar = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the wait also ends, and the scraped events go on unfiltered.
                aguardar = false;
            }
        });

        // Blocks the background thread, polling every 100 ms, until one of the callbacks above
        // runs.
        while (aguardar) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //Complementa nome e local de eventos no Jsoup
        for (int i = 0; i < partyEvents.size(); i++){

            // Events are processed one at a time, each followed by an image upload.
            if (partyEvents.get(i) != null){

                PartyEvent pe = partyEvents.get(i);

                //Programação Thread
                try {
                    // Fixed pause before each event page and Places request.
                    Thread.sleep(1500); //espera 1 segundo e meio
                } catch (InterruptedException e) {
                    Log.e(TAG, "Erro Thread.sleep: " + e.getMessage());
                }

                //BAIXAR E INSERIR IMAGENS NO FIREBASE -----------------
                //Verifica se firebase pode incluir eventos (só 2 por vez)
                while (firebaseIncludes.get() >= 2) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Rows 0 and 2 of the event page's info table hold the full name and the full
                    // venue.
                    Document eventPage = Jsoup.connect(pe.getUrl()).get();

                    Elements eventMainElement = eventPage.select("div.aba table tbody tr");

                    pe.setName_complete(eventMainElement.get(0).text());
                    pe.setLocal_complete(eventMainElement.get(2).text());

                    eventPage.getElementById("nav-info");

                    // The description is always stored empty.
                    pe.setDescription("");

                } catch (IOException e) {
                    Log.e(TAG, "Erro ao acessar a página do evento: " + e.getMessage());
                }

                // A successful Places search also writes the coordinates into pe, which is the
                // same object as partyEvents.get(i).
                LatLng cord = getCoordenadasPlaces(pe, MODO_COMPLETO);

                // Null comes only from the Geocoder fallback finding nothing or failing; the event
                // then keeps whatever coordinates it already had.
                if (cord != null) {
                    partyEvents.get(i).setLatitude(cord.latitude);
                    partyEvents.get(i).setLongitude(cord.longitude);
                }

                // Returns once the upload has started; the wait on firebaseIncludes before the
                // next event is what caps concurrent uploads.
                firebaseInclude(partyEvents.get(i));
            }
        }

        //Salva última atualização do firebase
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("LastUpdate").child("MinhaEntrada");
        // Stores only the current hour of day as text, for example "14" at 14:35.
        myRef.setValue(String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));

        return partyEvents;
    }

    //Coordenadas via Geocoder
    private LatLng getCoordenadas(String local) {

        LatLng ponto = null;
        // Asks for at most one match; returns null when none is found or the lookup throws.
        Geocoder coder = new Geocoder(mContext);
        List<Address> address;

        try {
            address = coder.getFromLocationName(local, 1);
            if (address.size() > 0) {
                double latitude = address.get(0).getLatitude();
                double longitude = address.get(0).getLongitude();
                ponto = new LatLng(latitude, longitude);
            } else {
                Log.e(TAG, "Erro, 0 enderecos");
            }
        } catch (IOException ex) {
            Log.e(TAG, "Erro de conexão: " + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Erro de argumentos: " + ex.getMessage());
        }

        return ponto;
    }

    /**
     * Blocks until coordinates for pe are known; returns null only when the Geocoder fallback
     * finds nothing.
     */
    private LatLng getCoordenadasPlaces(final PartyEvent pe, int modo){
        LatLng retorno = null;
        String url = System.getProperty("partylist.maps", "https://maps.googleapis.com") + "/maps/api/place/textsearch/json?query=QUERY_AQUI&key=YOUR_API_KEY";

        switch (modo){
            // Spaces and slashes become '+': venue "Arena X" in "Curitiba/PR" gives the query
            // "Arena+X+Curitiba+PR". With no break, this case falls through into default, which
            // sends the request.
            case MODO_COMPLETO: {
                url = url.replace("QUERY_AQUI",
                        pe.getLocal().replace(" ", "+")
                                + "+"
                                + pe.getCity_state().replace("/", "+").replace(" ", "+"));
            }
            //Continua na busca pela Maps API
            default: {

                Log.d(TAG, "Maps API textSearch buscando: " + url);

                // Both flags are reset for each request, since the same fields serve every call,
                // including the recursive one.
                aguardarMapsApi = true;
                erroMapsApi = false;

                JsonObjectRequest jsObjRequest =
                        new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d(TAG, "Response " + pe.getName() + ": " + response.toString());

                                try {

                                    // Takes the first result's geometry location; an empty results
                                    // array throws JSONException and counts as an error.
                                    double lat = response.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                                    double lng = response.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                                    Log.d(TAG, "Latitude: " + lat);
                                    Log.d(TAG, "Longitude: " + lng);

                                    pe.setLatitude(lat);
                                    pe.setLongitude(lng);

                                    aguardarMapsApi = false;
                                } catch (JSONException e) {
                                    Log.e(TAG, "Erro ao ler JSon: " + e.getMessage());
                                    aguardarMapsApi = false;
                                    erroMapsApi = true;
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                if (error != null){
                                    Log.e(TAG, error.toString());
                                }

                                aguardarMapsApi = false;
                                erroMapsApi = true;
                            }
                        });

                MyVolleySingleton.getInstance(mContext).addToRequestQueue(jsObjRequest);

                // Waits, polling every 100 ms, for either listener to clear the flag.
                while (aguardarMapsApi) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //Verifica se houve erro
                if (erroMapsApi && modo == MODO_COMPLETO){
                    // A failed full search retries once in city/state mode; that mode sends no
                    // request, so the recursion stops there.
                    retorno = getCoordenadasPlaces(pe, MODO_CIDADE_ESTADO);
                } else {

                    // After a successful search these are the values the callback just set on pe.
                    retorno = new LatLng(pe.getLatitude(), pe.getLongitude());
                }
            }

            break;

            case MODO_CIDADE_ESTADO: {
                Log.d(TAG, "Buscando pela cidade " + pe.getCity_state().replace("/", " ") + " no GeoData");
                // The slash becomes a space, so "Curitiba/PR" is looked up as "Curitiba PR".
                retorno = getCoordenadas(pe.getCity_state().replace("/", " "));
            }
            break;
        }

        return  retorno;
    }

    private void firebaseInclude(final PartyEvent pe){
        final String eventName = pe.getName();

        //Inserir Imagens no Firebase
        try {
            Log.d(TAG, "Download of " + eventName);

            // Downloads from the scraped image URL; an IOException here skips both the upload and
            // the database write for this event.
            URL url = new URL(pe.getOriginalImageUrl());
            URLConnection conection = url.openConnection();
            conection.connect();

            // download the file
            final InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

            // The object sits at the storage root, named after the event with '/' turned into '-':
            // "Show A/B" becomes "Show A-B.jpeg".
            FirebaseStorage storage = FirebaseStorage.getInstance();

            // Create a storage reference from our app
            StorageReference storageRef = storage.getReference().child(pe.getName().replace("/", "-") + ".jpeg");

            // Create file metadata including the content type
            StorageMetadata metadata = new StorageMetadata.Builder()
                    .setContentType("image/jpeg")
                    .build();

            // Counts uploads in progress, once one starts: a failed download takes no slot. The
            // upload listeners decrement it, so no more than two uploads start at once.
            firebaseIncludes.incrementAndGet(); //Conta os uploads em andamento
            // putStream reads the still-open download stream; each listener closes it when the
            // upload ends.
            UploadTask uploadTask = storageRef.putStream(input, metadata);

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.d(TAG, "Upload of " + eventName + " sucess");
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The event is pushed under a new key only after a successful upload, carrying
                    // the storage download URL; a failed upload leaves it out of the database.
                    Uri downloadUrl = taskSnapshot.getMetadata().getDownloadUrl();
                    pe.setFirebaseImageUrl(downloadUrl.toString());

                    //Firebase reference
                    DatabaseReference refPartyEvent = FirebaseDatabase.getInstance().getReference("PARTY_EVENTS");
                    refPartyEvent.push().setValue(pe);

                    //Decrementa para poder incluir mais
                    if (firebaseIncludes.get() > 0){
                        firebaseIncludes.decrementAndGet();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.d(TAG, "Upload of " + eventName + " failure: " + exception.getMessage());
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The guard keeps the counter from going below zero.
                    if (firebaseIncludes.get() > 0){
                        firebaseIncludes.decrementAndGet();
                    }
                }
            });

        } catch (IOException e) {
            Log.e(TAG, "Firebase include error: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(List<PartyEvent> events) {
        super.onPostExecute(events);
        // If the activity has already been collected, the result list is dropped.
        MainActivity mainActivity = activity.get();
        if (mainActivity != null) {
            mainActivity.updateLista(events);
        }
    }
}
