/*
 * Looks sections up in two string arrays that run in parallel: the class name at index i of
 * activity_classes has its title at index i of activity_titles, so the index from getActivityId is
 * the one getLabel takes.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import java.util.Arrays;

/**
 * The registry of the app's sections: R.array.activity_classes and R.array.activity_titles,
 * index for index.
 */
public class ActivityHelper {

    /** Index of the section with this class name, or -1. */
    public static int getActivityId(Context context, String className) {
        return Arrays.asList(context.getResources().getStringArray(R.array.activity_classes)).indexOf(className);
    }

    /** Title of the section at this index; the app's label when there is none. */
    public static String getLabel(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        // An out-of-range index, such as -1 from getActivityId for an unknown class, falls back to
        // the app name.
        if (index < 0 || index >= titles.length) {
            return context.getString(R.string.app_name);
        }
        return titles[index];
    }
}
