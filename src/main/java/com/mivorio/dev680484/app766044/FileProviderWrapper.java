package com.mivorio.dev680484.app766044;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content URIs for the app's own files, from the FileProvider that the manifest declares.
 */
public final class FileProviderWrapper {
    private FileProviderWrapper() {
    }

    /**
     * The authority must match the provider the manifest declares, and the file must lie under its
     * configured paths, or FileProvider throws IllegalArgumentException.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
