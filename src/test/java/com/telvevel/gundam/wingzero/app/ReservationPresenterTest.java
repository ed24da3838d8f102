/*
 * Checks that setting a reservation type on ReservationPresenter sets the repeat frequency that
 * getFreq returns.
 */
package com.telvevel.gundam.wingzero.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReservationPresenterTest {

    @Test
    public void eachReservationTypeRepeatsAtItsInterval() {
        // The presenter is built with null, which shows that setting the type and reading the
        // frequency need no view.
        ReservationPresenter presenter = new ReservationPresenter(null);

        presenter.setReservationType(ReservationPresenter.RESERVATION_DAILY);
        assertEquals(ReservationPresenter.DAILY_RESERVATION_FREQ, presenter.getFreq());
        presenter.setReservationType(ReservationPresenter.RESERVATION_WEEKLY);
        assertEquals(ReservationPresenter.WEEKLY_RESERVATION_FREQ, presenter.getFreq());
        presenter.setReservationType(ReservationPresenter.RESERVATION_SINGLE);
        // A single reservation does not repeat, so its frequency is 0.
        assertEquals(0, presenter.getFreq());
    }
}
