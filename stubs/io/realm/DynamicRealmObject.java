// Stand-in for Realm's DynamicRealmObject, for the tests and the example only: one stored object.
package io.realm;

/**
 * Has no fields or getters here, unlike Realm's, which reads field values by name.
 */
public class DynamicRealmObject {
}
