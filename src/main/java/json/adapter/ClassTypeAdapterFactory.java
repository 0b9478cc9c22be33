/*
 * Gson factory that serves one delegate adapter for a whole type hierarchy. create returns null
 * for requested types outside the base type, so Gson moves on to other factories. Any other
 * requested type gets a wrapper whose write goes straight to the delegate. On read, the wrapper
 * checks the decoded object against the requested raw class: null passes, and a mismatch raises
 * JsonSyntaxException.
 */
package json.adapter;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Hands out the wrapped adapter for every type that is assignable to the base type,
 * and rejects values read by it that are not instances of the requested type.
 */
public final class ClassTypeAdapterFactory implements TypeAdapterFactory {
    public final Class rawType;
    public final TypeAdapter delegate;

    public ClassTypeAdapterFactory(Class baseType, TypeAdapter delegate) {
        this.rawType = baseType;
        this.delegate = delegate;
    }

    @Override
    public <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> type) {
        Class<? super T2> rawType = type.getRawType();
        if (!this.rawType.isAssignableFrom(rawType)) {
            return null;
        }

        return (TypeAdapter<T2>) new TypeAdapter<Object>() {
            @Override
            public Object read(JsonReader reader) throws IOException {
                Object object = delegate.read(reader);
                // rawType here is the local requested class, which shadows the field. A request
                // for a subclass therefore rejects a delegate result of a sibling subclass, e.g.
                // asking for Dog when the delegate returns a Cat.
                if (object != null && !rawType.isInstance(object)) {
                    throw new JsonSyntaxException(
                            "Expected a " + rawType.getName() + " but was " + object.getClass().getName()
                    );
                }
                return object;
            }

            @Override
            public void write(JsonWriter writer, Object value) throws IOException {
                delegate.write(writer, value);
            }
        };
    }

    @Override
    public String toString() {
        // Uses the field, so it reports the base type the factory was built with, not any
        // requested subtype.
        return "Factory[typeHierarchy=" + rawType.getName() + ",adapter=" + delegate + "]";
    }
}
