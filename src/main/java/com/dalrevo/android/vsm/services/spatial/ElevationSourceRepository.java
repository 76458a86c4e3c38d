/*
 * Keeps the list of elevation sources as a JSON array in sources.json inside the storage
 * directory, using Gson. Reading never throws: a missing, empty or unreadable file gives an empty
 * list. Each store call replaces the whole file with the given list.
 */
package com.dalrevo.android.vsm.services.spatial;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevo.android.vsm.services.spatial.model.ElevationSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ElevationSourceRepository {

    private final File sourceStorageFile;

    public ElevationSourceRepository(File storageDirectory) {
        this.sourceStorageFile = new File(storageDirectory, "sources.json");
    }

    public List<ElevationSource> getSources() {
        if (!sourceStorageFile.exists()) {
            return new ArrayList<>();
        } else {
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(sourceStorageFile), StandardCharsets.UTF_8)) {
                final Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds ElevationSource
                // objects and not plain maps.
                final Type type = new TypeToken<ArrayList<ElevationSource>>() {}.getType();

                final List<ElevationSource> sources = gson.fromJson(reader, type);
                // Gson can return null, for example for an empty file; the caller always gets a
                // list.
                return sources != null ? sources : new ArrayList<>();
            } catch (Exception ex) {
                Timber.e(ex, "Cannot read elevation tile metadata");
                return new ArrayList<>();
            }
        }
    }

    public void store(List<ElevationSource> sources) throws IOException {
        File parentFile = sourceStorageFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            // Creates the directory if clearStorage could not, so the file can still be written.
            parentFile.mkdirs();
        }
        // The old file is removed first, so the file holds only the list passed in; write errors
        // reach the caller as IOException.
        if (sourceStorageFile.exists()) {
            sourceStorageFile.delete();
        }
        sourceStorageFile.createNewFile();
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(sourceStorageFile), StandardCharsets.UTF_8)) {
            new Gson().toJson(sources, writer);
        }
    }
}
