/*
 * Filters out repeated clicks by keeping the last click time for each view id within each
 * activity, in one static map shared by all callers. isDoubleClick compares the current time with
 * the stored time and writes the new time in every branch. removeClickView forgets an activity's
 * whole record, so that activity's next click counts as the first.
 */
package com.jalnenia.sheding.utils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ClickUtil {
    // 每个 Activity 记录其 view id 对应的上次点击时间
    private static Map<Activity, SparseArray<Long>> viewIdMap = new HashMap<>();

    /**
     * 判断两次点击的间隔，如果小于500毫秒，则认为是多次无效点击
     *
     * @return 是否两次点击小于事件间隔
     */
    public static boolean isDoubleClick(Activity activity, View view) {
        // Uses a fixed window of 500 ms.
        return isDoubleClick(activity, 500, view);
    }

    /**
     * 判断两次点击的间隔，如果小于给定的毫秒数，则认为是多次无效点击
     *
     * @return 是否两次点击小于事件间隔
     */
    public static boolean isDoubleClick(Activity activity, long millis, View view) {
        boolean isDouble;
        // The first check for an activity only records the time and returns false, without
        // comparing anything.
        if (!viewIdMap.containsKey(activity)) {
            SparseArray<Long> viewIdArray = new SparseArray<>();
            // Entries are keyed by view id, so two views with the same id in one activity share
            // one timestamp.
            viewIdArray.put(view.getId(), System.currentTimeMillis());
            viewIdMap.put(activity, viewIdArray);
            isDouble = false;
        } else {
            SparseArray<Long> viewIdArray = viewIdMap.get(activity);
            // The map step runs on a new thread, but blockingFirst below makes the caller wait, so
            // the answer still comes back synchronously. A view with no entry becomes the text
            // "null" through String.valueOf.
            isDouble = Flowable.just(viewIdArray).subscribeOn(Schedulers.newThread()).map(new Function<SparseArray<Long>, Object>() {
                @Override
                public Object apply(SparseArray<Long> longSparseArray) {
                    return String.valueOf(viewIdArray.get(view.getId()));
                }
            }).to(new Function<Flowable<Object>, Boolean>() {
                @Override
                public Boolean apply(Flowable<Object> objectFlowable) throws Exception {
                    String viewTime = (String) objectFlowable .blockingFirst();
                    boolean status = false;
                    if (viewTime.equals("null")) {
                        status = false;
                        viewIdArray.put(view.getId(), System.currentTimeMillis());
                    } else {
                        long clickTime = System.currentTimeMillis();
                        // Example with millis 500: a stored 1000 and a current 1300 give 300 <
                        // 500, so the result is true. The stored time then becomes 1300, so clicks
                        // 300 ms apart keep returning true.
                        if (clickTime - Long.parseLong(viewTime) < millis) {
                            status = true;
                            viewIdArray.put(view.getId(), clickTime);
                        } else {
                            status = false;
                            viewIdArray.put(view.getId(), clickTime);
                        }
                    }
                    return status;
                }
            });
        }
        return isDouble;
    }

    /**
     * Does nothing for an activity that has no record.
     */
    public static void removeClickView(Activity activity) {
        if (viewIdMap.containsKey(activity)) {
            viewIdMap.remove(activity);
        }
    }
}
