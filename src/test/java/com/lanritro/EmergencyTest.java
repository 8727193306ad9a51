/*
 * Checks, under Robolectric, that a passenger can save emergency contacts picked from the device's
 * contacts, with no more than two of them. A fake contacts provider answers every contacts query
 * with four fixed phone rows. Setup signs in, opens the menu's emergency item and waits for its
 * empty-list text. The helpers then work the selection screen: addContacts opens it from the Add
 * button, pick clicks a row and confirms any new dialog, and done saves and hands the screen's
 * result to the menu through receiveResult. The tests read back both the menu's list and what the
 * server holds at /lanritro/api/emergency.
 */
package com.lanritro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U2: emergency contacts from the device's contacts, two at most. */
public class EmergencyTest extends AppTest {

    /** The device's contacts, as its contacts provider gives their phone rows; one has no name. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Ignores the uri, projection, selection and sort order, so any filtering the app shows
         * must be done on its own side over these same rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{1, "Baraka Ally", "+255 754 111 222"});
            cursor.addRow(new Object[]{2, "Neema Said", "+255 765 333 444"});
            cursor.addRow(new Object[]{3, "Zawadi Omari", "+255 776 555 666"});
            // A null name gives the list a row whose number has no display name.
            cursor.addRow(new Object[]{4, null, "+255 787 777 888"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Set in setup and shared by the helpers, which click its buttons and deliver results to it.
     */
    private PassengerMenuActivity menu;
    /**
     * The intent the menu started for the selection screen, recorded by addContacts; done needs it
     * for receiveResult, so addContacts must run before done.
     */
    private Intent selectIntent;

    /**
     * The provider is registered and READ_CONTACTS granted before any screen opens, so the
     * selection screen's query reaches DeviceContacts; the visible no-data text confirms that no
     * contact is saved yet.
     */
    @Before
    public void openEmergencyContacts() throws Exception {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        signIn("712345678", "asha1234");
        menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        lvMenu.performItemClick(lvMenu.getAdapter().getView(4, null, lvMenu), 4, 4);
        waitFor(() -> menu.findViewById(R.id.txt_no_data) != null
                && menu.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
    }

    private SelectContactActivity addContacts() throws Exception {
        menu.findViewById(R.id.btn_add_contact).performClick();
        // started gives the intent the menu launched, and the selection screen is built by hand
        // from it.
        selectIntent = started(menu, SelectContactActivity.class);
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, selectIntent).setup().get();
        // The list gets its adapter only after the contacts load, so clicks before this wait would
        // find no rows.
        waitFor(() -> contacts(select).getAdapter() != null);
        return select;
    }

    private static ListView contacts(Activity select) {
        return (ListView) select.findViewById(R.id.lv_contact_list);
    }

    /** Clicks the row; a new pick is confirmed in its dialog. */
    private static void pick(Activity select, int position, boolean confirm) {
        ListView list = contacts(select);
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A click that deselects a row or is refused opens no dialog, so the latest dialog is
        // still the old one and nothing is pressed; with confirm false, a new dialog is left open
        // unanswered.
        if (confirm && dialog != before) {
            dialog.findViewById(R.id.btn_confirm).performClick();
        }
    }

    /** Done saves the picks; the screen's result goes back to the menu. */
    private void done(SelectContactActivity select) throws Exception {
        select.findViewById(R.id.btn_done).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The result is passed to the menu by hand with the recorded intent; the menu's list is
        // checked only after this.
        shadowOf(menu).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void twoPickedContactsAreSavedAndListedAndAThirdIsRefused() throws Exception {
        SelectContactActivity select = addContacts();
        ((EditText) select.findViewById(R.id.et_search_bar)).setText("neema");
        // With the search text set, the adapter holds two rows, and the next pick uses a position
        // in this filtered list.
        assertEquals(2, contacts(select).getAdapter().getCount());
        pick(select, 1, true);
        ((EditText) select.findViewById(R.id.et_search_bar)).setText("");
        // With the search cleared, position 1 now indexes the unfiltered list.
        pick(select, 1, true);
        // A third pick is refused with the allowed_emergency_contact toast, so the two earlier
        // picks are kept.
        pick(select, 3, true);
        assertEquals(text(R.string.allowed_emergency_contact), ShadowToast.getTextOfLatestToast());
        done(select);
        ListView list = (ListView) menu.findViewById(R.id.lv_emergency_contacts);
        assertEquals(2, list.getAdapter().getCount());
        // The row joins name and number with a newline, and the number has lost its spaces.
        assertEquals("Baraka Ally\n+255754111222", list.getAdapter().getItem(1));
        // The server stores the number in the same spaceless form.
        assertTrue(get("/lanritro/api/emergency").contains("\"contactNumber\":\"+255765333444\""));

        // With two contacts saved, the Add button only shows the toast and starts no selection
        // screen.
        menu.findViewById(R.id.btn_add_contact).performClick();
        assertEquals(text(R.string.allowed_emergency_contact), ShadowToast.getTextOfLatestToast());
        assertNull(started(menu, SelectContactActivity.class));
    }

    @Test
    public void aDeselectedPickIsNotSentAndAStoredNumberIsADuplicate() throws Exception {
        SelectContactActivity select = addContacts();
        // The row is picked, then clicked again without confirming, which leaves it deselected, so
        // only the row at position 2 is sent.
        pick(select, 1, true);
        pick(select, 1, false);
        pick(select, 2, true);
        done(select);
        assertEquals("{\"mContactModel\":[{\"contactName\":\"Neema Said\",\"contactNumber\":\"+255765333444\"}]}",
                get("/lanritro/api/emergency"));

        // On a fresh selection screen, picking the number already stored is refused as a
        // duplicate.
        pick(addContacts(), 2, true);
        assertEquals(text(R.string.msg_duplicate_number), ShadowToast.getTextOfLatestToast());
    }
}
