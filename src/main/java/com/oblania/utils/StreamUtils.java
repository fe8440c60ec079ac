/*
 * Reads a whole stream as text in the platform default charset and returns it as one string.
 */
package com.oblania.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class StreamUtils {

	public static String parserStream(InputStream is) throws IOException {

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringWriter sw = new StringWriter();
		String str = "";
		// readLine drops line breaks and they are not written back, so "a\nb" becomes "ab"; an
		// empty stream gives an empty string.
		while ((str = br.readLine()) != null) {
			sw.write(str);
		}
		// Closing the reader also closes the stream passed in; if reading throws, this close is
		// skipped.
		br.close();
		return sw.toString();

	}

}
