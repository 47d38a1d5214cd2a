// Stand-in for Firebase Storage, which can't be had here: the bucket is a local folder, made
// once per process.
package com.google.firebase.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final StorageReference root;

    private FirebaseStorage(StorageReference root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage(new StorageReference(Files.createTempDirectory("firebase-storage").toFile()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return root;
    }
}
