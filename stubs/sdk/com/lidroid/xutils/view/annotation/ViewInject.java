// Replacement for xUtils 2 (com.lidroid.xutils): marks a field that ViewUtils.inject fills with the view of the
// given id (findViewById on the activity or on the view passed to inject).
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /** The view id, e.g. R.id.listview. */
    int value();
}
