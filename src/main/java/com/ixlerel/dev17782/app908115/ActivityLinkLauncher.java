/*
 * Turns links into actions: launch resolves an app link's host to a class in the app's package and
 * either starts it as a screen or calls its runIntent. openUrl and sendEmail hand links and mail
 * to other apps, and createIntent builds an SMS composer intent from an sms or smsto link.
 */
package com.ixlerel.dev17782.app908115;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the app's own screens from app links, andromo://ClassName[/asset/page.html], and hands
 * other links to other apps.
 */
public class ActivityLinkLauncher {

    /**
     * Opens the screen named by the link's host, with its path as the NAVIGATION_PAGE; a class
     * that is no screen has its action run (runIntent). False when neither can be done.
     */
    public static boolean launch(Activity activity, Uri uri) {
        try {
            Class<?> target = Class.forName(activity.getPackageName() + "." + uri.getHost());
            if (Activity.class.isAssignableFrom(target)) {
                Intent intent = new Intent(activity, target);
                String page = uri.getPath();
                // A path of just "/", or no path, names no page, so no extra is added.
                if (page != null && page.length() > 1) {
                    intent.putExtra(activity.getPackageName() + ".NAVIGATION_PAGE", page);
                }
                activity.startActivity(intent);
            } else {
                // The class needs a public no-argument constructor and a public
                // runIntent(Context); any failure here, including an exception thrown inside
                // runIntent, lands in the catch below.
                target.getMethod("runIntent", Context.class).invoke(target.newInstance(), activity);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the link in an app for it; throws ActivityNotFoundException when there is none. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The SMS composer for an sms or smsto link; its "body" query becomes the message text. */
    public static Intent createIntent(Uri uri, String scheme) {
        // For smsto:123?body=hi the scheme-specific part "123?body=hi" splits once at the first
        // "?" into "123" and "body=hi"; the query is re-parsed under a dummy sms:/? URI only so
        // getQueryParameter can decode it.
        String[] parts = uri.getEncodedSchemeSpecificPart().split("\\?", 2);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + parts[0]));
        String body = parts.length > 1 ? Uri.parse("sms:/?" + parts[1]).getQueryParameter("body") : null;
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        return intent;
    }

    public static void sendEmail(Context context, String address, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // With no app to handle mailto:, a short toast shows instead of an exception reaching
            // the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_email_clients_configured, Toast.LENGTH_SHORT).show();
        }
    }
}
