package br.com.syriren.partylist.Firebase;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.syriren.partylist.Model.PartyEvent;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import static android.content.ContentValues.TAG;

/**
 * Task para fazer upload de todas as imagens para o firebase storage
 */

public class FirebaseStoregeUploadTask extends AsyncTask<List<PartyEvent>,Void,Void>{

    private Context context;

    /**
     * Set before each upload and cleared by its callbacks, which run on another thread.
     */
    private volatile boolean aguardarUpload;

    public FirebaseStoregeUploadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(final List<PartyEvent>... lists) {

        // The upload callbacks change entries of this same list, and the database pass below reads
        // it again.
        final List<PartyEvent> partyEvents = lists[0];

        for(int i = 0;i<partyEvents.size();i++){
            if(partyEvents.get(i) != null) {
                final int finalI = i;
                final PartyEvent pe = partyEvents.get(i);
                final String eventName = pe.getName();


                //Faz download da foto original do site e publica ela no servidor
                try {
                    Log.d(TAG, "Download of " + eventName);
                    URL url = new URL(pe.getOriginalImageUrl());
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // download the file
                    final InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    // Same naming as in FirebaseEventInclude: slashes become dashes, so equal
                    // names target the same object.
                    StorageReference storageRef = storage.getReference().child(pe.getName().replace("/", "-") + ".jpeg");

//Create file metadata including the content type
                    StorageMetadata metadata = new StorageMetadata.Builder()
                            .setContentType("image/jpeg")
                            .build();
//Upload the image stream
                    aguardarUpload = true;
                    UploadTask uploadTask = storageRef.putStream(input, metadata);
                    uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Log.d(TAG, "Upload of " + eventName + " sucess");
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            //Publica no firebase..
                            Uri downloadUrl = taskSnapshot.getMetadata().getDownloadUrl();
                            // Runs asynchronously; the loop waits for it, so the database pass
                            // reads the entry with its Storage URL.
                            partyEvents.get(finalI).setFirebaseImageUrl(downloadUrl.toString());
                            aguardarUpload = false;
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            aguardarUpload = false;
                        }
                    });

                    // Pauses 2 s after starting each upload, then waits until its callbacks have
                    // run, before the next event and the update pass.
                    Thread.sleep(2000);
                    while (aguardarUpload) {
                        Thread.sleep(100);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "Atualizando URL dos eventos no firebase");
        //Atualiza o banco...

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("PARTY_EVENTS");
        // The second pass covers the same events and matches database records by their url field.
        for(int i=0;i<partyEvents.size();i++) {
            // equalTo is an exact match. The case-insensitive comparison below only filters the
            // records this query returns.
            Query query = ref.orderByChild("url").equalTo(partyEvents.get(i).getUrl());
            final int finalI = i;
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        PartyEvent pe = postSnapshot.getValue(PartyEvent.class);
                        assert pe != null;
                        if (pe.getUrl().compareToIgnoreCase(partyEvents.get(finalI).getUrl()) == 0) {
                            // Overwrites the whole record with the local event, including whatever
                            // firebaseImageUrl it holds now. If its upload failed, that is the value
                            // the entry already had.
                            ref.child(postSnapshot.getKey()).setValue(partyEvents.get(finalI));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            //adiciona 100ms de pausa pra não ser tão rapido..
            try {
                // Spaces out the queries instead of firing them all at once.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // May return before the single-value listeners have fired.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
