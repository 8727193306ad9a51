package com.lanritro;

import android.widget.ListView;

import com.lanritro.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class MenuTest extends AppTest {

    @Test
    public void menuShowsTheUser() throws Exception {
        signIn("712345678", "asha1234");
        ActivityController<PassengerMenuActivity> controller = Robolectric.buildActivity(PassengerMenuActivity.class).setup();
        PassengerMenuActivity menu = controller.get();
        waitFor(() -> true);
        System.out.println(screenText(menu.getWindow().getDecorView()));
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        assertEquals(9, lvMenu.getAdapter().getCount());
    }
}
