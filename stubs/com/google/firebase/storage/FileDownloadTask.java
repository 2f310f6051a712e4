// Stand-in for Firebase Storage (not served here): only holds the result type of
// StorageReference.getFile.
package com.google.firebase.storage;

public class FileDownloadTask {

    private FileDownloadTask() {
    }

    /** The result of a finished file download. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
