/*
 * Stand-in for Realm Java's @PrimaryKey, written for this project: marks the field copyToRealm keeps unique and
 * copyToRealmOrUpdate matches on.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
