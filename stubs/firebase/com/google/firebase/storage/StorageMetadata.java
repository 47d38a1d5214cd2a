// Stand-in for Firebase Storage's StorageMetadata: the content type given to an upload and,
// once stored, the file's download URL.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageMetadata {

    private final String contentType;
    private final Uri downloadUrl;

    StorageMetadata(StorageMetadata given, Uri downloadUrl) {
        this.contentType = given.contentType;
        this.downloadUrl = downloadUrl;
    }

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
        this.downloadUrl = null;
    }

    public Uri getDownloadUrl() {
        return downloadUrl;
    }

    public static class Builder {

        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType);
        }
    }
}
