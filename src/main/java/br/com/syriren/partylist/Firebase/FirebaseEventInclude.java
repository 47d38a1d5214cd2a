/*
 * Downloads the original image of one event from its source URL and streams it into Firebase
 * Storage as a JPEG named after the event. doInBackground only starts the upload and returns null
 * right away, so the rest happens later in the task's callbacks. On success the callback closes
 * the stream, stores the Storage download URL on the event and pushes the whole event as a new
 * child of the PARTY_EVENTS database node. On failure the stream is closed and nothing is written
 * to the database.
 */
package br.com.syriren.partylist.Firebase;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.syriren.partylist.Model.PartyEvent;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import static android.content.ContentValues.TAG;

public class FirebaseEventInclude extends AsyncTask<PartyEvent, Void,Void> {

    @Override
    protected Void doInBackground(PartyEvent... partyEvents) {

        // Only the first argument is used, so the array must hold at least one event.
        final PartyEvent pe = partyEvents[0];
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
            // The object name is the event name with each slash turned into a dash, plus .jpeg;
            // for example "Rock/Pop" becomes "Rock-Pop.jpeg", so events with the same name share
            // one object path.
            StorageReference storageRef = storage.getReference().child(pe.getName().replace("/", "-") + ".jpeg");

//Create file metadata including the content type
            StorageMetadata metadata = new StorageMetadata.Builder()
                    .setContentType("image/jpeg")
                    .build();
//Upload the image stream
            UploadTask uploadTask = storageRef.putStream(input, metadata);
            // The stream stays open while the upload reads from it, so each callback closes it
            // once the task ends.
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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
                    // The event is saved with its Storage URL before it is written; push() makes a
                    // new generated key, so each run adds a separate record.
                    pe.setFirebaseImageUrl(downloadUrl.toString());
                    //Pega a tabela de eventos..
                    DatabaseReference refPartyEvent = FirebaseDatabase.getInstance().getReference("PARTY_EVENTS");

                    //Insere o novo evento na tabela..
                    refPartyEvent.push().setValue(pe);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });




        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
