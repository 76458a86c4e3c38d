/*
 * Field annotation giving a field's CSV column name, its output ordering priority, and alternate
 * header names accepted when reading.
 */
package com.dalrevo.android.model.io.csv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CsvField {
	
	int priority() default 0;
	
	String value();
	
	String [] alternate() default {};

}
