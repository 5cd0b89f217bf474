package com.obvevo.singleparentdatingsite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Pattern;

public class Helper {
	
	/* Get Phone user email address */
	public static String getUserEmail(Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			// Returns the first account whose name looks like an email address, or null if none
			// does.
			if (emailPattern.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}
	
	/* Calculate age from unix timestamp value */
	public static String BirthDateToAge(String birth_date_string) {

		Calendar date_birth = Calendar.getInstance();
		Calendar date_now = Calendar.getInstance();
		// Input is seconds since the epoch. A non-numeric string throws NumberFormatException.
		long unix_time = Long.valueOf(birth_date_string);
		date_birth.setTimeInMillis(unix_time * 1000);
		// E.g. born 15 Aug 1990 and today 10 Mar 2024: 34, then 33 because August is still ahead.
		int age = date_now.get(Calendar.YEAR) - date_birth.get(Calendar.YEAR);
		// if the birthday is still ahead this year, subtract 1 from age
		if (date_now.get(Calendar.MONTH) < date_birth.get(Calendar.MONTH)) {
			age--;
		} else if (date_now.get(Calendar.MONTH) == date_birth
				.get(Calendar.MONTH)
				&& date_now.get(Calendar.DAY_OF_MONTH) < date_birth
						.get(Calendar.DAY_OF_MONTH)) {
			// if the birthday is still ahead this month subtract 1 from age
			age--;
		}
		return String.valueOf(age);
	}

	public static String AgeToMaxBirthDate(String age_string) {

		Calendar date_birth = Calendar.getInstance();
		date_birth.add(Calendar.DATE, 1);
		// one day ahead, then back by the age in years
		date_birth.roll(Calendar.YEAR, -Integer.valueOf(age_string));

		return String.valueOf(date_birth.getTimeInMillis() / 1000);
	}

	public static String AgeToMinBirthDate(String age_string) {

		Calendar date_birth = Calendar.getInstance();
		date_birth.add(Calendar.DATE, -1);
		// E.g. today 10 Mar 2024 and age 30 gives 9 Mar 1993 in seconds.
		date_birth.roll(Calendar.YEAR, -(Integer.valueOf(age_string) + 1));

		return String.valueOf(date_birth.getTimeInMillis() / 1000);
	}

	/* Check if user has used the photo selector (on register) */
	public static boolean isProfilePhotoChosen(Context c) {
		
		boolean status = false;
		String pic_file = c.getApplicationInfo().dataDir + "/profile.jpg";
		try {
			// Opening and closing the file checks that it exists and is readable. Any IOException
			// counts as not chosen.
			new FileInputStream(pic_file).close();
			status = true;
		} catch (IOException e) {
			status = false;
		}

		return status;
	}

}
