package com.telvevel.gundam.wingzero;

import static org.junit.Assert.*;

import com.telvevel.gundam.wingzero.ui.DeviceListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        DeviceListView a = Robolectric.buildActivity(DeviceListView.class).setup().get();
        assertNotNull(a.findViewById(R.id.connect_btn_refresh));
    }
}
