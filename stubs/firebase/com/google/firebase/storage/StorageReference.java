// Stand-in for Firebase Storage's StorageReference: a file in the local bucket folder. An upload
// reads the whole stream into the file at once, on the calling thread.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        try {
            file.getParentFile().mkdirs();
            Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            file.delete();
            return new UploadTask(null, e);
        }
        // The download URL reads the stored bytes back.
        return new UploadTask(new UploadTask.TaskSnapshot(new StorageMetadata(metadata, Uri.fromFile(file))), null);
    }
}
