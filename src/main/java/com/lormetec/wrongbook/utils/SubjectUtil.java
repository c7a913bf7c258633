/*
 * Maps a subject type code to its localized name from string resources.
 */
package com.lormetec.wrongbook.utils;

import android.content.Context;

import com.lormetec.wrongbook.R;

public class SubjectUtil {
    /**
     * Codes 1 to 11 map to named subjects. 100 has its own "unknown subject" string, and every
     * other code gets the general unknown string.
     */
    public static String getNameFromType(int type, Context context) {
        // Every case, the default included, overwrites this empty value.
        String str = "";
        switch (type) {
            case 1:
                str = context.getString(R.string.subject_chinese);
                break;
            case 2:
                str = context.getString(R.string.subject_math);
                break;
            case 3:
                str = context.getString(R.string.subject_english);
                break;
            case 4:
                str = context.getString(R.string.subject_physics);
                break;
            case 5:
                str = context.getString(R.string.subject_chemistry);
                break;
            case 6:
                str = context.getString(R.string.subject_biology);
                break;
            case 7:
                str = context.getString(R.string.subject_law);
                break;
            case 8:
                str = context.getString(R.string.subject_history);
                break;
            case 9:
                str = context.getString(R.string.subject_geography);
                break;
            case 10:
                str = context.getString(R.string.subject_history_society);
                break;
            case 11:
                str = context.getString(R.string.subject_science);
                break;
            case 100:
                str = context.getString(R.string.subject_un_know);
                break;
            default:
                str = context.getString(R.string.str_common_unknow);
                break;
        }
        return str;
    }
}
