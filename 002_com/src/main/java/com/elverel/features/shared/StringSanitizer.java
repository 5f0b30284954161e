/*
 * Deletes every character outside letters, digits, plus, parentheses, hyphen, underscore, space
 * and period, then cuts the result to maxLength.
 */
package com.elverel.features.shared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringSanitizer {
	
	//determine if input string contains invalid symbols
	static Pattern pt=Pattern.compile("[^a-zA-Z0-9\\+\\(\\)\\-_\\ \\.]");
	
	public static String sanitizeString(String in, int maxLength) {
		String out=in;
		
		Matcher match=pt.matcher(out);
		while (match.find()) {
			String s=match.group();
			// The backslash makes symbols such as $ or * match literally.
			out=out.replaceAll("\\"+s, "");
		}
		if (out.length() > maxLength) {
			out=out.substring(0, maxLength);
			return out;
		} else {			
			return out;
		}
	}
}
