/*
 * Drives the logged-in main screen through its message pages against the stub hospital server, and
 * reads results from the views, the server's records and shared app state. The first test opens
 * the messages tab and opens a system reminder. It checks that the server marks the reminder read
 * and that a pull-to-refresh clears its red dot, then opens a patient's chat and checks the call
 * target. The second test hosts the message centre page by hand and feeds it read calls from
 * another thread until the unread count and the tab's dot reach zero.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.fragment.home.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void messagesTabOpensSystemMessageMarkedReadAndChatWithPatient() throws Exception {
        MainActivity main = Driver.login();
        tab(main, 1).performClick();
        View page = main.mChatMessageFragment.getView();
        ListView list = page.findViewById(R.id.lv);
        // The list fills only after the stub server's reply reaches the adapter, so the test waits
        // instead of asserting at once.
        Driver.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, page.findViewById(R.id.tv_no_data).getVisibility());

        View remind = row(list, R.id.tv_title, "就诊提醒");
        assertEquals(View.VISIBLE, remind.findViewById(R.id.iv_red_point).getVisibility());
        // The server has not yet recorded message 9003 as read, so the later wait proves that the
        // click caused it.
        assertFalse(HospitalServer.readMessageIds.contains("9003"));
        remind.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The reminder opens a web page whose address is the configured base URL plus a fragment
        // naming the message type.
        assertEquals(ApiConfig.baseUrl + "#d-message/D_APPOINTMENT_REMIND_MSG", opened.getStringExtra("url"));
        Driver.waitUntil(() -> HospitalServer.readMessageIds.contains("9003"));
        // a pull, as the frame plays it itself; its scroller takes no time, as it never ends on the paused test clock
        PtrFrameLayout frame = page.findViewById(R.id.ptr_frame);
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        frame.autoRefresh(true, 0);
        // The row is rebuilt from the adapter on each poll, so the dot goes only once the
        // refreshed data reports the message read.
        Driver.waitUntil(() -> row(list, R.id.tv_title, "就诊提醒").findViewById(R.id.iv_red_point).getVisibility() == View.GONE);

        row(list, R.id.tv_name, "王芳").performClick();
        Activity chat = Driver.next();
        assertTrue(chat instanceof ChatActivity);
        assertEquals("王芳患者", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        // Opening the chat also sets the shared call manager's target channel and id for this
        // patient.
        assertEquals("13800138001", AgoraManager.getInstance().targetChannel);
        assertEquals(101, AgoraManager.getInstance().targetId);
    }

    @Test
    public void messageCentreReadLowersUnreadCountAndDot() throws Exception {
        MainActivity main = Driver.login();
        // Nothing in the app creates MessageFragment: host it in the main screen's fragment manager
        MessageFragment centre = new MessageFragment();
        // commitNow attaches the fragment at once, so its view exists and its loading has started
        // before the wait below.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        Driver.waitUntil(() -> AppContext.unreadCount > 0);
        View dot = tab(main, 1).findViewWithTag("dot");
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Each read lowers the count by one: with 3 unread, the loop expects 2, then 1, then 0.
        for (int left = AppContext.unreadCount - 1; left >= 0; left--) {
            // the page's JS bridge calls from its own thread
            Thread bridge = new Thread(centre::readMessage);
            bridge.start();
            bridge.join();
            // runFor lets the main-thread work posted by the bridge call run before the count is
            // checked.
            Driver.runFor(50);
            assertEquals(left, AppContext.unreadCount);
        }
        assertEquals(View.GONE, dot.getVisibility());
    }

    private static View tab(MainActivity main, int index) {
        // The bottom bar's first child holds the tab views in order, and index 1 is the messages
        // tab in these tests.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0)).getChildAt(index);
    }

    /** The list's row whose text view shows the text, as the adapter draws it. */
    private static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row from the current data, whichever
            // rows the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            TextView view = row.findViewById(textId);
            // contentEquals compares against any CharSequence the TextView holds, such as a
            // spanned string.
            if (view != null && text.contentEquals(view.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
