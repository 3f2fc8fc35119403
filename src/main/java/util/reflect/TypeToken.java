/*
 * Carries a full generic type at runtime. An anonymous subclass such as new
 * TypeToken<List<String>>() {} lets the no-arg constructor read the type argument from the generic
 * superclass, while of and ofType wrap a Type already known. Either way the type is canonicalized
 * with Gson's internal helpers, the raw class is derived from it, and the hash is computed once;
 * equality compares the canonical types structurally.
 */
package util.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeToken<T> {
    public final int hash;
    public final Class<? super T> rawType;
    public final Type runtimeType;

    public TypeToken() {
        this.runtimeType = resolveSuperclassArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hash = this.runtimeType.hashCode();
    }

    public TypeToken(Type type) {
        this.runtimeType = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hash = this.runtimeType.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> cls) {
        return new TypeToken<>(cls);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<>(type);
    }

    public static Type resolveSuperclassArgument(Class<?> cls) {
        Type superclass = cls.getGenericSuperclass();
        if (superclass instanceof Class) {
            // Instantiating TypeToken directly, without a parameterized subclass, leaves a plain
            // Class as the superclass and fails here.
            throw new RuntimeException("Missing type parameter.");
        }
        // Index 0 is the single type argument of TypeToken, that is, the T given in the subclass
        // declaration.
        return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.runtimeType;
    }

    public final boolean equals(Object otherObject) {
        // Tokens made by different routes compare equal when their types match; of(String.class)
        // equals new TypeToken<String>() {} because both canonicalize to String.
        return otherObject instanceof TypeToken && $Gson$Types.equals(this.runtimeType, ((TypeToken) otherObject).runtimeType);
    }

    public final int hashCode() {
        return this.hash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.runtimeType);
    }
}
