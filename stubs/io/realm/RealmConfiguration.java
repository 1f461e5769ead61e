// Stand-in for Realm's RealmConfiguration, for the tests and the example only: names the realm file,
// default.realm in the files folder of the context given to Realm.init.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;

    RealmConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {
        public RealmConfiguration build() {
            // Without Realm.init this throws NullPointerException, whereas Realm throws
            // IllegalStateException.
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), "default.realm"));
        }
    }
}
