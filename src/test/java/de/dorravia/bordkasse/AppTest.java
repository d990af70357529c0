package de.dorravia.bordkasse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Helpers for driving the app through MainActivity under Robolectric.
 */
abstract class AppTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds, for the AsyncTasks that run on real threads. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void nav(MainActivity activity, int id) {
        activity.onNavigationItemSelected(new RoboMenuItem(id));
        idle();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.relativelayout_for_fragment);
    }

    /** The newest showing dialog that passes the test, or null. */
    static AlertDialog shownDialog(Predicate<AlertDialog> test) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && test.test((AlertDialog) d)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The newest showing dialog that holds the view id, or null. */
    static AlertDialog dialogWith(int id) {
        return shownDialog(d -> d.findViewById(id) != null);
    }

    /** Waits until a dialog that holds the view id shows. */
    static AlertDialog waitForDialog(int id) {
        waitFor(() -> dialogWith(id) != null);
        return dialogWith(id);
    }

    /** The newest showing dialog with the given title, or null. */
    static AlertDialog dialogTitled(String title) {
        return shownDialog(d -> title.equals(String.valueOf(shadowOf(d).getTitle())));
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static void check(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a list out so that its rows exist as child views. */
    static void layout(View list) {
        layout(list, 4000);
    }

    static void layout(View list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** Ticks the first and the last row of a list that shows one row at a time, scrolling between. */
    static void tickFirstAndLast(ListView list, int id) {
        layout(list, 20);
        check(list.getChildAt(0), id);
        list.setSelection(list.getCount() - 1);
        layout(list, 20);
        check(list.getChildAt(list.getChildCount() - 1), id);
    }

    static ExpandableListView expandableList(MainActivity activity) {
        return (ExpandableListView) screen(activity).getView().findViewById(R.id.expandableListView);
    }

    /** Waits until the list screen has loaded its data, and returns its list. */
    static ExpandableListView loadedList(MainActivity activity) {
        waitFor(() -> expandableList(activity).getExpandableListAdapter() != null);
        return expandableList(activity);
    }

    /** Waits until the overview shows the given total of payments. */
    static void waitForTotal(MainActivity activity, String total) {
        waitFor(() -> total.equals(text(screen(activity).getView(), R.id.lblSummeAusgaben)));
    }

    /** Picks the trip at the position in the overview's spinner. */
    static void pickTrip(MainActivity activity, int position) {
        ((Spinner) screen(activity).getView().findViewById(R.id.spinner)).setSelection(position);
    }

    static ListView inputList(AlertDialog dialog) {
        ListView list = (ListView) dialog.findViewById(R.id.inputListView);
        layout(list);
        return list;
    }
}
