/*
 * Lets Glide load images from a StorageReference. buildLoadData pairs a cache key taken from the
 * reference's path with a Fetcher, which waits for the download URL and opens a stream on it.
 * NefesApplication registers Factory, and Factory builds a new loader each time Glide asks for
 * one. handles accepts every reference.
 */
package com.telrovan.nefes.util;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Lets Glide load an image straight from a storage reference, by its download URL.
 */
public final class StorageImageLoader implements ModelLoader<StorageReference, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        // Only the path forms the key, so two references to the same path share cached data
        // whatever their width, height or options.
        return new LoadData<>(new ObjectKey(reference.getPath()), new Fetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    public static final class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new StorageImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static final class Fetcher implements DataFetcher<InputStream> {
        public final StorageReference reference;
        public InputStream stream;

        public Fetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                // Glide calls this on its own worker thread, where waiting for the task is allowed.
                Uri uri = Tasks.await(reference.getDownloadUrl());
                // openStream opens a network connection to the URL. The stream is kept in a field
                // so that cleanup can close it after Glide has finished reading.
                stream = new URL(uri.toString()).openStream();
                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // A failure while closing is ignored, because the data has already been delivered or
            // reported as failed.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide that the data came over the network; Glide's disk cache strategy
            // takes this into account.
            return DataSource.REMOTE;
        }
    }
}
