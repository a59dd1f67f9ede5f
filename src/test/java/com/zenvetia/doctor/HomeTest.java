/*
 * Drives the logged-in home screen through Driver against the replacement hospital server,
 * checking its appointment list, counters, unread dot, banner and shortcut buttons. The tests call
 * Driver.login, wait on the live views, and read results back from the widgets or from the page
 * the next started activity loaded. Paging is measured by counting the loading dialogs shown so
 * far, compared before and after a scroll. Server state such as read message ids is static and
 * carries over between tests, so a test that depends on it resets it first.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.doctor.app.LoginSession;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;
import com.zenvetia.doctor.ui.activity.user.LoginActivity;
import com.zenvetia.doctor.ui.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import stubserver.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsBannerCountsAndAppointments() throws Exception {
        HospitalServer.start();
        // The reminder 9003 unread, as in the sample data (another test may have read it).
        HospitalServer.readMessageIds.remove("9003");
        MainActivity main = Driver.login();
        View home = main.mHomeFragment.getView();
        ListView list = home.findViewById(R.id.lv_my_appointments);
        // Driver.login returns before the list is filled, so reading rows earlier would find no
        // children; 10 rows is one full first page.
        Driver.waitUntil(() -> list.getCount() == 10);
        assertEquals("王芳", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("张伟", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        TextView count = home.findViewById(R.id.tv_count_order);
        assertEquals(View.VISIBLE, count.getVisibility());
        // 12 is also the total the paging test reaches, 10 rows on the first page plus 2 on the
        // second.
        assertEquals("12", count.getText().toString());
        // The bottom bar's first child holds the tabs, the same path MainScreenTest's tab helper
        // takes; the dot is found by its tag, and it shows because 9003 was made unread again
        // above.
        ViewGroup messagesTab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0);
        assertEquals(View.VISIBLE, ((ViewGroup) messagesTab.getChildAt(1)).findViewWithTag("dot").getVisibility());

        ImageView banner = home.findViewById(R.id.iv_banner);
        Driver.waitUntil(() -> banner.getDrawable() != null);
        // The XHDPI image is 750 px wide (HDPI 480); the loader decodes it at 1/1, 1/2 or 1/4 for the view.
        int width = ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth();
        // Integer decoding rounds down, so a quarter of 750 is 187, not 188.
        assertTrue(width == 750 || width == 375 || width == 187);
        banner.performClick();
        // Driver.next runs until the click starts an activity and returns it, so its WebView can
        // be read.
        assertEquals("https://hospital.example/#/notice/1", loadedUrl(Driver.next()));
    }

    @Test
    public void homeRefreshesAndPagesByTenUntilAShortPage() throws Exception {
        MainActivity main = Driver.login();
        View home = main.mHomeFragment.getView();
        ListView list = home.findViewById(R.id.lv_my_appointments);
        Driver.waitUntil(() -> list.getCount() == 10);
        // The count already includes dialogs from login and the first page; only the change from
        // here on is checked.
        int loads = loadingDialogs();

        // Row 9 is the last row of the first page, so stopping there asks for the next one.
        scrollTo(list, 9);
        Driver.waitUntil(() -> list.getCount() == 12);
        assertEquals(loads + 1, loadingDialogs());
        // The second page had 2 rows: scrolling to the end asks for nothing more.
        scrollTo(list, 11);
        // A second of running gives any stray request time to finish before the count is checked.
        Driver.runFor(1000);
        assertEquals(12, list.getCount());
        assertEquals(loads + 1, loadingDialogs());

        // Pull to refresh: the frame calls the handler the fragment set, which reloads the first page.
        PtrFrameLayout frame = home.findViewById(R.id.ptr_frame);
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
        // The refreshed first page replaces the 12 rows rather than adding to them, so the count
        // drops back to 10.
        Driver.waitUntil(() -> list.getCount() == 10);
    }

    @Test
    public void shortcutsOpenTheirPagesOnlyWhenLoggedIn() throws Exception {
        MainActivity main = Driver.login();
        View order = main.findViewById(R.id.tv_order);
        View appointment = main.findViewById(R.id.tv_appointment);
        View diagnose = main.findViewById(R.id.tv_diagnose);

        // Each click is followed by Driver.next, which launches the started page so its loaded URL
        // can be read.
        order.performClick();
        assertEquals("https://hospital.example/#/d-my-appointment", loadedUrl(Driver.next()));
        appointment.performClick();
        Activity manage = Driver.next();
        assertEquals("https://hospital.example/#/d-doctor-appointment", loadedUrl(manage));
        assertEquals("管理", ((TextView) manage.findViewById(R.id.tv_right)).getText().toString());
        manage.findViewById(R.id.layout_right).performClick();
        Activity rules = Driver.next();
        assertEquals("https://hospital.example/#/d-manage-appointment", loadedUrl(rules));
        assertEquals("规则", ((TextView) rules.findViewById(R.id.tv_right)).getText().toString());
        diagnose.performClick();
        assertEquals("https://hospital.example/#/d-list-diagnose", loadedUrl(Driver.next()));

        // The session ends (the app clears it as on an expired login): each shortcut asks for a login.
        LoginSession.clearSession(main);
        // With no session each click starts the login screen instead of a web page; Driver.next
        // launches it, so the loop expects one login screen per shortcut.
        for (View shortcut : new View[]{order, appointment, diagnose}) {
            shortcut.performClick();
            assertTrue(Driver.next() instanceof LoginActivity);
        }
    }

    /**
     * The type check comes first, so a wrong screen fails as an assertion rather than a cast
     * error; the shadow reports the last URL the page's WebView was asked to load.
     */
    private static String loadedUrl(Activity page) {
        assertTrue(page instanceof CommonWebViewActivity);
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Scrolls the list to a row and stops there, as a fling ends: the list tells its scroll listener it is idle. */
    private static void scrollTo(ListView list, int row) throws Exception {
        list.setSelection(row);
        // Running briefly lets the list lay out at the new position before the listener is told it
        // stopped.
        Driver.runFor(200);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * ShadowDialog keeps every dialog shown in the test, dismissed ones included, so this count
     * only grows.
     */
    private static int loadingDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog) {
                n++;
            }
        }
        return n;
    }
}
