// Stand-in for Realm's DynamicRealm, for the tests and the example only. The realm file is kept in a
// plain format of this stand-in's own: a JSON object from class name to an array of objects.
// With no file the realm is empty. Counts the open instances of each file until they are closed.
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm implements Closeable {
    static final Map<File, Integer> openInstances = new HashMap<>();
    private final File file;
    private final JSONObject classes;

    private DynamicRealm(File file, JSONObject classes) {
        this.file = file;
        this.classes = classes;
        synchronized (openInstances) {
            openInstances.merge(file, 1, Integer::sum);
        }
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        try {
            return new DynamicRealm(configuration.file, configuration.file.exists()
                ? new JSONObject(new String(Files.readAllBytes(configuration.file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't open " + configuration.file, e);
        }
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        JSONArray stored = classes.optJSONArray(className);
        List<DynamicRealmObject> objects = new ArrayList<>();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            // Each stored object becomes an empty DynamicRealmObject here, so only the count
            // survives; Realm's own objects carry their field values.
            objects.add(new DynamicRealmObject());
        }
        return new RealmQuery<>(objects);
    }

    @Override
    public void close() {
        synchronized (openInstances) {
            openInstances.merge(file, -1, Integer::sum);
        }
    }
}
