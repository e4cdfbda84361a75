/*
 * Qualifier that separates the cache-backed OkHttpClient binding from the plain one; it is
 * retained at runtime.
 */
package com.quavano.ui.dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface HasCache {
    boolean value() default true;
}
