package com.lanritro.operator;

import com.lanritro.R;
import com.lanritro.fragment.passenger.BookingHistoryListFragment;

/**
 * An operator's or business owner's own bookings: the same list as the booking history.
 */
public class OperatorBookingHistoryFragment extends BookingHistoryListFragment {

    @Override
    protected int getTitle() {
        return R.string.my_bookings;
    }
}
