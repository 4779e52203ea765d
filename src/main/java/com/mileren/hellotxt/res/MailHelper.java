package com.mileren.hellotxt.res;

import java.util.regex.Pattern;

/**
 * E-mail address checks.
 */
public class MailHelper {

	private static final Pattern MAIL_PATTERN =
			Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * True when the text has the form of an e-mail address (name@domain.tld).
	 */
	public static boolean mailCheck(String mail) {
		return mail != null && MAIL_PATTERN.matcher(mail).matches();
	}
}
