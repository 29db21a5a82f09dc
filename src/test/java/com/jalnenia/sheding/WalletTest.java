/*
 * Robolectric tests of the wallet screens. Each test logs in a user, seeds coins, dividends or
 * invited sign-ups through the api helper, starts an activity and then checks its text views,
 * toasts and dialogs. Where a click first opens a confirmation dialog, confirm presses its
 * positive button and settle is called before the outcome is read. userWithCoins leaves 12 coins
 * held and 0.12 yuan of dividend pending, the figures most assertions check.
 */
package com.jalnenia.sheding;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.jalnenia.sheding.common.activity.DividendsListActivity;
import com.jalnenia.sheding.common.activity.FreezeListActivity;
import com.jalnenia.sheding.common.activity.QBListActivity;
import com.jalnenia.sheding.common.activity.WalletActivity;
import com.jalnenia.sheding.common.activity.WithdrawActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {

    /**
     * Finds the screen's recycler_view and hands it to the RecyclerView overload, so every list
     * activity tested here must use that id.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int position) throws Exception {
        return row((RecyclerView) activity.findViewById(R.id.recycler_view), position);
    }

    /**
     * Acts on whichever dialog was shown last, so it must come right after the click that opened
     * the confirmation.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Logs a new user in and collects its two bubbles (10 + 2 coins, 0.12 yuan pending). */
    private static void userWithCoins() {
        loginAs(newPhone());
        JSONArray bubbles = api("queryDaishouCoinList").getJSONArray("data");
        for (int i = 0; i < bubbles.size(); i++) {
            api("shouquDaibi", "id", bubbles.getJSONObject(i).getString("id"));
        }
    }

    @Test
    public void collectsDividendAndShowsFigures() throws Exception {
        userWithCoins();
        WalletActivity wallet = start(WalletActivity.class, null);
        // Before any dividend is collected: 12 coins held, none frozen, 0.12 yuan pending and 0
        // yuan collected.
        assertEquals("12", text(wallet, R.id.tv_hold_qb));
        assertEquals("0", text(wallet, R.id.tv_freeze_qb));
        assertEquals("待取分红：0.12元", text(wallet, R.id.tv_to_take));
        assertEquals("参与分红奇点(ODD)：12", text(wallet, R.id.tv_participation));
        assertEquals("0元", text(wallet, R.id.tv_dividends));
        // With 0 yuan collected, withdraw only toasts the 10-yuan minimum.
        wallet.findViewById(R.id.rl_withdraw).performClick();
        assertEquals("至少提现金额10元", toast());
        // Collecting asks for confirmation first, and settle is called before the toast and the
        // new figures are read.
        wallet.findViewById(R.id.tv_cash).performClick();
        confirm();
        settle();
        assertEquals("收取成功", toast());
        // The 0.12 yuan moves from pending to collected.
        assertEquals("0.12元", text(wallet, R.id.tv_dividends));
        assertEquals("待取分红：0元", text(wallet, R.id.tv_to_take));
        // With nothing pending, a second collect is refused by a toast and no dialog needs
        // confirming.
        wallet.findViewById(R.id.tv_cash).performClick();
        assertEquals("没有待收取的分红", toast());
        wallet.findViewById(R.id.rl_freeze).performClick();
        // Robolectric records the started intent, and getNextStartedActivity returns it so the
        // target class can be checked.
        assertEquals(FreezeListActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordListsShowCoinsDividendsAndFrozen() throws Exception {
        userWithCoins();
        // Collecting the dividend here creates the record the dividend list shows below.
        api("shouquFenhong");
        QBListActivity coins = start(QBListActivity.class, null);
        // Two coin records, one per collected bubble; their order is not fixed, so the title is
        // matched against either reward.
        assertEquals(2, ((RecyclerView) coins.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        TextView title = row(coins, 0).itemView.findViewById(R.id.tv_title);
        assertTrue(title.getText().toString().matches("新用户注册奖励|每日登录奖励"));
        DividendsListActivity dividends = start(DividendsListActivity.class, null);
        assertEquals("0.12元", ((TextView) row(dividends, 0).itemView.findViewById(R.id.tv_qb)).getText().toString());
        FreezeListActivity frozen = start(FreezeListActivity.class, null);
        // A fresh user has no frozen coins, so the first row must be the empty view, recognised by
        // layout_refresh on it or inside it.
        assertTrue(row(frozen, 0).itemView.findViewById(R.id.layout_refresh) != null
                || row(frozen, 0).itemView.getId() == R.id.layout_refresh);

        // This preset account is expected to hold two frozen records, the first being 12 coins
        // frozen for abnormal likes.
        loginAs("13800000001");
        frozen = start(FreezeListActivity.class, null);
        assertEquals("冻结明细", text(frozen, R.id.tv_title));
        assertEquals(2, ((RecyclerView) frozen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("异常点赞冻结", ((TextView) row(frozen, 0).itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("12", ((TextView) row(frozen, 0).itemView.findViewById(R.id.tv_qb)).getText().toString());
    }

    @Test
    public void recordPagesComeBackAfterALostLoadMore() throws Exception {
        loginAs(newPhone());
        // The fresh user's auto_id from the userInfo preferences serves as the invite code.
        String code = com.jalnenia.sheding.utils.PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "auto_id", "");
        // 21 invited sign-ups plus the registration and login rewards give 23 records. With 20
        // rows on a page, the second page holds 3.
        for (int i = 0; i < 21; i++) {
            signUpInvited(newPhone(), code);
        }
        JSONArray bubbles = api("queryDaishouCoinList").getJSONArray("data");
        for (int i = 0; i < bubbles.size(); i++) {
            api("shouquDaibi", "id", bubbles.getJSONObject(i).getString("id"));
            // Collecting the dividend after every bubble gives one dividend record per bubble, so
            // that list also reaches 23.
            api("shouquFenhong");
        }
        QBListActivity coins = start(QBListActivity.class, null);
        // 20 rows after the first page, then 23 once the lost load-more is retried.
        assertArrayEquals(new int[]{20, 23}, loadMoreLostThenRetried((RecyclerView) coins.findViewById(R.id.recycler_view)));
        DividendsListActivity dividends = start(DividendsListActivity.class, null);
        assertArrayEquals(new int[]{20, 23}, loadMoreLostThenRetried((RecyclerView) dividends.findViewById(R.id.recycler_view)));
    }

    @Test
    public void withdrawsOrIsRefused() throws Exception {
        userWithCoins();
        api("shouquFenhong");
        WithdrawActivity withdraw = start(WithdrawActivity.class, new Intent().putExtra("money", "0.12"));
        EditText money = withdraw.findViewById(R.id.et_money);
        EditText account = withdraw.findViewById(R.id.et_account);
        // The checks fire in a fixed order: empty amount, empty account, the 0.01 minimum, then
        // the format. Each step sets only what passes the earlier checks, so "0" reaches the
        // account check before the minimum.
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入提现金额", toast());
        money.setText("0");
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入收款账户", toast());
        account.setText("user@example.com");
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals("提现金额必须大于0.01", toast());
        money.setText("1.2.3");
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入正确的提现金额", toast());
        // The over-limit toast comes only after confirm and settle, not from the checks above,
        // because 0.5 exceeds the 0.12 available.
        money.setText("0.5");
        withdraw.findViewById(R.id.btn_sure).performClick();
        confirm();
        settle();
        assertEquals("提现金额超过可提现分红", toast());
        money.setText("0.1");
        withdraw.findViewById(R.id.btn_sure).performClick();
        confirm();
        settle();
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("提现成功", done.getTitleView().getText().toString());
        // Pressing the success dialog's button finishes the screen.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(withdraw.isFinishing());
        // 0.12 minus the 0.1 withdrawn leaves 0.02.
        assertEquals("0.02", api("getWalletMessage").getJSONObject("data").getString("fenhongzongshu"));
    }

    @Test
    public void amountFilterRules() throws Exception {
        loginAs(newPhone());
        WithdrawActivity withdraw = start(WithdrawActivity.class, new Intent().putExtra("money", "20"));
        EditText money = withdraw.findViewById(R.id.et_money);
        // A dot cannot start the amount.
        money.append(".");
        assertEquals("", money.getText().toString());
        // After a leading 0 only a dot may follow, so 5 is dropped and "0" stays.
        money.append("0");
        money.append("5");
        assertEquals("0", money.getText().toString());
        // At most two decimals: the 3 is dropped, giving 0.12.
        money.append(".");
        money.append("1");
        money.append("2");
        money.append("3");
        assertEquals("0.12", money.getText().toString());
        money.setText("");
        money.append("5");
        // Inserting 0 before 5 would make a leading zero, so the edit is refused.
        money.getText().insert(0, "0");
        assertEquals("5", money.getText().toString());
        money.setText("");
        money.append("12345");
        // A dot at index 2 would leave 345, three decimals, so it is refused. At index 3 it leaves
        // 45 and is kept.
        money.getText().insert(2, ".");
        assertEquals("12345", money.getText().toString());
        money.getText().insert(3, ".");
        assertEquals("123.45", money.getText().toString());
        // A third decimal is refused even when typed at the end.
        money.getText().insert(6, "6");
        assertEquals("123.45", money.getText().toString());
        // A replacement is judged on the whole result: 123 becomes 9 and 9.45 is kept.
        money.getText().replace(0, 3, "9");
        assertEquals("9.45", money.getText().toString());
        // Text with a non-digit is dropped whole rather than stripped to 1.
        money.setText("1元");
        assertEquals("", money.getText().toString());
    }
}
