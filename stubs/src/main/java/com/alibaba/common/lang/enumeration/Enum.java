/* Stand-in for the maker's com.alibaba.common.lang.enumeration.Enum: type-safe constants declared as
 * "public static final X A = (X) create(..)" in a subclass; each constant is registered per class, its name is the
 * one given or else the name of the public static field that holds it (written from this repository's callers). */
package com.alibaba.common.lang.enumeration;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Enum implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Map<Class, List<Enum>> REGISTRY = new ConcurrentHashMap<Class, List<Enum>>();

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private String name;
    private Object value;

    protected Enum() {
    }

    protected static Enum create() {
        return createEnum(null, null);
    }

    protected static Enum create(String name) {
        return createEnum(name, null);
    }

    /** Creates an instance of the calling subclass; a null value gets the next number of its class (from 0). */
    static Enum createEnum(String name, Object value) {
        Class enumClass = WALKER.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
            .filter(c -> c != Enum.class && c != IntegerEnum.class).findFirst().get());
        if (!Enum.class.isAssignableFrom(enumClass)) {
            throw new IllegalStateException("create() must be called from a subclass of Enum: " + enumClass);
        }
        Enum e;
        try {
            Constructor ctor = enumClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            e = (Enum) ctor.newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot create enum " + enumClass.getName(), ex);
        }
        List<Enum> list = getEnumList(enumClass);
        synchronized (list) {
            if (value == null) {
                value = Integer.valueOf(list.isEmpty() ? 0
                    : ((Number) list.get(list.size() - 1).value).intValue() + 1);
            }
            e.name = name;
            e.value = value;
            list.add(e);
        }
        return e;
    }

    /** Registered instances of the class, in creation order. */
    static List<Enum> getEnumList(Class enumClass) {
        List<Enum> list = REGISTRY.get(enumClass);
        if (list == null) {
            REGISTRY.putIfAbsent(enumClass, new ArrayList<Enum>());
            list = REGISTRY.get(enumClass);
        }
        return list;
    }

    public String getName() {
        if (name == null) {
            // no name given: the name of the public static field holding this instance
            Field[] fields = getClass().getFields();
            for (int i = 0; i < fields.length; i++) {
                if (Modifier.isStatic(fields[i].getModifiers())) {
                    try {
                        if (fields[i].get(null) == this) {
                            name = fields[i].getName();
                            break;
                        }
                    } catch (IllegalAccessException ex) {
                        // skip
                    }
                }
            }
        }
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return getName();
    }

    /** keeps == working after deserialisation. */
    protected Object readResolve() throws ObjectStreamException {
        List<Enum> list = getEnumList(getClass());
        synchronized (list) {
            for (Iterator<Enum> i = list.iterator(); i.hasNext();) {
                Enum e = i.next();
                if (e.value.equals(value)) {
                    return e;
                }
            }
        }
        return this;
    }
}
