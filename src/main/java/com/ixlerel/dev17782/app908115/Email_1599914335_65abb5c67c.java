/*
 * Starts an email by reading the address, subject and body from string resources through the
 * application context, then hands them to ActivityLinkLauncher.sendEmail with the caller's own
 * context.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.Resources;

public class Email_1599914335_65abb5c67c {
    public void runIntent(Context context) {
        Resources r = context.getApplicationContext().getResources();
        ActivityLinkLauncher.sendEmail(context,
                r.getString(R.string.Email_1599914335_65abb5c67c_address),
                r.getString(R.string.Email_1599914335_65abb5c67c_subject),
                r.getString(R.string.Email_1599914335_65abb5c67c_text)
            );
    }
}
