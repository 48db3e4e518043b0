package com.oblavan.furetutils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Strings {
	public static String join(List<String> list, String separator) {
		return String.join(separator, list);
	}

	/**
	 * The value of name= in a tag's attributes, quoted with " or ' or bare up to a space; null when
	 * absent.
	 */
	public static String extractParamFromString(String text, String name) {
		Pattern pattern = Pattern.compile("(?:^|\\s)" + Pattern.quote(name) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
		Matcher matcher = pattern.matcher(text);
		if (!matcher.find())
			return null;
		for (int i = 1; i <= 3; i++) {
			if (matcher.group(i) != null)
				return matcher.group(i);
		}
		return null;
	}
}
