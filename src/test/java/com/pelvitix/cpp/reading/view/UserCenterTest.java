/*
 * Robolectric tests of the user centre on the main screen's third page. On the first visit a
 * gender dialog appears; confirming it stores "f", and the page shows the account's name, coins,
 * version and book count. The feedback item shows a dialog message. Signing in changes the label
 * once and pays once on the server, and the balance is checked through the server's task list.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.net.NetHelperNet;
import com.pelvitix.cpp.reading.until.BaseJsonUtil;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserCenterTest extends AppTestBase {

    /**
     * Pager page 2 is the user centre. Idling lets the page and its dialog appear before the
     * activity is returned.
     */
    static MainActivity openUserCentre() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The balance the stand-in keeps for this device. */
    private static int serverCoin() throws Exception {
        // Posts the device uid to the task-list endpoint and parses the reply, so the balance
        // comes from the server rather than from local storage.
        BaseJsonUtil reply = new BaseJsonUtil(ReadingApplication.sContext);
        reply.parseResponse(NetHelperNet.postMethod("http://api.novel-service.example/novel/task_list",
                "json={\"uid\":\"" + DeviceInfoUtils.getUUID(ReadingApplication.sContext) + "\"}"));
        return reply.getCoin();
    }

    @Test
    public void firstVisitAsksTheGenderAndShowsTheAccount() throws Exception {
        waitForStartUp();
        MainActivity activity = openUserCentre();
        AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog with the positive button stores the gender "f".
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("f", DeviceInfoUtils.getGender(activity));
        assertEquals("书友", text(activity, R.id.user_name));
        assertEquals("100", text(activity, R.id.my_coin));
        assertEquals("版本：2.0", text(activity, R.id.vesion));
        // The count is one book, the seed book on the shelf.
        assertEquals("1本书", text(activity, R.id.user_books));

        activity.findViewById(R.id.feedback).performClick();
        assertEquals("反馈服务暂不可用",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void oneTapSignsInForTheDay() throws Exception {
        waitForStartUp();
        MainActivity activity = openUserCentre();
        assertEquals("未签到", text(activity, R.id.sign_text));
        activity.findViewById(R.id.sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已签到", text(activity, R.id.sign_text));
        // 110 is the starting 100 plus 10 paid for signing in.
        waitFor("the sign-in's pay", () -> serverCoin() == 110);

        // performClick returns false when no click listener ran, so once signed in the view no
        // longer handles clicks.
        assertFalse(activity.findViewById(R.id.sign).performClick());
        // A newly opened user centre must also show the signed-in label.
        assertEquals("已签到", text(openUserCentre(), R.id.sign_text));
        // Half a second of real time lets any extra sign-in request reach the server. A balance
        // still at 110 means the pay came only once.
        Thread.sleep(500);
        assertEquals(110, serverCoin());
    }
}
