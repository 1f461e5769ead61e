// Stand-in for Realm's RealmQuery, for the tests and the example only: all objects of one class.
package io.realm;

import java.util.List;

public class RealmQuery<E> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    /**
     * Returns every object; this stub has none of Realm's filter methods.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }
}
