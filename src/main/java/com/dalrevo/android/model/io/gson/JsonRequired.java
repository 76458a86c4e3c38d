/*
 * Marks a field that AnnotatedDeserializer rejects when it is still null after parsing.
 */
package com.dalrevo.android.model.io.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonRequired {
}
