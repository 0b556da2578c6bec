package app.classnames;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.ClassReference;

public final class ClassNameCache {
    public static final Map<ClassReference, String> nameCache = new ConcurrentHashMap<>();

    // Returns the JVM class name of the type, computing it once and caching it.
    public static final String cachedName(ClassReference type) {
        Map<ClassReference, String> map = nameCache;
        String name = map.get(type);
        // Check-then-put is not atomic, so concurrent misses may each compute and store the name.
        if (name == null) {
            name = type.getJClass().getName();
            map.put(type, name);
        }
        return name;
    }
}
