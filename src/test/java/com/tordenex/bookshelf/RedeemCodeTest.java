/*
 * Drives the shelf's redeem-code dialog from the options menu and checks what each server answer
 * leads to. An accepted code adds an organization tab that lists the assigned book, or an
 * empty-tab message if the organization has no books. Each refused code raises a toast whose text
 * comes from the matching string resource, and the tab set stays as it was. Each test opens the
 * shelf through the inherited openShelf, then redeem fills in and submits the dialog.
 */
package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import vn.icp.ebook365.R;

public class RedeemCodeTest extends ShelfTest {

    @Test
    public void aValidCodeAddsTheBookAndItsMembership() throws Exception {
        openOrganizationTabWith("book-102");
        waitFor("the assigned book", () -> titles().equals(Arrays.asList(BookshelfLoadTest.SAMPLE)));
    }

    @Test
    public void anOrganisationWithoutBooksSaysItsTabIsEmpty() throws Exception {
        openOrganizationTabWith("ORG-2026");
        // Reloads memberships while the organization tab is current, then waits for that tab's
        // no-result text to show.
        shelf.reloadMembership();
        waitFor("the empty tab's message", () -> shelf.findViewById(R.id.txtNoResultFound).isShown());
    }

    @Test
    public void refusedCodesShowTheMessageTheirErrorMaps() throws Exception {
        openShelf();
        // Each pair holds a code and its expected toast text, read from resources so the check
        // follows the app's strings.
        String[][] refused = {
                {"NO-SUCH-CODE", shelf.getString(R.string.invalid_access_code)},
                {"OLD-2019", shelf.getString(R.string.accesscode_expired)},
                {"SOON-2027", shelf.getString(R.string.accesscode_start_date_ahead_current_date)},
                {"LATE-2025", shelf.getString(R.string.accesscode_activation_deadline_expired)},
        };
        for (String[] code : refused) {
            redeem(code[0]);
            // The wait polls the latest toast, so each code's message must replace the one before
            // it before the next code is redeemed.
            waitFor(code[1], () -> code[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // No refused code may add a tab: the shelf keeps only the two tabs it opened with.
        assertEquals(Arrays.asList("portal", "library"), shelf.getTabs());
    }

    private void openOrganizationTabWith(String code) throws Exception {
        openShelf();
        redeem(code);
        // The organization tab appears only after the server answers the code, so it is waited for
        // before it is selected.
        waitFor("the organization tab", () -> shelf.getTabs().contains("organization"));
        selectTab("organization");
    }

    private void redeem(String code) {
        // Opens the dialog through the menu item, then takes the latest dialog, so the click must
        // show the dialog at once.
        shadowOf(shelf).clickMenuItem(R.id.register_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_code)).setText(code);
        dialog.findViewById(R.id.btn_done).performClick();
    }
}
