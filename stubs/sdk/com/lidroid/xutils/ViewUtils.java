// Replacement for xUtils 2 (com.lidroid.xutils): ViewUtils.inject sets every @ViewInject(R.id.x) field of the
// handler (its class and its own superclasses) to the view found by findViewById, by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    /** Injects the fields of an activity from its content view. */
    public static void inject(Activity activity) {
        injectFields(activity, null, activity);
    }

    /** Injects the fields of a page or fragment from its inflated view. */
    public static void inject(Object handler, View view) {
        injectFields(handler, view, null);
    }

    private static void injectFields(Object handler, View root, Activity activity) {
        Class<?> type = handler.getClass();
        while (type != null && type != Object.class) {
            String name = type.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(inject.value()) : root.findViewById(inject.value());
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("cannot inject " + type.getName() + "." + field.getName(), e);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException("view for " + type.getName() + "." + field.getName()
                            + " is a " + view.getClass().getName(), e);
                }
            }
            type = type.getSuperclass();
        }
    }
}
