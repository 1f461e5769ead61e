// Stand-in for Realm's Realm, for the tests and the example only: Realm's core is native Android code
// that doesn't load on the JVM. Keeps the context and the default configuration,
// and counts the open instances of a configuration's file.
package io.realm;

import android.content.Context;

public class Realm {
    static Context context;
    static RealmConfiguration defaultConfiguration;

    /**
     * Here init only stores the context, unlike Realm's, which also loads its native core.
     */
    public static synchronized void init(Context context) {
        Realm.context = context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (DynamicRealm.openInstances) {
            return DynamicRealm.openInstances.getOrDefault(configuration.file, 0);
        }
    }
}
