/*
 * Builds Gson instances: one with the required-field deserializer registered for the given type,
 * and one that handles only Expose-annotated fields.
 */
package com.dalrevo.android.model.io.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtils {

	public static <T> Gson getGson(final Type typeParametersType) {
		return new GsonBuilder().registerTypeAdapter(typeParametersType, new AnnotatedDeserializer<T>()).create();
	}

	public static Gson getGsonWithExcludeWithoutExpose() {
		return new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().excludeFieldsWithoutExposeAnnotation().create();

	}
}
