// Stand-in for Firebase Realtime Database (not served here): subclass it anonymously, e.g.
// new GenericTypeIndicator<List<Meditation>>() {}, to say which generic type to read.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericTypeIndicator<T> {

    /** The type argument given where a subclass extends GenericTypeIndicator. */
    Type getType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != GenericTypeIndicator.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new IllegalStateException("GenericTypeIndicator needs a type argument");
        }
        return ((ParameterizedType) superType).getActualTypeArguments()[0];
    }
}
