/*
 * Drives the home feed's vertical pager against the server: paging and refresh, likes and the
 * daily like allowance, following, comments, sharing and profile navigation. openFeed fills the
 * home and pager fields, which page uses to reach a page's root view. currentVideo reads the video
 * id that the app stores in preferences for the playing page, and serverVideo looks that id up in
 * the server's first page of videos. Because every test shares one server, a test that adds videos
 * deletes them again.
 */
package com.jalnenia.sheding;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.activity.OtherUserInfoActivity;
import com.jalnenia.sheding.common.fragment.DiamondDialogFragment;
import com.jalnenia.sheding.common.widget.BottomSheetFragment;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.PrefsUtil;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {

    /**
     * Set by openFeed, which each test calls after loginAs.
     */
    private HomeActivity home;
    private VerticalViewPager pager;

    private void openFeed() throws Exception {
        home = start(HomeActivity.class, null);
        pager = home.findViewById(R.id.vertical_view_pager);
    }

    /**
     * Finds the view tagged "comment" plus the position and climbs three parents to the page root,
     * so this depends on how the page layout is nested. It only works for pages the pager
     * currently holds.
     */
    private View page(int position) {
        return (View) pager.findViewWithTag("comment" + position).getParent().getParent().getParent();
    }

    /**
     * Searches only the first server page and returns null when the id is not there.
     */
    private static JSONObject serverVideo(String id) {
        for (Object o : api("queryVideoList", "pageNo", "1").getJSONArray("data")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String currentVideo() {
        return PrefsUtil.getString(TCApplication.getApplication(), "videoId", "fileid", "");
    }

    @Test
    public void loadsPagesPlaysAndRefreshes() throws Exception {
        loginAs(newPhone());
        openFeed();
        // The first load fills 20 pages.
        assertEquals(20, pager.getAdapter().getCount());
        View first = page(0);
        JSONObject video = serverVideo(currentVideo());
        // The server keeps the title in Base64 (flag 0 is DEFAULT); the page shows the decoded
        // text.
        assertEquals(new String(android.util.Base64.decode(video.getString("dataFileName"), 0)), text(first, R.id.player_tv_title));
        assertEquals(View.GONE, first.findViewById(R.id.player_iv_cover).getVisibility());
        // A tap on the playing video pauses it, which shows the start icon.
        first.findViewById(R.id.player_cloud_view).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_start_play).getVisibility());
        pager.setCurrentItem(1);
        settle();
        // Reaching page 19, the last of the 20, loads the next batch.
        pager.setCurrentItem(19);
        settle();
        assertTrue(pager.getAdapter().getCount() > 20);
        // A double click on the left tab reloads the feed: the count goes back to 20 and the pager
        // returns to page 0.
        home.findViewById(R.id.rl_home_left).performClick();
        home.findViewById(R.id.rl_home_left).performClick();
        settle();
        assertEquals(20, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void likesWithButtonAndDoubleTap() throws Exception {
        loginAs(newPhone());
        openFeed();
        View first = page(0);
        int before = Integer.parseInt(text(first, R.id.player_tv_likes));
        first.findViewById(R.id.btn_star).performClick();
        settle();
        assertEquals(String.valueOf(before + 1), text(first, R.id.player_tv_likes));
        // After one like, a fresh user has 9 likes left, so the daily allowance is 10.
        assertEquals("9", text(first, R.id.badgeView));
        assertEquals(String.valueOf(before + 1), serverVideo(currentVideo()).getString("dianzan"));
        // A double tap likes again; the server refuses a repeat, and the count stays at before +
        // 1.
        first.findViewById(R.id.player_cloud_view).performClick();
        first.findViewById(R.id.player_cloud_view).performClick();
        settle();
        assertEquals("已经点过赞了", toast());
        assertEquals(String.valueOf(before + 1), text(first, R.id.player_tv_likes));
    }

    @Test
    public void likeMadeElsewhereIsAppliedLocally() throws Exception {
        loginAs(newPhone());
        openFeed();
        View first = page(0);
        int before = Integer.parseInt(text(first, R.id.player_tv_likes));
        // The like is made on the server first, so the later button click must still end with one
        // added like, not two.
        assertEquals(200, (int) api("dianzan", "videoId", currentVideo()).getInteger("code"));
        first.findViewById(R.id.btn_star).performClick();
        settle();
        assertEquals(String.valueOf(before + 1), text(first, R.id.player_tv_likes));
    }

    @Test
    public void noLikesLeftIsRefused() throws Exception {
        loginAs(newPhone());
        JSONArray videos = api("queryVideoList", "pageNo", "1").getJSONArray("data");
        // Ten likes on videos 10 to 19 use up the allowance and leave the first ten videos
        // unliked, so the refusal below is about the count rather than a repeat.
        for (int i = 10; i < 20; i++) {
            api("dianzan", "videoId", videos.getJSONObject(i).getString("id"));
        }
        openFeed();
        assertEquals("0", Constants.LEFT_ZAN_COUNT);
        page(0).findViewById(R.id.btn_star).performClick();
        settle();
        assertEquals("今日点赞次数已用完", toast());
        // A lost request is sent again a second later, not at once.
        losingRequests(() -> shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(301)));
        assertEquals("0", api("queryZanCount").getJSONObject("data").getString("leftZan"));
        // One second later the retry lands, and both the server and page 0's badge show 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
        assertEquals("1", api("queryZanCount").getJSONObject("data").getString("leftZan"));
        assertEquals("1", text(page(0), R.id.badgeView));
        // A like given back while its page is gone still counts.
        page(0).findViewById(R.id.btn_star).performClick();
        settle();
        // While the lock on backend() is held, the timer fires again and the pager jumps to page
        // 5, so page 0's badge view is gone before that answer is handled; after settle the shared
        // count still reads 1.
        synchronized (backend()) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(301));
            pager.setCurrentItem(5, false);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertEquals(null, pager.findViewWithTag("badgeView0"));
        }
        settle();
        assertEquals("1", Constants.LEFT_ZAN_COUNT);
    }

    @Test
    public void playerViewIsMadeAgain() throws Exception {
        loginAs(newPhone());
        openFeed();
        com.jalnenia.sheding.custommain.TCVodPlayerFragment feed = com.jalnenia.sheding.custommain.TCVodPlayerFragment.getInstance();
        android.support.v4.app.FragmentManager fm = feed.getFragmentManager();
        // Two detach and attach cycles check that the player view and its pager are rebuilt each
        // time.
        fm.beginTransaction().detach(feed).commitNow();
        fm.beginTransaction().attach(feed).commitNow();
        fm.beginTransaction().detach(feed).commitNow();
        fm.beginTransaction().attach(feed).commitNow();
        settle();
        assertTrue(feed.getView().findViewById(R.id.vertical_view_pager) != null);
    }

    @Test
    public void emptyPageIsAskedForAgain() throws Exception {
        loginAs(newPhone());
        openFeed();
        pager.setCurrentItem(19);
        settle();
        // Fewer than 40 means the second batch came back short.
        int loaded = pager.getAdapter().getCount();
        assertTrue(loaded < 40);
        // Reaching the last page with no more videos on the server leaves the count unchanged.
        pager.setCurrentItem(loaded - 1);
        settle();
        assertEquals(loaded, pager.getAdapter().getCount());
        // Adds 41 − loaded videos: for example, 6 when 35 are loaded.
        for (int i = loaded; i <= 40; i++) {
            api("addVideo", "fileId", "f", "videoUrl", "https://media.example:8443/sheding/files/videos/clip1.mp4",
                    "coverUrl", "", "title", "");
        }
        // Stepping back one page and forward again makes the pager ask for more once more.
        pager.setCurrentItem(loaded - 2);
        settle();
        pager.setCurrentItem(loaded - 1);
        settle();
        assertTrue(pager.getAdapter().getCount() > loaded);
        // The user's uploads are deleted so the shared server's feed is unchanged for later tests.
        for (Object o : api("queryUserVideo", "queryUserId", TCApplication.getApplication().getUserId_2(),
                "type", "1", "pageNo", "1").getJSONArray("data")) {
            api("delVideo", "videoId", ((JSONObject) o).getString("id"));
        }
    }

    @Test
    public void followsAuthorAndHearsDowatch() throws Exception {
        loginAs(newPhone());
        openFeed();
        View follow = page(0).findViewById(R.id.iv_guanzhu);
        // The follow button shows for an author the user does not follow; a click hides it, stores
        // a follow count of "1" and adds one entry on the server.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        settle();
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals("1", PrefsUtil.getString(home, "userInfo", "watch", ""));
        String me = TCApplication.getApplication().getUserId_2();
        assertEquals(1, api("queryGuanzhuUser", "queryUserId", me, "type", "1").getJSONArray("data").size());
        // A local "dowatch" broadcast with watch "no" for the current video makes the page show
        // the follow button again.
        Intent intent = new Intent("dowatch").putExtra("id", currentVideo()).putExtra("watch", "no");
        LocalBroadcastManager.getInstance(home).sendBroadcast(intent);
        settle();
        assertEquals(View.VISIBLE, follow.getVisibility());
    }

    @Test
    public void commentsAndReplies() throws Exception {
        loginAs(newPhone());
        openFeed();
        page(0).findViewById(R.id.btn_comments).performClick();
        settle();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recycler_view);
        EditText input = sheet.findViewById(R.id.et_comment);
        // An empty send is refused locally with a toast and no request.
        sheet.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容...", toast());
        input.setText("你好");
        sheet.findViewById(R.id.btn_send).performClick();
        settle();
        // A new comment appears as the top row.
        View top = row(list, 0).itemView;
        assertEquals("你好", ((TextView) top.findViewById(R.id.tv_comment)).getText().toString());
        // Clicking a comment switches the input to a reply to its author, shown in the hint.
        top.performClick();
        String name = PrefsUtil.getString(home, "userInfo", "username", "");
        assertEquals("回复@" + name, input.getHint().toString());
        input.setText("谢谢");
        sheet.findViewById(R.id.btn_send).performClick();
        settle();
        // A reply is shown as its text, then "//@", the author's name, ":" and the original
        // comment.
        assertEquals("谢谢//@" + name + ":你好",
                ((TextView) row(list, 0).itemView.findViewById(R.id.tv_comment)).getText().toString());
        row(list, 0).itemView.findViewById(R.id.userinfo_icon).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // A lost post is reported and its text comes back.
        input.setText("再见");
        // A lost post shows a timeout toast and puts its text back in the input.
        losingRequests(() -> sheet.findViewById(R.id.btn_send).performClick());
        assertEquals("请求超时", toast());
        assertEquals("再见", input.getText().toString());
    }

    @Test
    public void commentAndLikerPagesComeBackAfterALostLoadMore() throws Exception {
        loginAs(newPhone());
        JSONArray second = api("queryVideoList", "pageNo", "2").getJSONArray("data");
        String id = second.getJSONObject(second.size() - 1).getString("id");
        // Twenty-one users each like and comment on the video, which is one more than the 20 rows
        // of a first page, so a load-more has exactly one row to bring. The feed opens as the last
        // of these users.
        for (int i = 0; i < 21; i++) {
            loginAs(newPhone());
            api("dianzan", "videoId", id);
            api("addVideoComment", "videoId", id, "comment", "MQ==", "isReply", "0", "replyId", "");
        }
        openFeed();
        BottomSheetFragment.newInstance(id).show(home.getSupportFragmentManager(), "comments");
        settle();
        // The lost load-more leaves 20 rows, and the retry brings in the 21st; the likers dialog
        // is checked the same way.
        assertArrayEquals(new int[]{20, 21}, loadMoreLostThenRetried(
                (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)));
        DiamondDialogFragment.newInstance(id, "0", "").show(home.getSupportFragmentManager(), "likers");
        settle();
        assertArrayEquals(new int[]{20, 21}, loadMoreLostThenRetried(
                (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)));
    }

    @Test
    public void rewardsDialogShowsAuthorAndLikers() throws Exception {
        loginAs(newPhone());
        openFeed();
        View first = page(0);
        first.findViewById(R.id.btn_star).performClick();
        settle();
        // Drops the first character that the page puts before the author's name.
        String author = text(first, R.id.player_tv_publisher_name).substring(1);
        first.findViewById(R.id.tv_chanzhuanshu).performClick();
        settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(author, ((TextView) dialog.findViewById(R.id.tv_username)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() >= 1);
        String me = PrefsUtil.getString(home, "userInfo", "username", "");
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = row(list, i).itemView;
            // After one like, the user must be listed among the likers with a reward of 4 points.
            found |= me.equals(((TextView) r.findViewById(R.id.tv_username)).getText().toString())
                    && "获得奇点:4".equals(((TextView) r.findViewById(R.id.tv_diamond)).getText().toString());
        }
        assertTrue(found);
    }

    @Test
    public void sharesAndCopiesLink() throws Exception {
        loginAs(newPhone());
        openFeed();
        String id = currentVideo();
        // Copying the link through item 4 does not count as a share, but sharing through item 0
        // does, so the server's count grows by exactly one.
        int shares = serverVideo(id).getIntValue("fenxiang");
        page(0).findViewById(R.id.btn_watch).performClick();
        ListView board = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(board).performItemClick(4);
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("shareVideo?videoId=" + id));
        page(0).findViewById(R.id.btn_watch).performClick();
        board = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(board).performItemClick(0);
        settle();
        assertEquals(shares + 1, serverVideo(id).getIntValue("fenxiang"));
    }

    @Test
    public void authorOpensProfileAndTabsSwitch() throws Exception {
        loginAs(newPhone());
        openFeed();
        page(0).findViewById(R.id.player_tv_publisher_name).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        // Clicking the author's name starts a profile for the user id that the app stored as
        // currentVideo.
        assertEquals(PrefsUtil.getString(home, "videoId", "currentVideo", ""), profile.getStringExtra("userId"));
        home.findViewById(R.id.rl_home_right).performClick();
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_ui_nickname).getVisibility());
        home.goVideoPalyPage();
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(0);
        settle();
        // Starting from home_pager item 0, iv_right moves the pager to item 1.
        home.findViewById(R.id.iv_right).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
    }
}
