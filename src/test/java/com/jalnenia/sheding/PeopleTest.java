/*
 * Exercises the profile and people screens against the test backend. It covers the user's own
 * video list with paged loading, playback and deletion; the follow and fan lists; the invited-user
 * list; another user's profile and its follow broadcast; and profile editing with and without a
 * new avatar. Most tests log in a fresh phone, seed data through api calls, start an activity, and
 * then read rows and labels through the row and text helpers after settle. ownVideosPlayAndDelete
 * deletes the videos it created through api calls before it ends.
 */
package com.jalnenia.sheding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnenia.sheding.common.activity.AlreadyInvitedActivity;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.activity.OtherUserInfoActivity;
import com.jalnenia.sheding.common.activity.UserInfoActivity;
import com.jalnenia.sheding.common.activity.WatchAndFansActivity;
import com.jalnenia.sheding.play.TCVodPlayerActivity;
import com.jalnenia.sheding.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends AppTest {

    /**
     * Reads a "userInfo" preference with "" as the default, so an absent key compares equal to an
     * empty one.
     */
    private static String prefs(String key) {
        return PrefsUtil.getString(TCApplication.getApplication(), "userInfo", key, "");
    }

    @Test
    public void ownVideosPlayAndDelete() throws Exception {
        loginAs(newPhone());
        // Twenty-one videos are added, and the expected pair 20 and 21 from
        // loadMoreLostThenRetried shows a first page of twenty followed by one more item once the
        // retried load succeeds.
        for (int i = 0; i < 21; i++) {
            api("addVideo", "fileId", "f", "videoUrl", "https://media.example:8443/sheding/files/videos/clip1.mp4",
                    "coverUrl", "https://media.example:8443/sheding/files/covers/c1.png", "title", "dGl0bGU=");
        }
        HomeActivity home = start(HomeActivity.class, null);
        // rl_home_right opens the user's own tab page, and the video list sits in the first child
        // of the viewpager.
        home.findViewById(R.id.rl_home_right).performClick();
        settle();
        ViewPager tabs = home.findViewById(R.id.viewpager);
        RecyclerView list = tabs.getChildAt(0).findViewById(R.id.main_rv_video_list);
        assertArrayEquals(new int[]{20, 21}, loadMoreLostThenRetried(list));
        // The same paging check runs on the public profile of the same user id.
        OtherUserInfoActivity other = start(OtherUserInfoActivity.class, new Intent().putExtra("userId", prefs("userid")));
        assertArrayEquals(new int[]{20, 21}, loadMoreLostThenRetried((RecyclerView) other.findViewById(R.id.main_rv_video_list)));
        // The list scrolls back to the top so that rows 0 and 1 are laid out before row() reads
        // them, and the empty-list label must stay hidden.
        list.scrollToPosition(0);
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.tv_listview_empty).getVisibility());
        // Clicking the second row opens the player at index 1 with all 21 videos in its pager, so
        // the player receives the whole loaded list, not just the clicked item.
        row(list, 1).itemView.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(TCVodPlayerActivity.class.getName(), play.getComponent().getClassName());
        TCVodPlayerActivity player = start(TCVodPlayerActivity.class, play);
        android.support.v4.view.PagerAdapter videos = ((fr.castorflex.android.verticalviewpager.VerticalViewPager)
                player.findViewById(R.id.vertical_view_pager)).getAdapter();
        assertEquals(21, videos.getCount());
        assertEquals(1, ((fr.castorflex.android.verticalviewpager.VerticalViewPager) player.findViewById(R.id.vertical_view_pager)).getCurrentItem());
        // A long click followed by confirming the dialog deletes that row's video, and both the
        // list and the backend drop to 20 items.
        row(list, 0).itemView.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("删除视频成功", toast());
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(20, api("queryUserVideo", "queryUserId", prefs("userid"), "type", "1", "pageNo", "1").getJSONArray("data").size());
        // The remaining twenty videos fit on page 1, so deleting each entry returned there removes
        // everything this test added.
        for (Object o : api("queryUserVideo", "queryUserId", prefs("userid"), "type", "1", "pageNo", "1").getJSONArray("data")) {
            api("delVideo", "videoId", ((com.alibaba.fastjson.JSONObject) o).getString("id"));
        }
    }

    @Test
    public void followListFollowsAndUnfollows() throws Exception {
        loginAs(newPhone());
        // The user follows user "1", and the cached watch value is set to "1" so the toggle's
        // effect shows: unfollowing writes "0" and following again writes "1".
        api("guanzhuUser", "guanzhuUserId", "1");
        PrefsUtil.setString(TCApplication.getApplication(), "userInfo", "watch", "1");
        // Type "1" selects the follow list with the "关注" header, while type "2", used below,
        // selects the fans list with the "粉丝" header.
        Intent intent = new Intent().putExtra("id", prefs("userid")).putExtra("type", "1");
        WatchAndFansActivity follows = start(WatchAndFansActivity.class, intent);
        assertEquals("关注", text(follows, R.id.textHeaderTitle));
        RecyclerView list = follows.findViewById(R.id.recycler_view);
        View first = row(list, 0).itemView;
        assertEquals("小鹿", text(first, R.id.tv_username));
        assertEquals("已关注", text(first, R.id.btn_watch));
        // The button reads "已关注" while the user is following; one tap flips it to "关注" after
        // settle, and another tap restores the follow.
        first.findViewById(R.id.btn_watch).performClick();
        settle();
        assertEquals("关注", text(row(list, 0).itemView, R.id.btn_watch));
        assertEquals("0", prefs("watch"));
        row(list, 0).itemView.findViewById(R.id.btn_watch).performClick();
        settle();
        assertEquals("1", prefs("watch"));
        // Clicking the row body opens that user's profile with userId "1".
        row(list, 0).itemView.performClick();
        assertEquals("1", shadowOf(follows).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void fansListHidesOwnButtonAndRefusesSelf() throws Exception {
        String me = loginAs(newPhone());
        api("guanzhuUser", "guanzhuUserId", "1");
        WatchAndFansActivity fans = start(WatchAndFansActivity.class, new Intent().putExtra("id", "1").putExtra("type", "2"));
        assertEquals("粉丝", text(fans, R.id.textHeaderTitle));
        RecyclerView list = fans.findViewById(R.id.recycler_view);
        // In the fans list of user "1", each row's follow button is invisible only on the row
        // whose name matches the logged-in user's name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = row(list, i).itemView;
            boolean mine = text(r, R.id.tv_username).equals(prefs("username"));
            assertEquals(mine ? View.INVISIBLE : View.VISIBLE, r.findViewById(R.id.btn_watch).getVisibility());
        }
        // The backend also refuses following oneself, returning its message in "msg".
        assertEquals("不能关注自己", api("guanzhuUser", "guanzhuUserId", me).getString("msg"));
    }

    @Test
    public void invitedAndFollowedListsEndAfterTheirLastPage() throws Exception {
        String me = loginAs(newPhone());
        String code = prefs("auto_id");
        String first = null;
        // Twenty-one fresh phones sign up with this user's invite code and are each followed, so
        // both the invited list and the follow list need a second page.
        for (int i = 0; i < 21; i++) {
            String friend = newPhone();
            first = first == null ? friend : first;
            api("guanzhuUser", "guanzhuUserId", signUpInvited(friend, code));
        }
        AlreadyInvitedActivity invited = start(AlreadyInvitedActivity.class, null);
        RecyclerView list = invited.findViewById(R.id.recycler_view);
        // The earliest invitee heads the list, shown as "用户" plus the phone from index 7; for
        // 13800000009, substring(7) is "0009".
        assertEquals("用户" + first.substring(7), text(row(list, 0).itemView, R.id.tv_username));
        assertEquals(21, scrolledToEnd(list));
        WatchAndFansActivity follows = start(WatchAndFansActivity.class, new Intent().putExtra("id", me).putExtra("type", "1"));
        assertEquals(21, scrolledToEnd((RecyclerView) follows.findViewById(R.id.recycler_view)));
    }

    /**
     * Scrolls to the last item three times, settling after each, so that extra scrolls happen
     * after the final page has loaded, and then returns the item count; the callers expect the
     * count to stop at 21.
     */
    private static int scrolledToEnd(RecyclerView list) throws Exception {
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void otherProfileFollowsAndBroadcasts() throws Exception {
        loginAs(newPhone());
        // Stores "v2" as the current video id under "videoId"/"fileid", and the follow broadcast
        // must carry it as its "id" extra.
        PrefsUtil.setString(TCApplication.getApplication(), "videoId", "fileid", "v2");
        final List<Intent> heard = new ArrayList<>();
        // A local receiver for the "dowatch" action records each intent the profile broadcasts
        // when following.
        LocalBroadcastManager.getInstance(TCApplication.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("dowatch"));
        OtherUserInfoActivity other = start(OtherUserInfoActivity.class, new Intent().putExtra("userId", "2"));
        assertEquals("阿杰", text(other, R.id.tv_name));
        String fans = text(other, R.id.tv_fans);
        RecyclerView videos = other.findViewById(R.id.main_rv_video_list);
        assertTrue(videos.getAdapter().getItemCount() > 0);
        other.findViewById(R.id.btn_guanzhu).performClick();
        settle();
        assertEquals("已关注", text(other, R.id.btn_guanzhu));
        // The fans label is a number followed by "粉丝"; the expected text strips the suffix and
        // adds one, so "5粉丝" becomes "6粉丝".
        assertEquals((Integer.parseInt(fans.replace("粉丝", "")) + 1) + "粉丝", text(other, R.id.tv_fans));
        assertEquals("v2", heard.get(0).getStringExtra("id"));
        assertEquals("yes", heard.get(0).getStringExtra("watch"));
        other.findViewById(R.id.tv_fans).performClick();
        // Tapping the fans count opens the list for user "2" with type "2", the fans list.
        Intent list = shadowOf(other).getNextStartedActivity();
        assertEquals("2", list.getStringExtra("id"));
        assertEquals("2", list.getStringExtra("type"));
    }

    @Test
    public void editsProfileWithAndWithoutAvatar() throws Exception {
        loginAs(newPhone());
        UserInfoActivity edit = start(UserInfoActivity.class, null);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("");
        // An empty nickname is refused with a toast, and the screen stays open.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能为空", toast());
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("新名字");
        ((EditText) edit.findViewById(R.id.et_sign)).setText("新签名");
        // Saving a name and signature stores both in "userInfo" and finishes the editor.
        edit.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals("新名字", prefs("username"));
        assertEquals("新签名", prefs("sign"));
        assertTrue(edit.isFinishing());

        edit = start(UserInfoActivity.class, null);
        // A four-byte temporary file is handed back as the picked image.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        edit.findViewById(R.id.iv_head).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());
        // Delivering the pick result sets the EDIT_USER_PHOTO flag; after saving, user_photo holds
        // an uploaded path under files/uploads/head_.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(PrefsUtil.getBoolean(edit, "userInfo", "EDIT_USER_PHOTO", false));
        edit.findViewById(R.id.btn_save).performClick();
        settle();
        assertTrue(prefs("user_photo").startsWith("files/uploads/head_"));
        assertFalse(prefs("user_photo").isEmpty());
        assertTrue(edit.isFinishing());
    }
}
