/*
 * Gives today's date as year-month-day text in the default locale and time zone, used to date file
 * logs.
 */
package com.app.soorya_lp.qiks.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HelperUtilities {
    public static String getTodayDate(){
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
