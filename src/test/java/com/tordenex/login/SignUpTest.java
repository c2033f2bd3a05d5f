/*
 * Tests the sign-up screen opened from the login screen's link. Each local rule must stop the form
 * with a toast and send no request. A valid form must register a user who can then log in, and an
 * email that is already taken must get the server's error. The helpers fill the fields, pick a
 * birth date through the field's date picker, click sign-up and read the latest toast.
 */
package com.tordenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.tordenex.bookshelf.BookshelfActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import vn.icp.ebook365.R;

public class SignUpTest extends LoginFlowTest {

    static SignUpActivity openSignUp(LoginActivity login) {
        click(login, R.id.txtSignUp);
        return open(SignUpActivity.class, waitForStartedActivity(SignUpActivity.class));
    }

    /** Picks a date of birth in the picker the field opens; the picker keeps it DOB_validation years back at least. */
    static void pickBirthYear(SignUpActivity screen, int year) {
        // An ACTION_UP touch on the field opens its date picker, which is then the latest dialog.
        EditText dob = (EditText) screen.findViewById(R.id.edt_dob);
        dob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January; the positive button writes the chosen date into the field.
        picker.getDatePicker().updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fill(SignUpActivity screen, String first, String last, String email, String password, String confirm) {
        type(screen, R.id.edt_username, first);
        type(screen, R.id.edt_lastname, last);
        type(screen, R.id.edt_email, email);
        type(screen, R.id.edt_password, password);
        type(screen, R.id.edt_confirm_password, confirm);
    }

    /**
     * Reads only the latest toast, so each call expects the click to raise a new one.
     */
    void expect(SignUpActivity screen, int message) {
        click(screen, R.id.btn_signup);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormsRulesStopASignUpBeforeItIsSent() {
        SignUpActivity screen = openSignUp(openLogin());
        int sent = server().requestCount.get();
        fill(screen, "Ann", "Lee", "ann@example.com", "secret1", "secret1");
        click(screen, R.id.btn_signup);
        // With the terms box unticked, the click raises no toast at all; ticking the box lets the
        // empty birth date be reported.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(screen, R.id.cb_acceptance);
        expect(screen, R.string.fieldEmpty);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Asks for last year. The check below reads the year from index 6 of the field's text:
        // with a limit of 13, for example, it must find this year minus 13.
        pickBirthYear(screen, thisYear - 1);
        int minAge = screen.getResources().getInteger(R.integer.DOB_validation);
        assertEquals(String.valueOf(thisYear - minAge), ((EditText) screen.findViewById(R.id.edt_dob)).getText().toString().substring(6));
        // From here each fill breaks one rule in turn: an empty last name, an empty first name,
        // unequal passwords, an email with no @, and a password the form refuses.
        fill(screen, "Ann", "", "ann@example.com", "secret1", "secret1");
        expect(screen, R.string.fieldEmpty);
        fill(screen, "", "Lee", "ann@example.com", "secret1", "secret1");
        expect(screen, R.string.fieldEmpty);
        fill(screen, "Ann", "Lee", "ann@example.com", "secret1", "secret2");
        expect(screen, R.string.PASSWORD_DOESNT_MATCH);
        fill(screen, "Ann", "Lee", "ann.example.com", "secret1", "secret1");
        expect(screen, R.string.INVALID_EMAIL);
        fill(screen, "Ann", "Lee", "ann@example.com", "short", "short");
        expect(screen, R.string.PASSWORD_NOT_VALID);
        // Idled so that any request the clicks posted has run before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server().requestCount.get());
    }

    @Test
    public void aValidFormRegistersAUserWhoCanThenLogIn() {
        LoginActivity login = openLogin();
        SignUpActivity screen = openSignUp(login);
        click(screen, R.id.cb_acceptance);
        pickBirthYear(screen, 1990);
        fill(screen, "Bea", "Park", "bea@example.com", "secret1", "secret1");
        click(screen, R.id.btn_signup);
        waitForToast(screen, R.string.sighupSuccessful);
        // The server keeps the first and last names joined by a space.
        assertEquals("Bea Park", server().store.users.get("bea@example.com").optString("name"));
        // Closing the form returns to the login screen, which is still open and is used below.
        screen.finish();
        logIn(login, "ORG1", "bea@example.com", "secret1");
        waitForStartedActivity(BookshelfActivity.class);
    }

    @Test
    public void aTakenNameGetsTheServersError() {
        SignUpActivity screen = openSignUp(openLogin());
        click(screen, R.id.cb_acceptance);
        pickBirthYear(screen, 1990);
        fill(screen, "Rea", "Der", "reader@example.com", "secret1", "secret1");
        click(screen, R.id.btn_signup);
        waitForToast(screen, R.string.userNameAllreadyExists);
    }
}
