package com.obsavia.headlines;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavia.headlines.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the README says (mvn -q test -Dtest=StartHome): Home, with the permissions
 * granted and the device in Berlin, and prints what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

    @Test
    public void start() {
        Device.grantPermissions();
        Device.setLocation(52.52, 13.40);
        Home home = Robolectric.setupActivity(Home.class);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        TextView city = home.findViewById(R.id.city);
        // Prints only after the city is filled and a toast has shown, not a half-loaded screen.
        Device.waitFor(() -> city.length() > 0 && ShadowToast.shownToastCount() > 0);
        System.out.println("== News Headlines: Home");
        for (int id : new int[]{R.id.date, R.id.temperature, R.id.city, R.id.main}) {
            System.out.println(((TextView) home.findViewById(id)).getText());
        }
        // Counts only the rows laid out on screen, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("- " + ((TextView) row.findViewById(R.id.title)).getText());
        }
        // Earlier toasts are not printed.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
