/*
 * A Robolectric test with no assertions. It resolves the launcher activity through the package
 * manager and builds it through full start-up. It then prints the title, the rows of every
 * ListView, the message of each showing AlertDialog and every activity started. printLists finds
 * the lists in the view tree, and texts flattens each row into one line.
 */
package com.mc.mibandfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the phone would (the launcher activity named in the manifest, on Robolectric)
 * and prints what the first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when no launcher activity is declared, and the next line then throws
        // NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main looper during start-up, so dialogs and list contents exist
        // before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== " + launcher.getSimpleName() + ": " + activity.getTitle());
        printLists(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                ShadowAlertDialog shown = Shadow.extract(dialog);
                System.out.println("--- dialog: " + shown.getTitle());
                System.out.println(shown.getMessage());
            }
        }
        // Each call removes the intent it returns, so the loop drains the queue. An implicit
        // intent prints its action instead of a class name.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("--- started: " + (next.getComponent() != null
                    ? next.getComponent().getShortClassName() : next.getAction()));
        }
    }

    private static void printLists(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // getResourceEntryName throws for a list that has no id.
            System.out.println("--- list " + view.getResources().getResourceEntryName(view.getId()));
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows are built fresh from the adapter with nothing to reuse, so rows off screen
                // are printed too.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + texts(row).trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printLists(group.getChildAt(i));
            }
        }
    }

    private static String texts(View view) {
        // A Button is a TextView too. Each text gets a trailing space, and the caller's trim drops
        // the last one.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
