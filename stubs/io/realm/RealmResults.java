// Stand-in for Realm's RealmResults, for the tests and the example only: the objects a query found.
package io.realm;

import java.util.List;

/**
 * Only size exists here, whereas Realm's results are a full List.
 */
public class RealmResults<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    public int size() {
        return objects.size();
    }
}
