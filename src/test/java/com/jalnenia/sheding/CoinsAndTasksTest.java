/*
 * Checks the home screen's coin bubbles, the task list and the activation of a task by key against
 * the server. Each test logs in a new phone number, so every user starts with fresh coin and task
 * state. After driving the screens, each test reads the server back through api to confirm what
 * the UI shows.
 */
package com.jalnenia.sheding;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalnenia.sheding.common.activity.ActivationValidationActivity;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.activity.TaskListActivity;
import com.jalnenia.sheding.common.widget.CoinView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoinsAndTasksTest extends AppTest {

    @Test
    public void collectsCoinBubbles() throws Exception {
        loginAs(newPhone());
        HomeActivity home = start(HomeActivity.class, null);
        FrameLayout icons = home.findViewById(R.id.iconlayout);
        // A fresh user starts with two bubbles and a shown count of "0".
        assertEquals(2, icons.getChildCount());
        assertEquals("0", text(home, R.id.tv_qd));
        CoinView coin = (CoinView) icons.getChildAt(0);
        // The bubble's count is read before the click so it can be compared with the total shown
        // in xiaozhu and with the server's queryMyCoin.
        int count = Integer.parseInt(((TextView) coin.findViewById(R.id.title)).getText().toString());
        coin.performClick();
        settle();
        assertEquals(View.INVISIBLE, coin.getVisibility());
        assertEquals(String.valueOf(count), text(home.findViewById(R.id.xiaozhu), R.id.title));
        assertEquals(String.valueOf(count), api("queryMyCoin").getJSONObject("data").getString("count"));
        // Collecting one bubble leaves one record in the type 3 coin list and one bubble still
        // waiting on the server.
        assertEquals(1, api("queryCoinList", "queryType", "3", "pageNo", "1").getJSONArray("data").size());
        assertEquals(1, api("queryDaishouCoinList").getJSONArray("data").size());
        // A view made again shows the coin still to collect.
        android.support.v4.app.Fragment left = null;
        // Keeps the last LeftFragment found among the activity's fragments.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            left = f instanceof com.jalnenia.sheding.custommain.LeftFragment ? f : left;
        }
        // Detaching and attaching rebuilds the fragment's view, which must load its bubbles from
        // the server again: only the one not yet collected comes back.
        home.getSupportFragmentManager().beginTransaction().detach(left).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(left).commitNow();
        settle();
        assertEquals(1, ((FrameLayout) left.getView().findViewById(R.id.iconlayout)).getChildCount());
    }

    @Test
    public void lastCoinLoadsTheNextList() throws Exception {
        loginAs(newPhone());
        HomeActivity home = start(HomeActivity.class, null);
        FrameLayout icons = home.findViewById(R.id.iconlayout);
        icons.getChildAt(0).performClick();
        settle();
        // A like made through the server earns a new bubble, which the next list brings in.
        api("dianzan", "videoId", api("queryVideoList", "pageNo", "1").getJSONArray("data").getJSONObject(0).getString("id"));
        // Clicking the last remaining bubble is what asks for the next list.
        icons.getChildAt(1).performClick();
        // The collect is answered before the coin's flight ends, so the next list no longer holds it.
        okhttp3.Dispatcher dispatcher = TCApplication.getApplication().getMyOkHttp().getOkHttpClient().dispatcher();
        // Only the network is waited on here; the main looper is not idled, so the coin's flight
        // is still running when the answer lands.
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
            Thread.sleep(10);
        }
        settle();
        // The two original bubbles stay as children, and the new one is added third, at index 2,
        // and shown.
        assertEquals(3, icons.getChildCount());
        assertEquals(View.VISIBLE, icons.getChildAt(2).getVisibility());
        home.findViewById(R.id.radio_left_4).performClick();
        assertTrue(text(home, R.id.tv_get_coin).startsWith("视频上传者"));
    }

    @Test
    public void listsTasksAndNewUserState() throws Exception {
        loginAs(newPhone());
        // The like comes before the task list opens, so the first-like new-user task already reads
        // as done.
        api("dianzan", "videoId", api("queryVideoList", "pageNo", "1").getJSONArray("data").getJSONObject(0).getString("id"));
        TaskListActivity tasks = start(TaskListActivity.class, null);
        RecyclerView grid = tasks.findViewById(R.id.main_rv_video_list);
        // The grid holds three tasks: row 0 is the invite task and row 1 gives 10 points.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("邀请好友", text(row(grid, 0).itemView, R.id.taskname));
        assertEquals("加10奇点", text(row(grid, 1).itemView, R.id.reward));
        RecyclerView newUser = tasks.findViewById(R.id.recycler_xs);
        // In the new-user list, row 0 is still open, while row 1, the first-like task, is done
        // because of the like above.
        assertEquals("未完成", text(row(newUser, 0).itemView, R.id.reward));
        assertEquals("首次点赞", text(row(newUser, 1).itemView, R.id.taskname));
        assertEquals("已完成", text(row(newUser, 1).itemView, R.id.reward));
    }

    @Test
    public void inviteTaskSharesAndCopiesLink() throws Exception {
        String me = loginAs(newPhone());
        TaskListActivity tasks = start(TaskListActivity.class, null);
        row((RecyclerView) tasks.findViewById(R.id.main_rv_video_list), 0).itemView.performClick();
        // In the share dialog, item 4 copies the invite link ending in the user's id, and item 2
        // shares to QQ.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        ClipboardManager cm = (ClipboardManager) tasks.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("tuijianpage?userId=" + me));
        assertEquals("链接已复制", toast());
        Thread.sleep(1100);
        row((RecyclerView) tasks.findViewById(R.id.main_rv_video_list), 0).itemView.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertEquals("分享 QQ 成功", toast());
    }

    @Test
    public void activatesTaskWithItsKey() throws Exception {
        loginAs(newPhone());
        TaskListActivity tasks = start(TaskListActivity.class, null);
        // Row 1 opens activation for the task with id t2.
        row((RecyclerView) tasks.findViewById(R.id.main_rv_video_list), 1).itemView.performClick();
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        assertEquals("t2", intent.getStringExtra("id"));
        ActivationValidationActivity activation = start(ActivationValidationActivity.class, intent);
        assertEquals("13900000001", text(activation, R.id.tv_lxhm));
        // An empty key is refused before any request is sent, so the toast is read without
        // settling.
        activation.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入激活码", toast());
        ((EditText) activation.findViewById(R.id.et_key)).setText("WRONG");
        activation.findViewById(R.id.btn_submit).performClick();
        // A wrong key is refused only by the server, so the requests must settle before the toast
        // is read.
        settle();
        assertEquals("激活码错误", toast());
        ((EditText) activation.findViewById(R.id.et_key)).setText("GZH2026");
        activation.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("激活成功", toast());
        // A right key closes the screen and puts a 10-point bubble at the end of the uncollected
        // list.
        assertTrue(activation.isFinishing());
        JSONArray bubbles = api("queryDaishouCoinList").getJSONArray("data");
        assertEquals("10", bubbles.getJSONObject(bubbles.size() - 1).getString("count"));
    }
}
