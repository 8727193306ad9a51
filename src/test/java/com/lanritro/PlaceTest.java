/*
 * Exercises the place pickers against the test server. openSelect signs in, opens the place
 * chooser with a pickup or destination flag and a car type, and waits for its list. A place is
 * picked through the list's item click, through a separate map screen whose result is fed back to
 * the chooser, or through the paged favourites list. Each pick is checked through the result
 * intent the finishing screen sets, which carries the address, the coordinates and the extras
 * passed through.
 */
package com.lanritro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.passenger.FareDialogLocationFromMapActivity;
import com.lanritro.passenger.LocationListActivity;
import com.lanritro.passenger.SelectDestinationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1: choosing a place from earlier places, suggestions, the map and favourites. */
public class PlaceTest extends AppTest {

    /**
     * The server gives this address both for the typed suggestion and for the my-location lookup
     * near it.
     */
    private static final String KARIAKOO = "Kariakoo Market, Dar es Salaam, Tanzania";

    private SelectDestinationActivity openSelect(boolean isDestination) throws Exception {
        signIn("712345678", "asha1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDestinationActivity.class)
                .putExtra("IS_DESTINATION", isDestination).putExtra("CAR_TYPE_ID", "1");
        SelectDestinationActivity select = Robolectric.buildActivity(SelectDestinationActivity.class, intent).setup().get();
        ListView lvLocations = (ListView) select.findViewById(R.id.lv_locations);
        // The list is filled after the screen opens, so tests start only once its adapter exists.
        waitFor(() -> lvLocations.getAdapter() != null);
        return select;
    }

    private static void click(ListView listView, int position) {
        // performItemClick needs a row view, so one is built from the adapter for that position.
        // The position also serves as the row id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    @Test
    public void aSuggestionForTypedTextIsReturnedWithItsPosition() throws Exception {
        SelectDestinationActivity select = openSelect(true);
        ListView lvLocations = (ListView) select.findViewById(R.id.lv_locations);
        // Before any typing, the list holds three earlier places.
        assertEquals(3, lvLocations.getAdapter().getCount());

        ((AutoCompleteTextView) select.findViewById(R.id.txt_destination)).setText("kari");
        // Typing kari replaces them with suggestions, the first being the market address.
        waitFor(() -> screenText(lvLocations.getAdapter().getView(0, null, lvLocations)).startsWith(KARIAKOO));
        click(lvLocations, 0);
        // The chooser finishes itself after a pick, so its result is read only once isFinishing
        // turns true.
        waitFor(select::isFinishing);

        Intent data = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(KARIAKOO, data.getStringExtra("ADDRESS"));
        assertEquals(-6.8189, data.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(39.2755, data.getDoubleExtra("longitude", 0), 1e-6);
    }

    @Test
    public void anEarlierPickupIsReturnedAndClearingRestoresTheList() throws Exception {
        SelectDestinationActivity select = openSelect(false);
        ListView lvLocations = (ListView) select.findViewById(R.id.lv_locations);
        AutoCompleteTextView txtDestination = (AutoCompleteTextView) select.findViewById(R.id.txt_destination);
        txtDestination.setText("nowhere at all");
        // Text with no match leaves an adapter that is present but empty.
        waitFor(() -> lvLocations.getAdapter() != null && lvLocations.getAdapter().getCount() == 0);

        select.findViewById(R.id.ibtn_clear_text_field).performClick();
        // Clearing the field brings back the three earlier places, and index 2 is the market.
        waitFor(() -> lvLocations.getAdapter().getCount() == 3);
        click(lvLocations, 2);
        Intent data = shadowOf(select).getResultIntent();
        assertEquals(KARIAKOO, data.getStringExtra("ADDRESS"));
        // The default here is true, so the false must come from the extra the chooser was opened
        // with. The chooser passes it back along with the car type.
        assertFalse(data.getBooleanExtra("IS_DESTINATION", true));
        assertEquals("1", data.getStringExtra("CAR_TYPE_ID"));
    }

    @Test
    public void theMapGivesTheAddressOfMyLocationAndOfASearch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.8185);
        here.setLongitude(39.2760);
        shadowOf((LocationManager) application.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ApplicationController.PASSENGER_CURRENT_LAT = -6.8185;
        ApplicationController.PASSENGER_CURRENT_LNG = 39.2760;
        SelectDestinationActivity select = openSelect(false);
        select.findViewById(R.id.btn_map).performClick();
        Intent mapIntent = shadowOf(select).getNextStartedActivity();
        ActivityController<FareDialogLocationFromMapActivity> controller = Robolectric.buildActivity(
                FareDialogLocationFromMapActivity.class, mapIntent).setup();
        FareDialogLocationFromMapActivity map = controller.get();
        waitFor(() -> screenText(map.findViewById(R.id.map_destination)).contains("My location"));

        AutoCompleteTextView txtAddress = (AutoCompleteTextView) map.findViewById(R.id.txt_add_destination);
        clickButton(map.findViewById(R.id.map_destination), "My location");
        // Pressing My location fills the address field with the market address resolved for that
        // position.
        waitFor(() -> txtAddress.getText().toString().equals(KARIAKOO));

        txtAddress.setText("coco");
        waitFor(() -> txtAddress.getAdapter().getCount() == 1);
        // The listener is called with a null parent and view and only position 0, which chooses
        // the single coco suggestion.
        txtAddress.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The map view then shows the suggestion's coordinates to five decimals.
        waitFor(() -> screenText(map.findViewById(R.id.map_destination)).startsWith("Map at -6.77310, 39.29170"));
        // Coming back to the screen keeps the chosen place.
        controller.pause().resume();
        assertTrue(screenText(map.findViewById(R.id.map_destination)).startsWith("Map at -6.77310, 39.29170"));

        map.findViewById(R.id.btn_booknow).performClick();
        Intent data = shadowOf(map).getResultIntent();
        assertEquals("Coco Beach, Toure Drive, Dar es Salaam, Tanzania", data.getStringExtra("ADDRESS"));
        // Feeding the map's result to the chooser makes it finish with the map's coordinates, here
        // latitude -6.7731.
        shadowOf(select).receiveResult(mapIntent, Activity.RESULT_OK, data);
        assertTrue(select.isFinishing());
        assertEquals(-6.7731, shadowOf(select).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void favouritesComeTenAtATimeAndAPickReturnsIt() throws Exception {
        signIn("712345678", "asha1234");
        // Twenty favourites are added to the account's existing ones. The final count of 22 shows
        // that two were there before.
        for (int i = 0; i < 20; i++) {
            post("/lanritro/api/favourites", "{\"favouriteNickname\":\"Place " + i + "\",\"favouriteAddress\":\"Address "
                    + i + "\",\"favouriteLatitude\":-6.8,\"favouriteLongitude\":39.2}");
        }
        LocationListActivity list = Robolectric.setupActivity(LocationListActivity.class);
        ListView lvLocations = ((PullToRefreshListView) list.findViewById(R.id.lv_locations)).getRefreshableView();
        // The adapter count includes header and footer views, so they are added to the ten rows
        // expected in the first page.
        waitFor(() -> lvLocations.getAdapter().getCount() == 10 + lvLocations.getHeaderViewsCount()
                + lvLocations.getFooterViewsCount());

        lvLocations.smoothScrollToPosition(11);
        ((PullToRefreshListView) list.findViewById(R.id.lv_locations)).onScroll(lvLocations, 8, 5, 12);
        waitFor(() -> lvLocations.getAdapter().getCount() == 20 + lvLocations.getHeaderViewsCount()
                + lvLocations.getFooterViewsCount());
        ((PullToRefreshListView) list.findViewById(R.id.lv_locations)).onScroll(lvLocations, 18, 5, 22);
        // Here 18 + 5 = 23 passes 22, which fetches the last two.
        waitFor(() -> lvLocations.getAdapter().getCount() == 22 + lvLocations.getHeaderViewsCount()
                + lvLocations.getFooterViewsCount());

        AdapterView.OnItemClickListener listener = lvLocations.getOnItemClickListener();
        // Position 1 is expected to be the favourite named Home, which the account already had.
        listener.onItemClick(lvLocations, null, 1, 1);
        // The pick comes back as a JSON string under LocationJson and is read with Gson.
        FavouriteLocationModel picked = new Gson().fromJson(shadowOf(list).getResultIntent()
                .getStringExtra("LocationJson"), FavouriteLocationModel.class);
        assertEquals("Home", picked.getFavouriteNickname());
    }
}
