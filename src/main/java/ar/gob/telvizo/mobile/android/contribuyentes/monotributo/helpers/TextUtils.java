package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import java.text.Normalizer;

public class TextUtils {

    /**
     * Returns a fully camel cased String, keeping the original white spaces between the words.
     */
	public static String toCamelCase(String str) {
		// Null and blank input both give "", not null.
		if (str == null) {
			return "";
		} else if (str.trim().isEmpty()) {
			return "";
		}
		
		try {
			// Splitting on single spaces keeps runs of spaces as empty words; the loop turns each
			// into one space, e.g. "JUAN  PEREZ" gives "Juan  Perez". Leading spaces give empty
			// first words, trimmed below.
			String[] words = str.split(" ");

			StringBuilder friendlyBuilder = new StringBuilder();
			// First word:
			if (words[0].length() > 0) {
				friendlyBuilder.append(Character.toUpperCase(words[0].charAt(0)));
				if (words[0].length() > 1) {
					friendlyBuilder.append(words[0].subSequence(1, words[0].length()).toString().toLowerCase());
				}
			}
			for (int i = 1; i < words.length; i++) {
				friendlyBuilder.append(" ");
				if (words[i].length() > 0) {
					friendlyBuilder.append(Character.toUpperCase(words[i].charAt(0)));
					if (words[i].length() > 1) {
						friendlyBuilder.append(words[i].subSequence(1, words[i].length()).toString().toLowerCase());
					}
				}
			}
			
			return friendlyBuilder.toString().trim();
		} catch (Exception e) {
			MonotributoFirebaseService.log("toCamelCase: " + str);
			MonotributoFirebaseService.logException(e);

			// On failure the input is returned trimmed but with its case unchanged.
			return str.trim();
		}
	}

	/**
	 * Formats the String as a CUIT number
	 * @param cuit-like string
	 * @return formatted cuit
	 */
	public static String formatCUIT(String cuit) {
		String result = cuit;

		// Only an 11-character string is split as 2-8-1, e.g. "20123456789" gives "20-12345678-9";
		// other lengths pass through unchanged. A null cuit throws.
		if (cuit.length() == 11) {
			result = cuit.substring(0, 2) + "-" + cuit.substring(2, 10) + "-" + cuit.substring(10);
		}

		return result;
	}

	/**
	 * Checks wheter the CUIT algorithm is fulfilled
	 * @param cuit string to verify
	 * @return true if valid CUIT, false otherwise
	 */
	public static boolean verifyCUIT(String cuit) {
		if (cuit == null) return false;

		// Dashes are removed first, so formatted and plain CUITs both verify.
		cuit = cuit.replace("-", "");

		if (cuit.length() != 11) return false;

		// Weights for the first 10 digits; the 11th is the check digit. Non-digit characters are
		// not rejected and just add odd values to the sum.
		int codes[] = new int[]{5, 4, 3, 2, 7, 6, 5, 4, 3, 2};

		int sum = 0;
		for (int i = 0; i < 10; i++) {
			int digit = cuit.charAt(i) - '0';
			sum += (digit) * codes[i];
		}

		int rest = sum % 11;

		int verifier;

		// Rest 0 gives 0, rest 1 gives 9, otherwise 11 minus rest; e.g. sum 100 gives rest 1 and
		// verifier 9.
		if (rest == 0) {
			verifier = 0;
		} else if (rest == 1) {
			verifier = 9;
		} else {
			verifier = 11 - rest;
		}

		return (verifier == (cuit.charAt(10) - '0'));
	}

	/**
	 * Capitalizes the first letter of a String
	 * @param str to process
	 * @return processed String
	 */
	public static String toProperCase(String str) {
		if ( android.text.TextUtils.isEmpty(str)) return str;

		// Everything after the first character is lowercased, so "bUENOS aires" becomes "Buenos
		// aires".
		String properStr = str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();

		return properStr;
	}

	/**
	 * Converts to lower case and removes accents from a String
	 * @param str to process
	 */
	public static String toQueryString(String str) {
		if ( str == null) return "";

		// Accents are stripped before the filter, so "Córdoba" becomes "cordoba" and is not cut to
		// "crdoba"; digits and punctuation are dropped.
		return flattenToAscii(str.toLowerCase()).replaceAll("[^a-zA-Z ]", "").trim();
	}

	/**
	 * Removes accents from a String
	 * @param string to process
	 */
	public static String flattenToAscii(String string) {
		// The buffer has the length of the input, but NFD can make the normalized string longer;
		// this only works while the kept ASCII chars fit.
		char[] out = new char[string.length()];
		String normalized = Normalizer.normalize(string, Normalizer.Form.NFD);
		int j = 0;
		for (int i = 0, n = normalized.length(); i < n; ++i) {
			char c = normalized.charAt(i);
			// After NFD, accents are separate marks above 0x7F and are dropped here, as are all
			// other non-ASCII characters.
			if (c <= '\u007F') out[j++] = c;
		}
		return new String(out, 0, j);
	}
}
