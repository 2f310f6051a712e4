// Stand-in for Firebase Storage (not served here): names one object, a file under the storage
// folder. Tasks are completed before the call returns; the Task API delivers their listeners on
// the main thread, and Tasks.await works from any other thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    /** "a/b/c", no leading or trailing slash; "" is the root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : childPath.split("/")) {
            if (!s.isEmpty()) {
                if (sb.length() > 0) sb.append('/');
                sb.append(s);
            }
        }
        return new StorageReference(sb.toString());
    }

    /** The object's path with a leading slash, e.g. "/v2/images/a.png"; "/" for the root. */
    public String getPath() {
        return "/" + path;
    }

    /** A file: Uri of the object's file. Fails when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = objectFile();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file.getAbsoluteFile()));
        } else {
            source.setException(notFound());
        }
        return source.getTask();
    }

    /** Copies the object into destination, replacing it. Fails when there is no such object. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = objectFile();
        if (!file.isFile()) {
            source.setException(notFound());
            return source.getTask();
        }
        try {
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private File objectFile() {
        return new File(System.getProperty("nefes.storage", "stubs/sample/storage"), path);
    }

    private Exception notFound() {
        return new Exception("Object not found at location " + getPath());
    }
}
