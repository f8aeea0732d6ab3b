package de.eq3.lib.util.dynamics;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.reflect.ConstructorUtils;

/**
 * Creates objects of a class given at run time.
 */
public class GenericFactory {

    /** Creates an instance through the no-arg constructor of the type. */
    public static <T> T createInstance(final Class<T> type) {
        return type.cast(createInstance(new Serializable[] {type}));
    }

    /**
     * Creates an instance of the class in the first element through the constructor that matches the
     * other elements.
     */
    public static Object createInstance(final Serializable[] typeAndArgs) {
        final Class<?> type = (Class<?>) typeAndArgs[0];
        try {
            return ConstructorUtils.invokeConstructor(type, Arrays.copyOfRange(typeAndArgs, 1, typeAndArgs.length, Object[].class));
        } catch (final ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }
}
