/*
 * Walks the bus search screens over their built-in sample data: from the menu's bus button through
 * search, results, filter and its pickers, booking details, confirmation and the cancellation
 * policy. Each step goes through open, which takes the Intent a screen started and builds the next
 * screen from it, so every assertion reads a freshly set-up activity. City fields are filled by
 * pickCity, which hands the search screen the result code and data that the city list actually
 * set. The second test checks the swap arrow and the journey date picker on a search screen built
 * directly.
 */
package com.lanritro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.passenger.BusBookingActivity;
import com.lanritro.passenger.BusBookingDetailsActivity;
import com.lanritro.passenger.BusConfirmBookingDetailsActivity;
import com.lanritro.passenger.BusFilterDataActivity;
import com.lanritro.passenger.CancelationPolicyActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectBoardingPointActivity;
import com.lanritro.passenger.SelectBusActivity;
import com.lanritro.passenger.SelectBusOperatorActivity;
import com.lanritro.passenger.SelectFacilitiesActivity;
import com.lanritro.passenger.SelectLocationActivity;
import com.lanritro.passenger.SelectSeatsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** X1: the bus search over its sample data. */
public class BusTest extends AppTest {

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        // Fails with the screen's name when no matching Intent was started, instead of handing
        // null to Robolectric.
        assertNotNull(screen.getSimpleName() + " opens", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int color(int id) {
        // Resolves a color resource against the running application so it can be compared with
        // getCurrentTextColor.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** Picks the city from SelectLocationActivity's list; the header back returns it. */
    private static void pickCity(BusBookingActivity search, int field, int row) {
        search.findViewById(field).performClick();
        Intent intent = started(search, SelectLocationActivity.class);
        SelectLocationActivity cities = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.lv_select_city);
        // The row's own view is clicked, so the adapter's click handling picks the city.
        list.getAdapter().getView(row, null, list).performClick();
        // The header back button finishes the list and sets its result; that code and data are
        // then delivered to the search screen, as Android would.
        cities.findViewById(R.id.ibtn_left).performClick();
        shadowOf(search).receiveResult(intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    @Test
    public void theBookingScreenLeadsThroughTheBusSearchToTheCancellationPolicy() throws Exception {
        signIn("712345678", "asha1234");
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        waitFor(() -> true);
        menu.findViewById(R.id.btn_bus).performClick();
        BusBookingActivity search = open(menu, BusBookingActivity.class);
        pickCity(search, R.id.et_from, 0);
        pickCity(search, R.id.et_to, 3);
        // In the sample list Pune is row 0 and Delhi is row 3.
        assertEquals("Pune", text(search, R.id.et_from));
        assertEquals("Delhi", text(search, R.id.et_to));
        search.findViewById(R.id.tv_type_ac).performClick();
        // A chosen bus type is marked by switching its text to the app color.
        assertEquals(color(R.color.app_color), ((TextView) search.findViewById(R.id.tv_type_ac)).getCurrentTextColor());

        search.findViewById(R.id.btn_search_bus).performClick();
        SelectBusActivity buses = open(search, SelectBusActivity.class);
        ListView list = (ListView) buses.findViewById(R.id.lv_bus_details);
        // The sample results hold two buses; row 1 shows its type, departure-arrival times and
        // fare on consecutive lines.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(screenText(list.getAdapter().getView(1, null, list)).contains("A/C Sleeper(2+1)\n17:00-7:30\nTZS 330\n"));
        buses.findViewById(R.id.rl_price).performClick();
        // Tapping the price header shows its sort indicator.
        assertEquals(View.VISIBLE, buses.findViewById(R.id.iv_price).getVisibility());
        list.getAdapter().getView(0, null, list).performClick();
        // Only checks that a bus row starts the seat screen; the results screen is still the one
        // used below.
        open(buses, SelectSeatsActivity.class);

        buses.findViewById(R.id.ib_filter).performClick();
        BusFilterDataActivity filter = open(buses, BusFilterDataActivity.class);
        filter.findViewById(R.id.ll_night).performClick();
        // Night is marked the same way as the bus type, by the app color.
        assertEquals(color(R.color.app_color), ((TextView) filter.findViewById(R.id.tv_night)).getCurrentTextColor());
        filter.findViewById(R.id.rl_boarding_point).performClick();
        SelectBoardingPointActivity points = open(filter, SelectBoardingPointActivity.class);
        assertEquals(6, ((ListView) points.findViewById(R.id.lv_select_point)).getAdapter().getCount());
        assertEquals(text(R.string.txt_select_boarding_point_header), text(points, R.id.txt_header));
        filter.findViewById(R.id.rl_dropping_points).performClick();
        // The same activity serves boarding and dropping points; only the header text tells them
        // apart, and the boarding list has six entries.
        SelectBoardingPointActivity drops = open(filter, SelectBoardingPointActivity.class);
        assertEquals(text(R.string.txt_select_dropping_point_header), text(drops, R.id.txt_header));
        filter.findViewById(R.id.rl_bus_operators).performClick();
        open(filter, SelectBusOperatorActivity.class);
        filter.findViewById(R.id.rl_facilities).performClick();
        open(filter, SelectFacilitiesActivity.class);

        filter.findViewById(R.id.btn_apply_filter).performClick();
        // Applying the filter starts the booking details screen, which leads on to confirmation.
        BusBookingDetailsActivity details = open(filter, BusBookingDetailsActivity.class);
        details.findViewById(R.id.btn_confirm_booking).performClick();
        BusConfirmBookingDetailsActivity confirm = open(details, BusConfirmBookingDetailsActivity.class);
        confirm.findViewById(R.id.tv_cancelation_policy).performClick();
        CancelationPolicyActivity policy = open(confirm, CancelationPolicyActivity.class);
        assertEquals(text(R.string.txt_cancelation_policy), text(policy, R.id.txt_header));
    }

    @Test
    public void theArrowSwapsTheCitiesAndThePickerRefusesPastDays() throws Exception {
        // Built on its own, without signing in or the menu, since only the search screen's
        // controls are used.
        BusBookingActivity search = Robolectric.buildActivity(BusBookingActivity.class).setup().get();
        pickCity(search, R.id.et_from, 1);
        ((EditText) search.findViewById(R.id.et_to)).setText("Kolkata ");
        search.findViewById(R.id.iv_two_way).performClick();
        // Runs main-thread work posted up to one second ahead so the swapped texts are in place;
        // row 1 of the city list is Mumbai, which moves to the to field.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Kolkata", text(search, R.id.et_from));
        assertEquals("Mumbai", text(search, R.id.et_to));

        search.findViewById(R.id.et_journey_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        Calendar day = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getMinDate());
        // The minimum date must fall on today and not after the current moment, so past days
        // cannot be picked; this comparison uses day of year only.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), min.get(Calendar.DAY_OF_YEAR));
        assertTrue(picker.getMinDate() <= day.getTimeInMillis());
        // Two days ahead is an allowed day; the field must then show it as weekday, month name,
        // day and year.
        day.add(Calendar.DAY_OF_MONTH, 2);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals(new SimpleDateFormat("EEEE, MMMM d, yyyy").format(day.getTime()), text(search, R.id.et_journey_date));
    }
}
