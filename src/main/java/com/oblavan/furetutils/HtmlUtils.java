package com.oblavan.furetutils;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {
	/**
	 * Replaces named and numeric character entities by their characters; tags are left as they
	 * are.
	 */
	public static String replaceHtmlEntities(String html) {
		Matcher matcher = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);").matcher(html);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String character = Html.fromHtml(matcher.group(), Html.FROM_HTML_MODE_LEGACY).toString();
			matcher.appendReplacement(result, Matcher.quoteReplacement(character));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
