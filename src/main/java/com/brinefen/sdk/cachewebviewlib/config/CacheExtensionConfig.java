/*
 * Keeps a lowercase set of extensions; addExtension strips every dot, so ".JS" and "js" both store
 * "js", and isCacheExtension lowercases its argument before the lookup.
 */
package com.brinefen.sdk.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions (without the dot) that the interceptor answers and caches.
 */
public class CacheExtensionConfig {

    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig addExtension(String extension) {
        if (extension != null) {
            extensions.add(extension.replace(".", "").toLowerCase(Locale.US));
        }
        return this;
    }

    public boolean isCacheExtension(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase(Locale.US));
    }
}
