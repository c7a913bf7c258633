/*
 * Exercises the app's dialog classes on a plain Robolectric activity: each test builds one dialog,
 * sets its title, message and button texts by resource id, shows it, and then reads its views by
 * id and clicks its buttons. The two helpers read a TextView's text and any view's visibility from
 * the shown dialog, and isShowing tells whether a click closed it. Most setters run before show,
 * but the message test calls them again after show to check that they change the live views.
 */
package com.lormetec.wrongbook.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetec.wrongbook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Fresh host for each test, built in setUp, so no dialog from one test stays attached to the
     * window of the next.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so a window exists for
        // dialogs to show on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(DialogBase dialog, int id) {
        // The cast works for buttons too, since Button extends TextView, so it reads both titles
        // and button labels.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(DialogBase dialog, int id) {
        // Returns one of View.VISIBLE, INVISIBLE or GONE, which the tests compare with the View
        // constants.
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void msgShowsTitleBodyAndOnlyOk() {
        DialogMsg dialog = new DialogMsg(activity);
        dialog.setTitleText(R.string.yauntu);
        dialog.setMsgRes(R.string.msg_bad_password);
        dialog.setBtOkText(R.string.str_common_confirm);
        dialog.setBtCancelText(R.string.str_common_cancel);
        dialog.show();
        // The title is compared with a literal rather than through getString, so it also pins that
        // resource's text in the default locale.
        assertEquals("原图", text(dialog, R.id.tv_title));
        assertEquals(activity.getString(R.string.msg_bad_password), text(dialog, R.id.tv_msg));
        // Cancel is GONE even though its text was set, so the message dialog shows only its OK
        // button.
        assertEquals(View.GONE, visibility(dialog, R.id.bt_cancel));

        // after creation the setters change the views at once
        dialog.setMsgRes(R.string.msg_bad_username);
        dialog.setBtOkText(R.string.update_msg_ok);
        // A title id of -1 hides the title view instead of setting text, as the last check below
        // shows.
        dialog.setTitleText(-1);
        assertEquals(activity.getString(R.string.msg_bad_username), text(dialog, R.id.tv_msg));
        assertEquals("确定", text(dialog, R.id.bt_ok));
        assertEquals(View.GONE, visibility(dialog, R.id.tv_title));

        // With no listener registered, OK closes the message dialog.
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void baseHidesWhatHasNoTextAndListenerMayKeepItOpen() {
        DialogBase dialog = new DialogBase(activity);
        List<Boolean> answers = new ArrayList<>();
        // The listener gets true for OK and false for cancel, and its return value decides whether
        // the dialog closes, so returning isOk keeps it open after cancel.
        dialog.setBaseDialogDismissListener(isOk -> {
            answers.add(isOk);
            return isOk;
        });
        dialog.setBtCancelText(R.string.str_common_cancel);
        dialog.show();
        // Title and OK were given no text, so both are GONE and only cancel is shown.
        assertEquals(View.GONE, visibility(dialog, R.id.tv_title));
        assertEquals(View.GONE, visibility(dialog, R.id.bt_ok));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.bt_cancel));

        dialog.findViewById(R.id.bt_cancel).performClick();
        assertTrue(dialog.isShowing());
        dialog.setBtOkText(R.string.str_common_confirm);
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
        // Both clicks reached the listener in order: cancel as false, then OK as true.
        assertEquals(Arrays.asList(false, true), answers);
    }

    @Test
    public void inputReportsTextOnlyOnOk() {
        List<String> typed = new ArrayList<>();
        // The second argument is the hint resource for the edit field, checked just below.
        DialogInput dialog = new DialogInput(activity, R.string.hint_handwritten_paint_size);
        dialog.setBtOkText(R.string.str_common_confirm);
        dialog.setBtCancelText(R.string.str_common_cancel);
        dialog.setOnInputListener(typed::add);
        dialog.show();
        EditText field = dialog.findViewById(R.id.et_content);
        assertEquals(activity.getString(R.string.hint_handwritten_paint_size), field.getHint().toString());
        // Text typed before cancel is dropped; only OK reports the field's content.
        field.setText("cancelled");
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());

        // The same dialog is shown again, and the EditText found earlier is still its field, so
        // setText on it reaches the reopened dialog.
        dialog.show();
        field.setText("hello");
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(Arrays.asList("hello"), typed);

        // Built without a hint and reporting into the same list, so the final check also shows the
        // order across both dialogs.
        DialogInput plain = new DialogInput(activity);
        plain.setTitleText(R.string.yauntu);
        plain.setBtOkText(R.string.str_common_confirm);
        plain.setOnInputListener(typed::add);
        plain.show();
        ((EditText) plain.findViewById(R.id.et_content)).setText("plain");
        plain.findViewById(R.id.bt_ok).performClick();
        assertEquals(Arrays.asList("hello", "plain"), typed);
    }

    @Test
    public void singleChoicePreChecksFirstAndOkReportsTheCheckedRow() {
        List<Integer> checked = new ArrayList<>();
        DialogSingleChoice dialog = new DialogSingleChoice(activity);
        dialog.setData(Arrays.asList("A", "B", "C"));
        dialog.setBtOkText(R.string.str_common_confirm);
        dialog.setBtCancelText(R.string.str_common_cancel);
        dialog.setOnSingleChoiceListener(checked::add);
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_content);
        // The first row is checked as soon as the dialog shows, before any click.
        assertEquals(0, list.getCheckedItemPosition());

        // Clicks the third row with position 2 and id 2, moving the check there.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        dialog.findViewById(R.id.bt_cancel).performClick();
        // Cancel reports nothing, even though a row is checked.
        assertTrue(checked.isEmpty());

        // The check on row 2 survives closing and reopening, so OK reports 2 rather than the
        // preset 0.
        dialog.show();
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(Arrays.asList(2), checked);
    }

    @Test
    public void printGuideHasNoTitleOrButtonsAndClosesOnTap() {
        DialogPrintGuide dialog = new DialogPrintGuide(activity);
        dialog.setTitleText(R.string.yauntu);
        dialog.setBtOkText(R.string.str_common_confirm);
        dialog.show();
        // Title, OK and cancel all stay GONE even though texts were set for the first two.
        assertEquals(View.GONE, visibility(dialog, R.id.tv_title));
        assertEquals(View.GONE, visibility(dialog, R.id.bt_ok));
        assertEquals(View.GONE, visibility(dialog, R.id.bt_cancel));
        ((android.view.ViewGroup) dialog.findViewById(R.id.ll_content)).getChildAt(0).performClick();
        // A tap on the first child of the content area is enough to close the guide.
        assertFalse(dialog.isShowing());
    }
}
