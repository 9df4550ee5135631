/*
 * Scope annotation that ContextModule maps to its ContextScope instance; runtime retention lets
 * Guice read it on types and methods.
 */
package com.brightcove.android.dependency;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ScopeAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ContextScoped {}
