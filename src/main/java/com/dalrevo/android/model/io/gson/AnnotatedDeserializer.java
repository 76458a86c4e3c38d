/*
 * Deserializes JSON into the requested type, then rejects the result when any field marked
 * JsonRequired is null. Parsing goes through a plain Gson instance, and the check reads each field
 * reflectively after making it accessible.
 */
package com.dalrevo.android.model.io.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnnotatedDeserializer<T> implements JsonDeserializer<T> {

	@Override
	public T deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
		Gson gson = new Gson();
		// A fresh default Gson has no adapter registered for this type, so parsing here does not
		// re-enter this deserializer.
		T pojo = gson.fromJson(je, type);
		// verify the required fields
		Field[] fields = pojo.getClass().getDeclaredFields();
		// Only fields declared on the runtime class itself are checked; inherited fields are not.
		for (Field f : fields) {
			if ((f.getAnnotation(JsonRequired.class) != null)) {
				try {
					f.setAccessible(true);
					if (f.get(pojo) == null) {
						throw new JsonParseException("Missing field in JSON: " + f.getName());
					}
				} catch (IllegalArgumentException ex) {
					// Access failures are logged, and checking continues with the next field.
					Logger.getLogger(AnnotatedDeserializer.class.getName()).log(Level.SEVERE, null, ex);
				} catch (IllegalAccessException ex) {
					Logger.getLogger(AnnotatedDeserializer.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		return pojo;
	}
}
