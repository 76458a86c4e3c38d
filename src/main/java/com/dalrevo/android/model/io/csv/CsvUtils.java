/*
 * Converts between CSV text and lists of objects by reflection over their public non-static
 * fields. Reading splits the text into rows and maps lowercased header names to column indexes. It
 * then builds each object through its public no-argument constructor and fills every field whose
 * column holds a non-empty value; the column is found by field name, or by CsvField value and
 * alternates. Writing either joins CsvLine header and value lines directly, or collects each
 * object's field values into maps keyed by header, orders headers by CsvField priority, and writes
 * one header row plus one row per object. Only String, Integer, Long and Double fields are
 * converted.
 */
package com.dalrevo.android.model.io.csv;

import com.dalrevo.android.model.exception.IllegalDataException;
import com.dalrevo.android.model.utils.BidiMap;
import com.dalrevo.android.model.utils.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class CsvUtils {

	private CsvUtils() {
	}

	private static final String SEPARATOR = ",";

	/**
	 * Matches a comma only when an even number of double quotes follows it up to the end of the
	 * line, so commas inside a quoted header do not split it.
	 */
	private static final String SEPARATOR_REG_EXP = SEPARATOR
			+ "(?=([^\"]*\"[^\"]*\")*[^\"]*$)";

	final static String ROW_SEPARATOR = StringUtils.NL;

	/**
	 * Trims the row and drops carriage returns so rows from CRLF text compare cleanly; null stays
	 * null.
	 */
	private static String sanitize(final String str) {
		if (str == null) {
			return null;
		}
		return str.trim().replace("\r", "");
	}

	/**
	 * Remove invisible symbols from header
	 */
	private static String sanitizeHeader(final String str) {
		if (str == null) {
			return null;
		}
		// Besides trimming, strips the listed invisible marker sequences that can precede the
		// first header, so the first column name still matches a field.
		return str.trim().replace("\r", "").replace("\0\ufeff", "")
				.replace("\ufffe\0", "").replace("\ufeff", "")
				.replace("\ufffe", "").replace("\uefbb\u00bf", "");
	}

	/**
	 * Converts string in CSV format to a list of objects with specified class.
	 * To be deserialized properly, objects should meet the following
	 * conditions: 1. Their fields should be public, 2. Headers in CSV file
	 * should have the same names as corresponding object fields, 3. Class
	 * should have default constructor.
	 * 
	 * @param cls
	 *            - Deserialize class
	 * @param body
	 *            - CSV string
	 * @return list of object's with class cls matching CSV string
	 * @throws IllegalDataException
	 */
	public static <T> List<T> fromCsvString(Class<T> cls, String body)
			throws IllegalDataException {
		// Null or empty input yields null, not an empty list.
		if (body == null || body.isEmpty()) {
			return null;
		}
		final String[] lines = body.split(ROW_SEPARATOR);
		// Text with no line after the header is rejected; "a,b\n" splits into one line because
		// trailing empty strings are dropped.
		if (lines.length < 2) {
			throw new IllegalDataException("Must contain header row");
		}

		BidiMap<String, Integer> hm = new BidiMap<String, Integer>();
		try {
			final String[] titles = sanitizeHeader(lines[0]).split(
					SEPARATOR_REG_EXP);
			for (int i = 0; i < titles.length; i++) {
				// Headers are trimmed and lowercased so field lookups ignore case; an
				// IllegalArgumentException raised while filling the map is reported as duplicated
				// headers.
				hm.add(titles[i].trim().toLowerCase(), i);
			}
		} catch (IllegalArgumentException e) {
			throw new IllegalDataException("Duplicated headers");
		}
		final int size = hm.size();
		List<T> resultList = new ArrayList<>();

		for (int lineIndex = 1; lineIndex < lines.length; lineIndex++) {
			String rawLine = sanitize(lines[lineIndex]);
			if (rawLine.isEmpty()) {
				continue;
			}
			// Data rows split on every comma without the quote-aware pattern, and limit -1 keeps
			// trailing empty cells: "1,," gives three cells.
			final String[] arr = rawLine.split(SEPARATOR, -1);
			// Rows whose cell count differs from the header count are skipped silently, e.g.
			// header "a,b" with row "1,2,3".
			if (arr.length == size) {
				Map<String, String> data = new HashMap<String, String>();
				for (int j = 0; j < size; j++) {
					data.put(hm.getByValue(j), arr[j]);
				}
				T line;
				try {
					line = cls.getConstructor().newInstance();
				} catch (NoSuchMethodException | IllegalAccessException
						| InstantiationException | InvocationTargetException e) {
					throw new IllegalDataException(
							String.format(
									"%s should have public default constructor",
									cls.getName()));
				}
				// getFields returns public fields, inherited ones included.
				Field[] declaredFields = line.getClass().getFields();

				// An object is kept only if at least one field received a non-empty value, so rows
				// whose matched cells are all empty are dropped.
				boolean goodEntry = false;
				for (Field field : declaredFields) {
					if (!Modifier.isStatic(field.getModifiers())) {
						String val = findValueForField(data, field);
						if (val != null && !val.isEmpty()) {
							try {
								setObjectValue(val, field, line);
								goodEntry = true;
							} catch (IllegalAccessException e) {
								throw new IllegalDataException(
										"Fields should be public");
							}
						}
					}
				}
				if (goodEntry) {
					resultList.add(line);
				}
			}
		}

		return resultList;
	}

	/**
	 * Looks up the lowercased CsvField value, or the field name when there is no annotation;
	 * alternates are tried in order only when that key is absent, not when its cell is empty. E.g.
	 * value "Name" with alternate "title" reads column "title" when no "name" header exists.
	 */
	private static String findValueForField(Map<String, String> data,
			Field field) {
		String fieldName = field.getName();
		CsvField annotation = findCsvFieldAnnotation(field.getAnnotations());
		String annoValue = annotation == null ? null : annotation.value();
		String field2find = annoValue != null ? annoValue : fieldName;
		String value = data.get(field2find.toLowerCase());
		if (value == null && annotation != null && annotation.alternate().length > 0) {
			for (String name2find : annotation.alternate()) {
				value = data.get(name2find.toLowerCase());
				if (value != null) {
					return value.trim();
				}
			}
		}
		return value != null ? value.trim() : null;
	}

	/**
	 * Converts list of objects to CSV string. Object's fields should be public.
	 * The names of headers in resultant string constructed based on the object
	 * field's name or a value of annotation @CsvField if it's specified in
	 * object's definition.
	 * 
	 * @param list
	 *            - a list of objects to be converted to CSV
	 * @return CSV string
	 * @throws IllegalDataException
	 */
	public static String toCsvString(List<?> list) throws IllegalDataException {
		if (list == null || list.isEmpty()) {
			return "";
		}
		if (list.get(0) instanceof CsvLine) {
			return toCsvStringFromCsvLines(list);
		}

		// Insertion-ordered so headers of equal priority keep first-seen order; a header seen
		// again keeps its position but takes the latest priority.
		Map<String, Integer> priorities = new LinkedHashMap<>();
		List<Map<String, String>> preparedFields = new ArrayList<>(list.size());
		Object temp;
		for (Object object : list) {

			Map<String, String> fields = new HashMap<>();
			Field[] declaredFields = object.getClass().getFields();

			for (Field field : declaredFields) {
				if (!Modifier.isStatic(field.getModifiers())) {
					String cvsHeader = field.getName();
					CsvField annotation = findCsvFieldAnnotation(field
							.getAnnotations());
					String cvsName = annotation == null ? null : annotation
							.value();
					Integer priority = annotation == null ? 0 : annotation
							.priority();
					cvsHeader = cvsName != null ? cvsName : cvsHeader;
					priorities.put(cvsHeader, priority);
					try {
						temp = field.get(object);
					} catch (IllegalAccessException e) {
						throw new IllegalDataException(
								"Fields should be public");
					}
					// Each object's map holds only its own headers; headers missing for an object
					// are written as empty cells below.
					fields.put(cvsHeader, getObjectValue(temp));
				}
			}
			preparedFields.add(fields);
		}

		StringBuilder builder = new StringBuilder();
		Set<String> headers = sortHeaders(priorities);
		for (Iterator<String> i = headers.iterator(); i.hasNext();) {
			String str = i.next();
			builder.append(str);
			if (i.hasNext()) {
				builder.append(SEPARATOR);
			}
		}
		// The header row is always followed by a row separator, while data rows get one only
		// between them, none after the last.
		builder.append(ROW_SEPARATOR);

		for (Iterator<Map<String, String>> it = preparedFields.iterator(); it
				.hasNext();) {
			Map<String, String> map = it.next();
			for (Iterator<String> i = headers.iterator(); i.hasNext();) {
				String str = i.next();
				String obj = map.get(str);
				obj = obj != null ? obj : "";
				builder.append(obj);
				if (i.hasNext()) {
					builder.append(SEPARATOR);
				}
			}
			if (it.hasNext()) {
				builder.append(ROW_SEPARATOR);
			}
		}
		return builder.toString();
	}

	/**
	 * The header comes from the first element only, and every element is cast to CsvLine; the
	 * caller has already ensured the list is non-empty.
	 */
	private static String toCsvStringFromCsvLines(List<?> list) {
		StringBuilder builder = new StringBuilder();
		Iterator<?> it = list.iterator();
		CsvLine csvLine;
		csvLine = ((CsvLine) it.next());
		builder.append(csvLine.getHeaderLine());
		builder.append(ROW_SEPARATOR);
		builder.append(csvLine.getValueLine());
		while (it.hasNext()) {
			builder.append(ROW_SEPARATOR);
			builder.append(((CsvLine) it.next()).getValueLine());
		}
		return builder.toString();
	}

	/**
	 * Sorts by descending priority; Collections.sort is stable, so ties keep map order. E.g. a=0,
	 * b=5, c=0 gives b, a, c.
	 */
	private static Set<String> sortHeaders(Map<String, Integer> unsortHeaders) {
		List<Entry<String, Integer>> list = new LinkedList<Entry<String, Integer>>(
				unsortHeaders.entrySet());
		Collections.sort(list,
				new Comparator<Map.Entry<String, Integer>>() {
					public int compare(Map.Entry<String, Integer> o1,
							Map.Entry<String, Integer> o2) {
						return ((Comparable<Integer>) o2.getValue())
								.compareTo(o1.getValue());
					}
				});

		Set<String> sortedHeaders = new LinkedHashSet<String>();
		for (Entry<String, Integer> entry : list) {
			sortedHeaders.add(entry.getKey());
		}
		return sortedHeaders;
	}

	/**
	 * Returns the first CsvField among the annotations, or null when there is none.
	 */
	private static CsvField findCsvFieldAnnotation(Annotation[] annotations) {
		if (annotations == null || annotations.length == 0) {
			return null;
		}
		for (Annotation annotation : annotations) {
			if (annotation instanceof CsvField) {
				return (CsvField) annotation;
			}
		}
		return null;
	}

	private static String getObjectValue(Object object)
			throws IllegalDataException {
		if (object == null) {
			return "";
		}
		if (object instanceof String) {
			String string = (String) object;
			// Commas become semicolons so a value never splits into extra cells: "a,b" is written
			// as "a;b".
			return string.replaceAll(",", ";");
		} else if (object instanceof Integer) {
			return ((Integer) object).toString();
		} else if (object instanceof Long) {
			return ((Long) object).toString();
		} else if (object instanceof Double) {
			return "" + ((Double) object);
		} else {
			throw new IllegalDataException("Unsupported data type "
					+ object.getClass().getName());
		}
	}

	private static <T> void setObjectValue(String str, Field field, T line)
			throws IllegalAccessException, IllegalDataException {
		// The declared type is compared exactly, so a primitive int, long or double field matches
		// no branch and ends in the unsupported-type exception.
		Class<?> cls = field.getType();
		if (cls == String.class) {
			field.set(line, str);
		} else if (cls == Integer.class) {
			field.set(line, tryParseInt(str));
		} else if (cls == Long.class) {
			field.set(line, Long.valueOf(str.trim()));
		} else if (cls == Double.class) {
			field.set(line, tryParseDouble(str));
		} else {
			throw new IllegalDataException("Unsupported data type "
					+ cls.getName());
		}
	}

	/**
	 * Skips leading characters other than digits and signs, then captures an optional plus, an
	 * optional minus and the digits: "abc42kg" yields "42".
	 */
	private static final Pattern INTEGER_PATTERN = Pattern
			.compile("[^\\d+-]*(\\+?-?\\d*).*");

	/**
	 * Same as INTEGER_PATTERN plus an optional fraction and exponent; e.g. "x3.5m" gives 3.5, while a string
	 * with no digits leaves an empty group.
	 */
	private static final Pattern DOUBLE_PATTERN = Pattern
			.compile("[^\\d+-]*(\\+?-?\\d*(\\.\\d*)?([eE][+-]?\\d+)?).*");

	/**
	 * Returns null for null input or when the captured text does not parse: no digits leaves an
	 * empty group, and "99999999999" overflows int.
	 */
	private static Integer tryParseInt(String data) {
		if (data != null) {
			Matcher matcher = INTEGER_PATTERN.matcher(data);
			if (matcher.find()) {
				String intVal = matcher.group(1);
				try {
					return Integer.parseInt(intVal);
				} catch (Exception e) {
					// do nothing
				}
			}
		}
		return null;
	}

	/**
	 * Same fallback as tryParseInt: any parse failure yields null instead of an exception.
	 */
	private static Double tryParseDouble(String data) {
		if (data != null) {
			Matcher matcher = DOUBLE_PATTERN.matcher(data);
			if (matcher.find()) {
				String intVal = matcher.group(1);
				try {
					return Double.parseDouble(intVal);
				} catch (Exception e) {
					// do nothing
				}
			}
		}
		return null;
	}

}
