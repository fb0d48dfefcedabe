/*
 * Robolectric tests of the main activity's main and phones pages: master password setting, the
 * start-up password check, receiver phone editing, and turning protection on and off. Small
 * helpers drive the UI the same way each time: they click a view or a dialog button, then idle the
 * main looper so that posted work and new dialogs exist before the asserts run. Each test first
 * starts the activity past the first run, using AppTestBase. Checks then read settings through
 * app, and read what was shown through the latest dialog, toast or list adapter.
 */
package com.bridelor.simchangealarm2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelor.simchangealarm2.settings.CurrentSIMSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainPageTest extends AppTestBase {

    /**
     * Activity under test, set at the start of each test; the helpers read its fragments and
     * selected-row field.
     */
    private ActivityMain main;

    private static View page(ActivityMain.ActivityMainFragmentBase f) {
        return f.getRootView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The looper is idled after the click so that dialogs and toasts posted by the click handler
     * exist when the caller asserts.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the password dialog from the main page, fills it and presses OK; old is null when no
     * password is set yet, because that field is then not filled.
     */
    private void password(String old, String p1, String p2) {
        tap(page(main.mFrMain), R.id.button_change_password);
        AlertDialog d = latestDialog();
        if (old != null)
            type(d, R.id.edittext_password_old, old);
        type(d, R.id.edittext_password_new, p1);
        type(d, R.id.edittext_password_new2, p2);
        clickOk(d);
    }

    /**
     * Each field is looked up through latestDialog() again, so the helper works on whichever phone
     * dialog the last tap or menu action opened.
     */
    private void phoneDialog(String number, String comment) {
        type(latestDialog(), R.id.edittext_receiver_phone_number, number);
        type(latestDialog(), R.id.edittext_receiver_comment, comment);
        clickOk(latestDialog());
    }

    private void addPhone(String number) {
        tap(page(main.mFrPhones), R.id.button_receiver_phone_add);
        // The comment is derived from the number, so "111" is stored as 111/c111, which rows()
        // later reports.
        phoneDialog(number, "c" + number);
    }

    private void menu(int position, int item) {
        // Setting the selected position directly stands in for a long-press, so
        // onContextItemSelected acts on that row.
        main.mReceiverPhonesListSelectedPostion = position;
        main.onContextItemSelected(new RoboMenuItem(item));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds one fresh row view per adapter entry and joins them as number/comment; pairs, so two
     * phones give "333/c333;111/c111;" and an empty list gives "".
     */
    private String rows() {
        ListView l = (ListView) page(main.mFrPhones).findViewById(R.id.listview_receiver_phones);
        String s = "";
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            s += text(v, R.id.receiver_phone_number_value) + "/" + text(v, R.id.receiver_phone_comment_value) + ";";
        }
        return s;
    }

    private ActivityStarter newProcessStart() {
        // Clearing the entered flag makes the starter behave as after a new process start, which
        // asks for the password again.
        app.setPasswordEntered(false);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return Robolectric.buildActivity(ActivityStarter.class).setup().get();
    }

    /**
     * Counts only dialogs still showing; ShadowDialog keeps dismissed dialogs in its list as well.
     */
    private static int showingDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            n += d.isShowing() ? 1 : 0;
        return n;
    }

    /**
     * Passes only when the click ends the app by throwing ExitException; a normal return reaches
     * fail().
     */
    private void exits(AlertDialog d, int button) {
        try {
            click(d, button);
            fail();
        } catch (ExitException e) {
        }
    }

    // Set and change the master password on the main page; the starter then asks for it.
    @Test
    public void masterPasswordSetChangedAndAskedAtStart() {
        main = startMainPastFirstRun();
        password(null, "abc", "abc");
        // The button label switches from "Set password" to "Change password" once a password
        // exists.
        assertEquals("Change password", text(page(main.mFrMain), R.id.button_change_password));
        password("abc", "xyz", "xyz");
        assertEquals(app.getString(R.string.toast_password_changed), ShadowToast.getTextOfLatestToast());
        ActivityStarter s = newProcessStart();
        assertEquals("Enter password", shadowOf(latestDialog()).getTitle());
        // While the check dialog is open, nothing has been started yet, so the main activity waits
        // for the password.
        assertEquals(1, showingDialogs());
        assertNull(shadowOf(s).getNextStartedActivity());
        type(latestDialog(), R.id.edittext_password_check, "xyz");
        clickOk(latestDialog());
        assertEquals(0, showingDialogs());
        assertEquals(ActivityMain.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    // Wrong old or unequal new passwords are refused; empty entries leave no protection.
    @Test
    public void passwordRefusalsAndEmptyPasswordMeansNone() {
        main = startMainPastFirstRun();
        // Two empty entries store no password at all.
        password(null, "", "");
        assertFalse(app.getApplicationSettings().isMasterPasswordPresent());
        password(null, "abc", "abd");
        assertEquals(app.getString(R.string.dialog_password_not_changed_new1_new2_not_equals), dialogMessage());
        password(null, "abc", "abc");
        // A wrong old password is refused even though the two new ones match.
        password("abd", "x", "x");
        assertEquals(app.getString(R.string.dialog_password_not_changed_invalid_old), dialogMessage());
        password("abc", "x", "y");
        assertEquals(app.getString(R.string.dialog_password_not_changed_new1_new2_not_equals), dialogMessage());
        assertTrue(app.getApplicationSettings().checkMasterPassword("abc"));
        // An empty new password with the right old one removes the password, and the label goes
        // back to "Set password".
        password("abc", "", "");
        assertEquals(app.getString(R.string.toast_password_reseted), ShadowToast.getTextOfLatestToast());
        assertEquals("Set password", text(page(main.mFrMain), R.id.button_change_password));
        // With no password left, the starter launches an activity straight away.
        assertNotNull(shadowOf(newProcessStart()).getNextStartedActivity());
    }

    // The starter counts the tries, exits on the third wrong password, and on Cancel.
    @Test
    public void starterExitsOnThirdWrongPasswordOrCancel() {
        main = startMainPastFirstRun();
        password(null, "abc", "abc");
        newProcessStart();
        // OK on the empty field counts as a wrong try; after two of them the title reads "(try
        // 3)".
        clickOk(latestDialog());
        clickOk(latestDialog());
        assertEquals("Enter password (try 3)", shadowOf(latestDialog()).getTitle());
        exits(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        newProcessStart();
        exits(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
    }

    // Add, edit and delete a receiver phone through the phones page and its context menu.
    @Test
    public void receiverPhoneAddedEditedDeleted() {
        main = startMainPastFirstRun();
        tap(page(main.mFrPhones), R.id.textview_receiver_phones_list_empty);
        assertEquals("Add phone", shadowOf(latestDialog()).getTitle());
        phoneDialog("+3611", "home");
        assertEquals("+3611/home;", rows());
        menu(0, R.id.action_receiver_phone_modify);
        // The edit dialog opens prefilled with the stored number.
        assertEquals("+3611", ((TextView) latestDialog().findViewById(R.id.edittext_receiver_phone_number)).getText().toString());
        phoneDialog("+3622", "work");
        assertEquals("+3622/work;", rows());
        menu(0, R.id.action_receiver_phone_delete);
        assertEquals("Delete +3622 from the list?", dialogMessage());
        // The delete question alone does not remove the row; only OK does.
        assertEquals("+3622/work;", rows());
        clickOk(latestDialog());
        assertEquals("", rows());
    }

    // Empty and duplicate numbers are refused; list positions pick the row shown there.
    @Test
    public void phoneRefusalsAndListPositionsMapToStoredRows() {
        main = startMainPastFirstRun();
        addPhone("");
        assertEquals(app.getString(R.string.dialog_message_receiver_phone_incorrent), dialogMessage());
        addPhone("333");
        addPhone("111");
        addPhone("222");
        // A second "111" is refused, and the list keeps insertion order 333, 111, 222 rather than
        // sorting.
        addPhone("111");
        assertEquals(app.getString(R.string.dialog_message_receiver_phone_number_already_exist), dialogMessage());
        assertEquals("333/c333;111/c111;222/c222;", rows());
        menu(1, R.id.action_receiver_phone_modify);
        // Editing row 1 and keeping its own number is not a duplicate; only its comment changes.
        phoneDialog("111", "same");
        menu(2, R.id.action_receiver_phone_modify);
        // Editing row 2 to the number of row 0 is refused, and row 2 stays as it was.
        phoneDialog("333", "x");
        assertEquals(app.getString(R.string.dialog_message_receiver_phone_number_already_exist), dialogMessage());
        assertEquals("333/c333;111/same;222/c222;", rows());
        menu(2, R.id.action_receiver_phone_delete);
        clickOk(latestDialog());
        assertEquals("333/c333;111/same;", rows());
    }

    // Protection on stores the SIM and shows it masked; off again, also after a rotation; off when the last phone goes.
    @Test
    public void protectionSwitchesOnAndOff() {
        setSim("8970123456789");
        main = startMainPastFirstRun();
        View m = page(main.mFrMain);
        addPhone("111");
        tap(m, R.id.button_app_activate);
        assertEquals(app.getString(R.string.toast_app_activated), ShadowToast.getTextOfLatestToast());
        // The 13-character serial 8970123456789 is shown masked as ***56789.
        assertEquals("Watching SIM card ***56789", text(m, R.id.textview_current_sim_locked_info));
        assertFalse(app.getCurrentSIMSettings().changed());
        // After recreate, views are looked up through the new window's decor view.
        main = Robolectric.buildActivity(ActivityMain.class).setup().recreate().get();
        m = main.getWindow().getDecorView();
        tap(m, R.id.button_app_activate);
        assertEquals(app.getString(R.string.toast_app_deactivated), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, m.findViewById(R.id.textview_current_sim_locked_info).getVisibility());
        tap(m, R.id.button_app_activate);
        // Protection was switched back on first, so deleting the only phone shows that it turns
        // protection off.
        menu(0, R.id.action_receiver_phone_delete);
        clickOk(latestDialog());
        assertFalse(app.getApplicationSettings().isApplicationActive());
        assertEquals("Turn protection on", text(m, R.id.button_app_activate));
    }

    // Refused without a phone (pager goes to the phones page) or without a readable serial.
    @Test
    public void protectionRefusedWithoutPhoneOrSerial() {
        main = startMainPastFirstRun();
        tap(page(main.mFrMain), R.id.button_app_activate);
        assertEquals(app.getString(R.string.dialog_app_activate_error_no_receiver_phones), dialogMessage());
        clickOk(latestDialog());
        // Index 0 of the pager holds the phones page.
        assertEquals(0, main.mViewPager.getCurrentItem());
        addPhone("111");
        // Without the read-phone-state permission the serial cannot be read, so activation is
        // refused.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        tap(page(main.mFrMain), R.id.button_app_activate);
        assertEquals(app.getString(R.string.dialog_app_activate_error_cannot_get_sim_serial), dialogMessage());
        assertFalse(app.getApplicationSettings().isApplicationActive());
    }

    // Only the serial tells a SIM change; short serials are not shown; zero serials are invalid.
    @Test
    public void storedSIMComparesSerialOnly() {
        setSim("12345");
        main = startMainPastFirstRun();
        addPhone("111");
        tap(page(main.mFrMain), R.id.button_app_activate);
        // The five-character serial 12345 is not shown, unlike the 13-character one above.
        assertEquals("Watching SIM card ", text(page(main.mFrMain), R.id.textview_current_sim_locked_info));
        CurrentSIMSettings sim = app.getCurrentSIMSettings();
        shadowOf(telephony).setLine1Number("+100");
        shadowOf(telephony).setSimOperatorName("Other");
        // A new line number and operator name do not count as a change, because only the serial is
        // compared.
        assertFalse(sim.changed());
        assertTrue(sim.isSIMSerialValid());
        // A serial of only zeros and spaces counts as changed and is not a valid serial.
        setSim(" 000 000 ");
        assertTrue(sim.changed());
        assertFalse(sim.isSIMSerialValid());
    }
}
