package com.lx.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks of what the user types: e-mail, mobile number, resident identity card number.
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** 11 digits starting 13-19 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** Province codes: the first two digits of an identity card number */
	private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
			"45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81",
			"82", "91");

	/** Weights of the 17 digits for the check digit of an 18-digit number */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** Check digit by weighted sum mod 11 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3',
			'2' };

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	/**
	 * Validates a resident identity card number, 15 digits (old form, 19yy birth year) or 18
	 * (the last one the check digit, 0-9 or X).
	 *
	 * @return "" when the number is valid, otherwise the message to show (an impossible birth
	 *         date too, so the ParseException the caller is ready for is not thrown)
	 */
	public static String IDCardValidate(String idCard) throws ParseException {
		if (idCard.length() != 15 && idCard.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		String body;
		if (idCard.length() == 18) {
			body = idCard.substring(0, 17);
		} else {
			body = idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
		}
		if (!body.matches("\\d+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
		}

		// 出生日期
		String year = body.substring(6, 10);
		String month = body.substring(10, 12);
		String day = body.substring(12, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		Date birthday;
		try {
			birthday = format.parse(year + "-" + month + "-" + day);
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.YEAR, -150);
		if (birthday.after(new Date()) || birthday.before(earliest.getTime())) {
			return "身份证生日不在有效范围";
		}

		if (!AREA_CODES.contains(body.substring(0, 2))) {
			return "身份证地区编码错误";
		}

		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			char check = CHECK_CODES[sum % 11];
			if (Character.toUpperCase(idCard.charAt(17)) != check) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
