/*
 * Opens the settings screen, and strips decoration from both ends of a string.
 */
package com.melnolio.geostreamz;

import android.content.Context;
import android.content.Intent;

class Utils {

    static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Drops characters from each end until it reaches a letter or digit, keeping a leading '(' or
     * a trailing ')'. For example, "** Sports (HD) --" gives "Sports (HD)". The source is returned
     * unchanged when nothing was removed, or when everything would be, as with "***".
     */
    static String trim(String source) {
        int len = source.length();
        int st = 0;

        while ((st < len) && !Character.isLetterOrDigit((source.charAt(st))) && (source.charAt(st)!='(')) {
            st++;
        }
        while ((st < len) && !Character.isLetterOrDigit((source.charAt(len - 1))) && (source.charAt(len - 1)!=')')) {
            len--;
        }
        return (st < len) && ((st > 0) || (len < source.length())) ? source.substring(st, len) : source;
    }
}
