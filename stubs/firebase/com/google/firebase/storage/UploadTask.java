// Stand-in for Firebase Storage's UploadTask: the upload has ended when it is made, so each
// listener runs at once, on the calling thread, when its outcome applies.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class UploadTask {

    private final TaskSnapshot snapshot;
    private final Exception failure;

    UploadTask(TaskSnapshot snapshot, Exception failure) {
        this.snapshot = snapshot;
        this.failure = failure;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        if (snapshot != null) {
            listener.onProgress(snapshot);
        }
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (snapshot != null) {
            listener.onSuccess(snapshot);
        }
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    public static class TaskSnapshot {

        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
