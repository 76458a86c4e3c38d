package com.dalrevo.android.model.io.csv;

/**
 * This interface is used for data that can be separated to several lines. In
 * this case it is reasonable to send the headers once and then all data values
 * line by line.
 */
public interface CsvLine {

	
	/**
	 * Header of CSV line representation.
	 */
	String getHeaderLine();
	
	/**
	 * Values of CSV line representation.
	 */
	String getValueLine();
}
