/*
 * Shows a vertically swiped feed of short videos, with one pager page and one TXVodPlayer per
 * video. The list comes either from the hosting activity's intent ("txlive_info_list") or from
 * paged POST requests to queryVideoList. jsonArrayToTCVideoInfoList turns a reply into entries of
 * mTCLiveInfoList, and initPlayerSDK then builds a fresh MyPagerAdapter over that list. The page
 * transformer treats the page sitting at offset 0 as current: it resumes that page's player and
 * stores it in mTXVodPlayer, which tap handling, call muting and the lifecycle paths then act on.
 * mCurrentPosition is shared state read by the like, follow, share and refill code. The visibility
 * hint, onPause/onResume and a "PageState" broadcast all pause or resume the player and stop or
 * start a one-second timer that counts time spent with no likes left.
 */
package com.jalnenia.sheding.custommain;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.douyinloadingview.DYLoadingView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.orhanobut.logger.Logger;
import com.jalnenia.sheding.R;
import com.jalnenia.sheding.TCApplication;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.bean.User;
import com.jalnenia.sheding.common.fragment.BaseFragment;
import com.jalnenia.sheding.common.fragment.DiamondDialogFragment;
import com.jalnenia.sheding.common.utils.DownloadUtil;
import com.jalnenia.sheding.common.utils.TCUtils;
import com.jalnenia.sheding.common.widget.BottomSheetFragment;
import com.jalnenia.sheding.mainui.list.TCVideoInfo;
import com.jalnenia.sheding.utils.ClickUtil;
import com.jalnenia.sheding.utils.Constants;
import com.jalnenia.sheding.utils.HttpHelper;
import com.jalnenia.sheding.utils.PrefsUtil;
import com.jalnenia.sheding.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the VOD listener for every page's player, so onPlayEvent must tell players apart
 * by the player argument. It is also the pull-to-refresh listener. The static instance reference
 * is set in onCreateView, so getInstance returns null until a view has been created.
 */
public class TCVodPlayerFragment extends BaseFragment implements ITXVodPlayListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "TCVodPlayerActivity";

    /**
     * Assigned only in onCreateView and not reset anywhere in this class, so after onDestroyView
     * it still refers to this fragment.
     */
    private static TCVodPlayerFragment instance;

    /*UI*/
    private ImageView mIvCover;
    /**
     * Pause indicator. A single tap that pauses shows it; resuming, selecting a page, regaining
     * visibility and onResume hide it again.
     */
    private ImageView ivStartPlay;
    private TextView mTvBack;
    /**
     * Views inside pages are found through this pager by tags that instantiateItem builds from the
     * list index, such as "guanzhu3", "badgeView3" and "btnWatch3".
     */
    private VerticalViewPager mVerticalViewPager;
    /**
     * Render view of the current page. The page transformer reassigns it, and the lifecycle paths
     * call onResume/onPause on it.
     */
    private TXCloudVideoView mTXCloudVideoView;
    /*播放*/
    private TXVodPlayer mTXVodPlayer;
    /**
     * Fetched lazily by the follow-shot click before downloadVideo reads fps and sample rate
     * through it.
     */
    private TXVideoInfoReader mVideoInfoReader;
    /**
     * Replaced by a new adapter on every initPlayerSDK call, that is, after each non-empty page
     * load and on the intent path.
     */
    private MyPagerAdapter mPagerAdapter;
    private ProgressDialog mDownloadProgressDialog;

    /**
     * Backing list of the adapter. initDatas replaces the whole object, reloadLiveList appends
     * each page, and a refresh clears it when the reply arrives.
     */
    private List<TCVideoInfo> mTCLiveInfoList = new ArrayList<>();
    private int mInitTCLiveInfoPosition; // 开始播放的index
    /**
     * True means no list has been shown yet. lazyLoad does nothing once this is false. The server
     * path clears it only after a non-empty page arrives.
     */
    private boolean mHasLoadedOnce = true; // 防止重复加载

    private Button mBtnFollowShot;
    private View view;//fragment布局
    private SwipeRefreshLayout refreshLayout;//下拉刷新布局
    /**
     * One-based page number sent to the server. It goes up when the last page is selected, back
     * down when that page comes back empty, and to 1 on refresh.
     */
    private int pageNo = 1;
    /**
     * Written by both onPageScrolled and onPageSelected. It is read as an index into
     * mTCLiveInfoList by most click handlers, by the transformer and by the timers.
     */
    private int mCurrentPosition;//当前播放视频
    /**
     * Lags one selection behind: onPageSelected calls addReadRecord before updating it, so the
     * report names the video that was just left.
     */
    private int mReadPosition;// the video whose watch time is counting
    private DYLoadingView loadingView;//加载视频转圈象
    private LocalBroadcastManager broadcastManager;//去关注广播
    /**
     * Becomes false on a "PageState" onPause broadcast and true on onResume. onPause/onResume act
     * only when both this flag and the inherited isVisible are true, so a pause already done by
     * the broadcast is not repeated.
     */
    private boolean visible = true;//是否可见,用于fragment周期成调用
    /**
     * Start of the current viewing span, in epoch milliseconds. It is reset by initPlayerSDK,
     * every resume and pause path, the visibility hint and each reported swipe.
     */
    private long currentTimeMillis = 0;//当前视频开始观看的时间

    /**
     * 关注状态变化时同步更新对应视频的关注按钮
     */
    private BroadcastReceiver watchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            String change = intent.getStringExtra("watch");
            // At most one entry changes per broadcast: the current video if its fileid matches,
            // otherwise the first matching index found by the scan. A later entry with the same
            // fileid keeps its old state.
            if (!TextUtils.equals(mTCLiveInfoList.get(mCurrentPosition).fileid, id)) {
                for (int i = 0; i < mTCLiveInfoList.size(); i++) {
                    // Returns null for pages that are not attached, because only neighbouring
                    // pages exist. In that case only the data changes, and instantiateItem reads
                    // isGuanzhu when the page is built again.
                    ImageView isGuanzhu = (ImageView) mVerticalViewPager.findViewWithTag("guanzhu" + i);
                    if (TextUtils.equals(mTCLiveInfoList.get(i).fileid, id)) {
                        if (TextUtils.equals(change, "yes")) {
                            mTCLiveInfoList.get(i).isGuanzhu = "1";
                            if (isGuanzhu != null) {
                                isGuanzhu.setVisibility(View.GONE);
                            }
                            return;
                        }
                        mTCLiveInfoList.get(i).isGuanzhu = "0";
                        if (isGuanzhu != null) {
                            isGuanzhu.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                return;
            }
            ImageView isGuanzhu = (ImageView) mVerticalViewPager.findViewWithTag("guanzhu" + mCurrentPosition);
            if (TextUtils.equals(change, "yes")) {
                mTCLiveInfoList.get(mCurrentPosition).isGuanzhu = "1";
                if (isGuanzhu != null) {
                    isGuanzhu.setVisibility(View.GONE);
                }
            } else {
                mTCLiveInfoList.get(mCurrentPosition).isGuanzhu = "0";
                if (isGuanzhu != null) {
                    isGuanzhu.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * One record per instantiated page. pos ties it to the list index. isBegin is set by the
     * first-frame event so that a later begin event knows the cover can be removed.
     */
    class PlayerInfo {

        public String playURL;
        public View   playerView;
        public TXVodPlayer txVodPlayer;
        public int pos;
        public int reviewstatus;
        public boolean isBegin;
    }

    /**
     * Mutes the referenced player while a call is ringing or active, and unmutes it when the line
     * goes idle. The player is held weakly, so registering this listener with the system does not
     * by itself keep a player alive.
     */
    static class TXPhoneStateListener extends PhoneStateListener {
        /**
         * Package-visible on purpose: the page transformer swaps in the newly current player here.
         */
        WeakReference<TXVodPlayer> mPlayer;

        public TXPhoneStateListener(TXVodPlayer player) {
            mPlayer = new WeakReference<TXVodPlayer>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Can be null. initPhoneListener runs from onCreateView before any page has a player,
            // so the reference starts out wrapping null until the transformer replaces it.
            TXVodPlayer player =  mPlayer.get();
            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
                //电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.setMute(false);
                    }
                    break;
            }
        }
    }
    /**
     * Created once per view in initPhoneListener. onDestroyView unregisters it with LISTEN_NONE
     * and nulls it, so the next view registers a fresh one.
     */
    private PhoneStateListener mPhoneListener = null;
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The old list is not cleared here. reloadLiveList clears it only when the reply arrives
        // while the layout is still refreshing, so the old pages stay until then.
        pageNo = 1;
        reloadLiveList(0);
    }

    public static TCVodPlayerFragment getInstance() {
        return instance;
    }

    /**
     * Runs from onActivityCreated because it needs the activity context. It is paired with the
     * unregister call in onDestroyView.
     */
    private void registerReceiver() {
        //使用LocalBroadcastManager
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dowatch");// 添加 Action
        broadcastManager.registerReceiver(watchReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_player, container, false);
        instance = this;
        // Restores the tick count of addZanRunnable, which the pause and destroy paths save under
        // the same key, so the count without likes carries across view recreation.
        seconds = PrefsUtil.getInt(getActivity(), "time", "millisecond", 0);
        initViews();
        // Runs after initViews. Since no player exists yet, the listener starts with an empty weak
        // reference.
        initPhoneListener();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a "type" extra of "onResume" or "onPause"; see PageStateBroadCastReceiver.
        pageStateBroadCastReceiver = new PageStateBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter("PageState");
        // Registered on the activity here and unregistered in onDestroy.
        getActivity().registerReceiver(pageStateBroadCastReceiver, intentFilter);
        Logger.d("广播已注册");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(pageStateBroadCastReceiver);
    }

    /**
     * Registration happens on every call, but a listener is created only when none exists. That
     * listener is cleared in onDestroyView.
     */
    private void initPhoneListener(){
        if (mPhoneListener == null) {
            mPhoneListener = new TXPhoneStateListener(mTXVodPlayer);
        }
        TelephonyManager tm = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Replaces mTCLiveInfoList with the list carried by the intent. The start index defaults to 0
     * when the extra is absent.
     */
    private void initDatas() {
        Intent intent = getActivity().getIntent();
        mTCLiveInfoList = (List<TCVideoInfo>) intent.getSerializableExtra("txlive_info_list");
        mInitTCLiveInfoPosition = intent.getIntExtra("txlive_info_position", 0);
    }

    /**
     * 将分享按钮图标切换为微信好友图标
     *
     * @param position 视频位置
     */
    private void setImg(int position) {
        // Run by mHandler ten seconds after a page is selected. It looks the button up by its tag,
        // so it targets whichever page mCurrentPosition names at that moment.
        ImageView btnWatch = (ImageView) mVerticalViewPager.findViewWithTag("btnWatch" + position);
        btnWatch.setBackgroundResource(R.drawable.icon_wechat_frend);
    }

    private void initViews() {
        loadingView = (DYLoadingView) view.findViewById(R.id.dy3);//加载控件开始加载
        // Spinner shown until a page's player reports it has started playing; the per-page play
        // listener then toggles it.
        loadingView.start();
        likeButton = (LikeButton) view.findViewById(R.id.likeBtn);
        // The like button only plays an animation on double tap. The liked callback hides it and
        // resets it two seconds later, so the next double tap can animate again from the unliked
        // state.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(final LikeButton likeButton) {
                //此处设置两秒后恢复likebutton隐藏
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeButton.setVisibility(View.GONE);
                        likeButton.setLiked(false);
                    }
                }, 2000);
            }

            @Override
            public void unLiked(LikeButton likeButton) {

            }
        });
        mIvCover = (ImageView) view.findViewById(R.id.player_iv_cover);
        mTvBack = (TextView) view.findViewById(R.id.player_tv_back);
        ivStartPlay = (ImageView) view.findViewById(R.id.iv_start_play);
        mTvBack.setVisibility(View.GONE);
        mBtnFollowShot = (Button) view.findViewById(R.id.btn_follow_shot);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh calls onRefresh. It is enabled only while the first page is selected;
        // see onPageSelected.
        refreshLayout.setOnRefreshListener(this);

        mBtnFollowShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtained on the first click only. downloadVideo calls getVideoFileInfo on it in
                // both the cached and the downloaded branch.
                if (mVideoInfoReader == null) {
                    mVideoInfoReader = TXVideoInfoReader.getInstance();
                }
                downloadVideo();
            }
        });
        // Cannot be cancelled by back or an outside touch, so it stays until a download callback
        // or the cached-file branch dismisses it.
        mDownloadProgressDialog = new ProgressDialog(getActivity());
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDownloadProgressDialog.setCancelable(false);
        mDownloadProgressDialog.setCanceledOnTouchOutside(false);

        mVerticalViewPager = (VerticalViewPager) view.findViewById(R.id.vertical_view_pager);
        // Keeps one neighbour on each side instantiated. Each instantiated page creates its own
        // player in instantiateItem, so neighbours are prepared before they are swiped to.
        mVerticalViewPager.setOffscreenPageLimit(1);
        mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                TXLog.i(TAG, "mVerticalViewPager, onPageScrolled position = " + position);
                // During a drag this is the index of the left-most visible page, so
                // mCurrentPosition can briefly name the previous video until the swipe settles.
                mCurrentPosition = position;
                // 记录当前播放的视频
                if (mTCLiveInfoList != null && mTCLiveInfoList.size() > 0) {
                    // Publishes the current creator id and fileid to the "videoId" preferences on
                    // every scroll frame. Empty strings are written when the list is empty, so
                    // readers do not see a stale video.
                    PrefsUtil.setString(getActivity(), "videoId", "currentVideo", mTCLiveInfoList.get(mCurrentPosition).createUser.getId());
                    PrefsUtil.setString(getActivity(), "videoId", "fileid", mTCLiveInfoList.get(mCurrentPosition).fileid);
                } else {
                    PrefsUtil.setString(getActivity(), "videoId", "currentVideo", "");
                    PrefsUtil.setString(getActivity(), "videoId", "fileid", "");

                }
            }

            @Override
            public void onPageSelected(int position) {
                TXLog.i(TAG, "mVerticalViewPager, onPageSelected position = " + position);
                mCurrentPosition = position;
                //10秒后切换分享图标
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 10000);

                if (ivStartPlay.getVisibility() == View.VISIBLE) {
                    ivStartPlay.setVisibility(View.GONE);
                }
                // Reports how long the video just left was watched; it is skipped on the first
                // page. For example, a start time of 10000 and a swipe at 25000 send 15000 for
                // that video, and the new start becomes 25000. If no start was recorded (0), the
                // current time is used instead and 0 ms is reported.
                if (position > 0) {
                    long timeMillis = System.currentTimeMillis();
                    if (currentTimeMillis == 0) {
                        currentTimeMillis = System.currentTimeMillis();
                    }
                    long millis = timeMillis - currentTimeMillis;
                    Logger.e("currentTimeMillis:" + currentTimeMillis + "\ntimeMillis:" + timeMillis + "\nmillis:" + millis);
                    currentTimeMillis = timeMillis;
                    addReadRecord(String.valueOf(millis));
                }
                // Must follow addReadRecord, which reads this field to name the video being
                // reported.
                mReadPosition = position;
                // Refreshes the remaining-like badge of the page just selected.
                queryZanCount(mCurrentPosition);
                if (mTCLiveInfoList != null && mTCLiveInfoList.size() > 0) {
                    PrefsUtil.setString(getActivity(), "videoId", "currentVideo", mTCLiveInfoList.get(mCurrentPosition).createUser.getId());
                    PrefsUtil.setString(getActivity(), "videoId", "fileid", mTCLiveInfoList.get(mCurrentPosition).fileid);
                } else {
                    PrefsUtil.setString(getActivity(), "videoId", "currentVideo", "");
                    PrefsUtil.setString(getActivity(), "videoId", "fileid", "");

                }
                TXLog.i(TAG, "滑动后，让之前的播放器暂停，mTXVodPlayer = " + mTXVodPlayer);
                // Rewinds and pauses whatever player mTXVodPlayer holds at this moment. The new
                // page's player is resumed separately by the transformer once its page sits at
                // offset 0.
                if (mTXVodPlayer != null) {
                    mTXVodPlayer.seek(0);
                    mTXVodPlayer.pause();
                }
                // Pull-to-refresh is allowed only on the first page. On other pages a downward
                // swipe moves the pager instead.
                if (position == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                // 滑到最后一条时加载下一页
                if (position == mTCLiveInfoList.size() - 1 && !getActivity().getIntent().hasExtra("txlive_info_list")) {
                    pageNo++;
                    reloadLiveList(mCurrentPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    /**
     * Uses a cached copy under the external "MZUGC" folder, named from the play URL, when it
     * exists; otherwise it downloads there first. Each download callback switches to the UI thread
     * before touching the dialog or starting the recorder.
     */
    private void downloadVideo() {
        mDownloadProgressDialog.show();

        TCVideoInfo tcVideoInfo = mTCLiveInfoList.get(mCurrentPosition);
        File downloadFileFolder = new File(Environment.getExternalStorageDirectory(), "MZUGC");
        File downloadFile = new File(downloadFileFolder, DownloadUtil.getNameFromUrl(tcVideoInfo.playurl));
        if (downloadFile.exists()) {
            mDownloadProgressDialog.dismiss();
            // The cached branch dismisses the dialog at once and reads fps and sample rate from
            // the local file, just as the success callback does.
            TXVideoEditConstants.TXVideoInfo txVideoInfo = mVideoInfoReader.getVideoFileInfo(downloadFile.getAbsolutePath());
            startRecordActivity(downloadFile.getAbsolutePath(), (int) txVideoInfo.fps, txVideoInfo.audioSampleRate);
            return;
        }
        mDownloadProgressDialog.setMessage("正在下载...");
        DownloadUtil.get().download(tcVideoInfo.playurl, "MZUGC", new DownloadUtil.DownloadListener() {
            @Override
            public void onDownloadSuccess(final String path) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadProgressDialog.dismiss();
                        TXVideoEditConstants.TXVideoInfo txVideoInfo = mVideoInfoReader.getVideoFileInfo(path);
                        startRecordActivity(path, (int) txVideoInfo.fps, txVideoInfo.audioSampleRate);
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                TXCLog.i(TAG, "downloadVideo, progress = " + progress);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadProgressDialog.setMessage("正在下载..." + progress + "%");
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadProgressDialog.dismiss();
                        ToastUtils.showShort("下载失败");
                    }
                });
            }
        });

    }

    /**
     * Opens the recorder with the downloaded video. fps of zero or below falls back to 20. Sample
     * rates 8000, 16000, 32000 and 44100 pass through unchanged, and any other value becomes 48000
     * (for example, 22050 gives 48000).
     */
    private void startRecordActivity(String path, int fps, int audioSampleRate) {
        if (fps <= 0) {
            fps = 20; // 未获取到帧率时使用默认值
        }
        int audioSampleRateType;
        if (audioSampleRate == 8000) {
            audioSampleRateType = 8000;
        } else if (audioSampleRate == 16000) {
            audioSampleRateType = 16000;
        } else if (audioSampleRate == 32000) {
            audioSampleRateType = 32000;
        } else if (audioSampleRate == 44100) {
            audioSampleRateType = 44100;
        } else {
            audioSampleRateType = 48000;
        }
        Intent intent = new Intent(getActivity(), TCVideoRecordActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("key_video_editer_path", path);
        // Duration comes from the current page's player, not from the file, so mTXVodPlayer must
        // be set before follow-shot is used.
        intent.putExtra("duration", mTXVodPlayer.getDuration());
        intent.putExtra("audio_sample_rate", audioSampleRateType);
        intent.putExtra("record_config_fps", fps);
        startActivity(intent);
    }

    /**
     * Installs the page transformer and a new adapter over the current list. It restarts the
     * viewing span and starts the refill timer unless it is already running.
     */
    private void initPlayerSDK(int position) {
        mVerticalViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                TXLog.i(TAG, "mVerticalViewPager, transformPage pisition = " + position + " mCurrentPosition" + mCurrentPosition);
                // transformPage reports each page's offset from the current item, and exact 0
                // occurs only for a settled centre page. The switch therefore happens once per
                // landing, not on every drag frame.
                if (position == 0) {
                    ViewGroup viewGroup = (ViewGroup) page;
                    mIvCover = (ImageView) viewGroup.findViewById(R.id.player_iv_cover);
                    mTXCloudVideoView = (TXCloudVideoView) viewGroup.findViewById(R.id.player_cloud_view);
                    mTXCloudVideoView.setRenderMode(0);
                    // Looks the player up by mCurrentPosition rather than by the page passed in,
                    // so it relies on the pager listener having already updated the index.
                    PlayerInfo playerInfo = mPagerAdapter.findPlayerInfo(mCurrentPosition);
                    if (playerInfo != null) {
                        playerInfo.txVodPlayer.resume();
                        mTXVodPlayer = playerInfo.txVodPlayer;
                        mTXVodPlayer.setRenderMode(0);
                        // The call listener mutes the player that now plays.
                        if (mPhoneListener != null) {
                            ((TXPhoneStateListener) mPhoneListener).mPlayer = new WeakReference<TXVodPlayer>(mTXVodPlayer);
                        }
                    }
                }
            }
        });
        mPagerAdapter = new MyPagerAdapter();
        mVerticalViewPager.setAdapter(mPagerAdapter);
        // Only reopening after a later page load needs this jump. The first page starts at 0, and
        // lazyLoad positions the intent list itself.
        if (pageNo > 1) {
            mVerticalViewPager.setCurrentItem(position);
        }
        //设置赞播放时间
        currentTimeMillis = System.currentTimeMillis();
        // isRun keeps addZanRunnable from being posted twice. Every start path checks it, and
        // every stop path removes the callback and clears it.
        if (!isRun) {
            addZanHandler.postDelayed(addZanRunnable, 1000);
            isRun = true;
        }

    }

    /**
     * Called on the playback-end event to loop. It resumes mTXVodPlayer, the current page's
     * player, whichever player sent the event.
     */
    private void restartPlay() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer.resume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mTXCloudVideoView != null) {
                mTXCloudVideoView.onResume();
            }
            if (mTXVodPlayer != null) {
                mTXVodPlayer.resume();
            }
            // 记录当前播放的视频
            if (mTCLiveInfoList != null && mTCLiveInfoList.size() > 0) {
                PrefsUtil.setString(getActivity(), "videoId", "currentVideo", mTCLiveInfoList.get(mCurrentPosition).createUser.getId());
                PrefsUtil.setString(getActivity(), "videoId", "fileid", mTCLiveInfoList.get(mCurrentPosition).fileid);
            } else {
                PrefsUtil.setString(getActivity(), "videoId", "currentVideo", "");
                PrefsUtil.setString(getActivity(), "videoId", "fileid", "");

            }
            currentTimeMillis = System.currentTimeMillis();
            // ivStartPlay is null-checked because the hint can arrive before onCreateView has run.
            if (ivStartPlay != null && ivStartPlay.getVisibility() == View.VISIBLE) {
                ivStartPlay.setVisibility(View.GONE);
            }
            seconds = PrefsUtil.getInt(getActivity(), "time", "millisecond", 0);
            if (!isRun) {
                addZanHandler.postDelayed(addZanRunnable, 1000);
                isRun = true;
            }
        } else {
            if (mTXCloudVideoView != null) {
                mTXCloudVideoView.onPause();
            }

            if (mTXVodPlayer != null) {
                mTXVodPlayer.pause();
            }
            currentTimeMillis = System.currentTimeMillis();
            PrefsUtil.setInt(getActivity(), "time", "millisecond", seconds);
            addZanHandler.removeCallbacks(addZanRunnable);
            isRun = false;
        }
    }

    @Override
    protected void lazyLoad() {
        // Acts only until a list has been shown. The intent path clears the flag at once, while
        // the server path clears it only after a non-empty reply, so a repeated call before that
        // sends another request.
        if (mHasLoadedOnce) {
            if (getActivity().getIntent().hasExtra("txlive_info_list")) {
                // Started by TCVodPlayerActivity: the list it carries, from the tapped video.
                initDatas();
                mHasLoadedOnce = false;
                // pageNo is still 1 here, so initPlayerSDK does not move the pager itself; the
                // next line jumps to the video that was tapped.
                initPlayerSDK(mInitTCLiveInfoPosition);
                mVerticalViewPager.setCurrentItem(mInitTCLiveInfoPosition);
            } else {
                reloadLiveList(0);
            }
        }

    }

    /**
     * Tears down the view, every page's player, the call listener, the dowatch receiver and the
     * timer. The counter is saved so the next view can restore it.
     */
    @Override
    public void onDestroyView() {
        // Releases the view first, then the current player, then every page's player. The current
        // player reference is dropped, the call listener and the "dowatch" receiver are
        // unregistered, and the tick count is saved before the timer stops.
        super.onDestroyView();
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.onDestroy();
            mTXCloudVideoView = null;
        }
        stopPlay(true);
        if (mPagerAdapter != null) {
            mPagerAdapter.onDestroy();
        }
        mTXVodPlayer = null;
        if (mPhoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
        broadcastManager.unregisterReceiver(watchReceiver);
        PrefsUtil.setInt(getActivity(), "time", "millisecond", seconds);
        addZanHandler.removeCallbacks(addZanRunnable);
        isRun = false;
    }

    /**
     * With clearLastFrame true, the last video frame is cleared from the view.
     */
    protected void stopPlay(boolean clearLastFrame) {

        if (mTXVodPlayer != null) {
            mTXVodPlayer.stopPlay(clearLastFrame);
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {

        if (event == 2009) { // 分辨率改变
            int width = param.getInt("EVT_PARAM1");
            int height = param.getInt("EVT_PARAM2");
            // Frames wider than tall are rotated 270 degrees, and all others use 0. For example,
            // 1280x720 gives 270, while 720x1280 and 720x720 give 0.
            if (width > height) {
                player.setRenderRotation(270);
            } else {
                player.setRenderRotation(0);
            }
            return;
        } else if (event == 2006) { // 播放结束，重新播放
            restartPlay();
        } else if (event == 2003) { // 收到首帧
            // The first frame is recorded for any page's player. The cover is hidden only for the
            // current player, because mIvCover points at the current page's cover.
            PlayerInfo playerInfo = mPagerAdapter.findPlayerInfo(player);
            if (playerInfo != null) {
                playerInfo.isBegin = true;
            }
            if (mTXVodPlayer == player) {
                TXLog.i(TAG, "onPlayEvent, event I FRAME, player = " + player);
                mIvCover.setVisibility(View.GONE);
            }
        } else if (event == 2013) { // 点播准备完成
            // Players are created with auto-play off, so a prepared neighbour stays paused. Only
            // the current page's player is resumed here.
            if (mTXVodPlayer == player) {
                TXLog.i(TAG, "onPlayEvent, event prepared, player = " + player);
                mTXVodPlayer.resume();
            }
        } else if (event == 2004) { // 开始播放
            PlayerInfo playerInfo = mPagerAdapter.findPlayerInfo(player);
            // Begin alone is not enough: the cover is removed only if that player has already
            // shown its first frame.
            if (playerInfo != null && playerInfo.isBegin) {
                mIvCover.setVisibility(View.GONE);
                TXCLog.i(TAG, "onPlayEvent, event begin, cover remove");
            }
        } else if (event < 0) {
            if (mTXVodPlayer == player) {
                TXLog.i(TAG, "onPlayEvent, event prepared, player = " + player);
                switch (event) {
                    default:
                        break;
                }
            }
            // Any negative event from any page's player is shown to the user with its raw number.
            ToastUtils.showShort("event" + event);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }

    /**
     * position is the index to reopen after the adapter is rebuilt. The request carries the stored
     * user id, token and current pageNo. The reply is handled on the callback, which reads and
     * updates the list, pager and refresh layout.
     */
    private void reloadLiveList(final int position) {
        String user_id = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "userid", "");
        String token = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "token", "");
        //得到一个MyOkHttp对象
        MyOkHttp myOkHttp = TCApplication.getApplication().getMyOkHttp();
        String url = "https://api.shortvideo.example:8443/app/queryVideoList";
        myOkHttp.post()
                .url(url)
                .addParam("user_id", user_id)
                .addParam("token", token)
                .addParam("pageNo", "" + pageNo)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                // The layout is refreshing only for pull-to-refresh or refresh().
                                // In those cases the old list is replaced, while a paging reply is
                                // appended.
                                if (refreshLayout.isRefreshing()) {
                                    mTCLiveInfoList.clear();
                                    refreshLayout.setRefreshing(false);
                                }
                                JSONArray array = response.getJSONArray("data");
                                Logger.e(array.toString());

                                if (array != null && array.length() > 0) {
                                    // Lets page 0 of the new adapter schedule the share-icon
                                    // switch, since no page-selected event fires for the initial
                                    // page.
                                    isFirst = true;
                                    mTCLiveInfoList.addAll(jsonArrayToTCVideoInfoList(array));
                                    initPlayerSDK(position);
                                    mHasLoadedOnce = false;
                                    Logger.json(response.toString());
                                } else {
                                    // Undoes the increment made at the last page, so the next time
                                    // the end is reached the same page is asked for again. For
                                    // example, an empty page 3 sets pageNo back to 2.
                                    if (pageNo > 1) {
                                        pageNo--;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        // A status of 0 also shows the timeout toast; other failures are only
                        // logged. Both paths stop the refresh spinner.
                        if (statusCode == 0) {
                            ToastUtils.showShort("查询超时");
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * json数据转换实体类
     */
    private List<TCVideoInfo> jsonArrayToTCVideoInfoList(JSONArray data) {
        List<TCVideoInfo> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            TCVideoInfo tc = new TCVideoInfo();
            try {
                tc.fileid = data.getJSONObject(i).getString("id");
                tc.frontcover = data.getJSONObject(i).getString("dataCoverUrl");
                tc.title = data.getJSONObject(i).getString("dataFileName");
                tc.playurl = data.getJSONObject(i).getString("videoUrl");
                tc.nickname = data.getJSONObject(i).getJSONObject("createUser").getString("name");
                tc.likeCount = Integer.parseInt(data.getJSONObject(i).getString("dianzan"));
                tc.pinglunshu = Integer.parseInt(data.getJSONObject(i).getString("pinglunshu"));
                tc.fenxiangCount = Integer.parseInt(data.getJSONObject(i).getString("fenxiang"));
                tc.islike = data.getJSONObject(i).getString("isDianzan");
                tc.createTime = data.getJSONObject(i).getString("createDate");
                tc.leftZan = data.getJSONObject(i).getString("leftZan");
                tc.chanzuanshu = data.getJSONObject(i).getString("chanzuanshu");
                tc.isGuanzhu = data.getJSONObject(i).getString("isGuanzhu");
                // The nested creator object is re-serialized and parsed into User with fastjson.
                tc.createUser = com.alibaba.fastjson.JSONObject.parseObject(data.getJSONObject(i).getJSONObject("createUser").toString(), User.class);
                list.add(tc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Needs at least one entry to have parsed, since it reads index 0.
        Constants.LEFT_ZAN_COUNT = list.get(0).leftZan;
        return list;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible && visible) {
            if (mTXCloudVideoView != null) {
                mTXCloudVideoView.onPause();
            }
            if (mTXVodPlayer != null) {
                mTXVodPlayer.pause();
            }
            currentTimeMillis = System.currentTimeMillis();
            PrefsUtil.setInt(getActivity(), "time", "millisecond", seconds);
            addZanHandler.removeCallbacks(addZanRunnable);
            isRun = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible && visible) {
            if (mTXCloudVideoView != null) {
                mTXCloudVideoView.onResume();
            }
            if (mTXVodPlayer != null) {
                mTXVodPlayer.resume();
            }
            seconds = PrefsUtil.getInt(getActivity(), "time", "millisecond", 0);
            if (!isRun) {
                addZanHandler.postDelayed(addZanRunnable, 1000);
                isRun = true;
            }
            currentTimeMillis = System.currentTimeMillis();
            if (ivStartPlay.getVisibility() == View.VISIBLE) {
                ivStartPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps one PlayerInfo per instantiated page in playerInfoList. destroyItem stops and removes
     * them by list index.
     */
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds only pages currently instantiated, so the linear lookups below scan a short list.
         */
        ArrayList<PlayerInfo> playerInfoList = new ArrayList<PlayerInfo>();

        /**
         * Each page gets its own player with this fragment as listener. The players share one
         * cache folder of up to 10 items and have auto-play off. The HLS URL is used when it is
         * non-empty, otherwise the plain play URL.
         */
        protected PlayerInfo instantiatePlayerInfo(int position) {
            TXCLog.d(TAG, "instantiatePlayerInfo " + position);

            PlayerInfo playerInfo = new PlayerInfo();

            // player

            TXVodPlayer vodPlayer = new TXVodPlayer(getActivity());
            vodPlayer.setRenderRotation(0);
            vodPlayer.setRenderMode(0);
            vodPlayer.setVodListener(TCVodPlayerFragment.this);
            TXVodPlayConfig mPlayConfig = new TXVodPlayConfig();
            mPlayConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/mzcache");
            mPlayConfig.setMaxCacheItems(10);
            vodPlayer.setConfig(mPlayConfig);
            vodPlayer.setAutoPlay(false);

            TCVideoInfo tcLiveInfo = mTCLiveInfoList.get(position);
            playerInfo.playURL = TextUtils.isEmpty(tcLiveInfo.hlsPlayUrl) ? tcLiveInfo.playurl : tcLiveInfo.hlsPlayUrl;
            playerInfo.txVodPlayer = vodPlayer;
            playerInfo.reviewstatus = tcLiveInfo.review_status;
            playerInfo.pos = position;

            playerInfoList.add(playerInfo);

            return playerInfo;
        }

        /**
         * Loops until no record with this position remains, so if a position was instantiated
         * twice every copy is stopped and removed.
         */
        protected void destroyPlayerInfo(int position) {
            while (true) {
                PlayerInfo playerInfo = findPlayerInfo(position);
                if (playerInfo == null) {
                    break;
                }

                playerInfo.txVodPlayer.stopPlay(true);
                playerInfoList.remove(playerInfo);

                TXCLog.d(TAG, "destroyPlayerInfo " + position);
            }

            return;
        }

        public PlayerInfo findPlayerInfo(int position) {
            for (int i = 0; i < playerInfoList.size(); ++i) {
                PlayerInfo info = playerInfoList.get(i);
                if (info.pos == position)
                    return info;
            }

            return null;
        }

        public PlayerInfo findPlayerInfo(TXVodPlayer player) {
            for (int i = 0; i < playerInfoList.size(); ++i) {
                PlayerInfo info = playerInfoList.get(i);
                if (info.txVodPlayer == player)
                    return info;
            }

            return null;
        }

        /**
         * Stops every page's player and empties the list. It is called from onDestroyView.
         */
        public void onDestroy() {
            for (int i = 0; i < playerInfoList.size(); ++i) {
                PlayerInfo playerInfo = playerInfoList.get(i);
                playerInfo.txVodPlayer.stopPlay(true);
            }
            playerInfoList.clear();

            return;
        }

        @Override
        public int getCount() {
            return mTCLiveInfoList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as stale when the data set changes,
            // so pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object returned by instantiateItem is the page view itself.
            return view == object;
        }

        /**
         * Inflates a page and fills it from the list entry at position. It creates and binds that
         * page's player and tags views with the position so other methods can find them. The page
         * is added to the container and returned as its own key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TXCLog.i(TAG, "MyPagerAdapter instantiateItem, position = " + position);
            final TCVideoInfo tcLiveInfo = mTCLiveInfoList.get(position);

            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_player_content, null);
            view.setId(position);

            ImageView coverImageView = (ImageView) view.findViewById(R.id.player_iv_cover);
            // The blurred cover stays until the player's first frame or begin event hides it.
            TCUtils.blurBgPic(getActivity(), coverImageView, tcLiveInfo.frontcover, R.drawable.bg);
            TextView tvName = (TextView) view.findViewById(R.id.player_tv_publisher_name);
            tvName.setText("@" + tcLiveInfo.nickname);
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.getInstance().goUserInfoPage();
                }
            });
            TextView tvTitle = (TextView) view.findViewById(R.id.player_tv_title);
            // Titles are stored Base64-encoded. The bytes are turned into text with the platform
            // default charset.
            String title = new String(Base64.decode(tcLiveInfo.title, Base64.DEFAULT));
            tvTitle.setText(title);
            TextView tvChanzhuanshu = (TextView) view.findViewById(R.id.tv_chanzhuanshu);
            tvChanzhuanshu.setText(tcLiveInfo.chanzuanshu);
            tvChanzhuanshu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DiamondDialogFragment dialogFragment = DiamondDialogFragment.newInstance(tcLiveInfo.fileid, tcLiveInfo.chanzuanshu, tcLiveInfo.nickname);
                    dialogFragment.show(getChildFragmentManager(), DiamondDialogFragment.class.getSimpleName());
                }
            });
            final CircleImageView userIcon = (CircleImageView) view.findViewById(R.id.user_icon);
            // The creator's photo path is appended to the server base. Glide loads it without disk
            // caching and falls back to the face drawable.
            String headUrl = "https://api.shortvideo.example:8443/app/" + tcLiveInfo.createUser.getPhoto();

            Glide.with(getActivity()).load(headUrl).placeholder(R.drawable.face).error(R.drawable.face).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                    .thumbnail(0.2f).into(new SimpleTarget<GlideDrawable>() {

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    userIcon.setImageDrawable(resource);
                }
            });
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.getInstance().goUserInfoPage();
                }
            });

            final TextView tvCommentCount = (TextView) view.findViewById(R.id.player_tv_comment);
            tvCommentCount.setTag("comment" + position);
            tvCommentCount.setText("" + tcLiveInfo.pinglunshu);
            final TextView tvShare = (TextView) view.findViewById(R.id.player_tv_share);
            tvShare.setTag("share" + position);
            tvShare.setText("" + tcLiveInfo.fenxiangCount);

            TXCloudVideoView playView = (TXCloudVideoView) view.findViewById(R.id.player_cloud_view);
            playView.setRenderMode(0);

            PlayerInfo playerInfo = instantiatePlayerInfo(position);
            playerInfo.playerView = playView;
            playerInfo.txVodPlayer.setPlayerView(playView);
            // This second listener only drives the loading spinner. loadingView is one view for
            // the whole fragment, so events from any page's player, including a neighbour, toggle
            // it.
            playerInfo.txVodPlayer.setPlayListener(new ITXLivePlayListener() {
                @Override
                public void onPlayEvent(int event, Bundle bundle) {
                    if (event == 2007) { // 加载中
                        //菊花显示
                        if (loadingView.getVisibility() == View.INVISIBLE) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    } else if (event == 2004 || event == 2005) { // 开始播放或播放进度
                        //菊花隐藏
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {

                }
            });
            // Only review status 1 starts loading the video. Statuses 0 and 2 leave the player
            // idle, so those pages show just the cover.
            if (playerInfo.reviewstatus == 1) {
                playerInfo.txVodPlayer.startPlay(playerInfo.playURL);
            } else if (playerInfo.reviewstatus == 0) {
            } else if (playerInfo.reviewstatus == 2) {
            }

            final ImageView btnWatch = (ImageView) view.findViewById(R.id.btn_watch);
            btnWatch.setTag("btnWatch" + position);
            final ImageView btnComments = (ImageView) view.findViewById(R.id.btn_comments);
            final ImageView btnStar = (ImageView) view.findViewById(R.id.btn_star);
            final TextView tvLike = (TextView) view.findViewById(R.id.player_tv_likes);
            final TextView badgeView = (TextView) view.findViewById(R.id.badgeView);
            // Starts from the global remaining-like count. queryZanCount, addZan and dianzan later
            // update it through this tag.
            badgeView.setText(Constants.LEFT_ZAN_COUNT);
            badgeView.setTag("badgeView" + position);
            final ImageView ivGuanzhu = (ImageView) view.findViewById(R.id.iv_guanzhu);
            ivGuanzhu.setTag("guanzhu" + position);
            // The follow icon is hidden on the user's own videos. On others it shows only when
            // isGuanzhu is "0".
            if (TextUtils.equals(tcLiveInfo.createUser.getId(), TCApplication.getApplication().getUserId_2())) {
                ivGuanzhu.setVisibility(View.GONE);
            } else {
                if (TextUtils.equals(tcLiveInfo.isGuanzhu, "0")) {
                    ivGuanzhu.setVisibility(View.VISIBLE);
                } else {
                    ivGuanzhu.setVisibility(View.GONE);
                }
            }
            ivGuanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes mCurrentPosition at tap time, which the success handler uses to find
                    // the icon to hide.
                    guanzhuUser(tcLiveInfo.createUser.getId(), mCurrentPosition);
                }
            });


            // Only "1" sets the liked icon; any other value keeps the layout's default.
            if (tcLiveInfo.islike.equals("1")) {
                btnStar.setBackgroundResource(R.mipmap.icon_zan);
            }
            tvLike.setText("" + tcLiveInfo.likeCount);

            btnWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current entry at click time. The shared link is built from the
                    // video id and the user id, and the title is decoded the same way as on the
                    // page.
                    String url = mTCLiveInfoList.get(mCurrentPosition).playurl;
                    String fileId = mTCLiveInfoList.get(mCurrentPosition).fileid;
                    String videoUrl = "https://api.shortvideo.example:8443/app/shareVideo?videoId=" + fileId + "&userId=" + TCApplication.getApplication().getUserId_2();
                    String title = new String(Base64.decode(mTCLiveInfoList.get(mCurrentPosition).title, Base64.DEFAULT));
                    HomeActivity.getInstance().shareVideo(url, fileId, title, videoUrl);
                }
            });


            btnStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dianzan(v, tvLike, badgeView);
                }
            });


            //设置点击事件：双击点赞，单击暂停/继续
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A double tap plays the like animation and sends a like, and also resumes
                    // playback if it was paused. A single tap toggles play and pause and shows or
                    // hides the pause icon to match.
                    if (ClickUtil.isDoubleClick(getActivity(), v)) {
                        likeButton.setVisibility(View.VISIBLE);
                        likeButton.performClick();
                        dianzan(btnStar, tvLike, badgeView);
                        if (ivStartPlay.getVisibility() == View.VISIBLE) {
                            ivStartPlay.setVisibility(View.GONE);
                            mTXVodPlayer.resume();
                        }
                    } else {
                        if (mTXVodPlayer.isPlaying()) {
                            mTXVodPlayer.pause();
                            ivStartPlay.setVisibility(View.VISIBLE);
                        } else {
                            mTXVodPlayer.resume();
                            ivStartPlay.setVisibility(View.GONE);
                        }
                    }
                }
            });

            btnComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment sheet is keyed by this page's fileid.
                    BottomSheetFragment fragment = BottomSheetFragment.newInstance(tcLiveInfo.fileid);
                    fragment.show(getChildFragmentManager(), BottomSheetFragment.class.getSimpleName());
                }
            });

            // Only page 0 of a freshly loaded adapter schedules the share-icon switch, because no
            // selection event fires for it. isFirst is cleared so later instantiations of page 0
            // skip this.
            if (isFirst && position == 0) {
                mHandler.postDelayed(runnable, 10000);
                isFirst = false;
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TXCLog.i(TAG, "MyPagerAdapter destroyItem, position = " + position);

            // Stops this position's player before the view is removed.
            destroyPlayerInfo(position);

            container.removeView((View) object);
        }


    }

    /**
     * 点赞
     */
    private void dianzan(View v, TextView tvLike, final TextView badgeView) {
        String user_id = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "userid", "");
        String token = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "token", "");
        // The liked video, so an answer that comes after a swipe still goes to it.
        final TCVideoInfo video = mTCLiveInfoList.get(mCurrentPosition);
        String videoid = video.fileid;
        String url = "https://api.shortvideo.example:8443/app/dianzan";
        //得到一个MyOkHttp对象
        MyOkHttp myOkHttp = TCApplication.getApplication().getMyOkHttp();
        myOkHttp.post()
                .url(url)
                .addParam("user_id", user_id)
                .addParam("token", token)
                .addParam("videoId", videoid)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                // On a rejected reply with code 1011 while the entry is still
                                // unliked, the like is applied locally. For example, 41 becomes 42
                                // and the icon turns liked. Any other rejection shows the server
                                // message.
                                if(response.getInt("code") == 1011 && TextUtils.equals(video.islike,"0")){
                                    int count = video.likeCount;
                                    count++;
                                    video.islike = "1";
                                    video.likeCount = count;
                                    tvLike.setText(String.valueOf(count));
                                    ((ImageView) v).setBackgroundResource(R.mipmap.icon_zan);
                                }else {
                                    ToastUtils.showShort(response.getString("msg"));
                                }
                            } else {
                                Logger.json(response.toString());
                                JSONObject data = response.getJSONObject("data");
                                // On success the server's count replaces the local one.
                                tvLike.setText("" + data.getInt("count"));
                                video.likeCount = data.getInt("count");
                                video.islike = "1";
                                ((ImageView) v).setBackgroundResource(R.mipmap.icon_zan);
                                // The remaining-like count is lowered by one only while it is
                                // above zero. For example, "3" becomes "2" and the badge shows 2,
                                // while "0" stays "0".
                                int num = Integer.parseInt(Constants.LEFT_ZAN_COUNT);
                                if (num > 0) {
                                    Constants.LEFT_ZAN_COUNT = String.valueOf(num - 1);
                                    badgeView.setText(Constants.LEFT_ZAN_COUNT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                    }
                });
    }

    /**
     * Asks the server whether the current video is liked. If the server says "1" while the local
     * entry says "0", it marks the entry liked and adds one to its count. No view is changed.
     */
    private void isDianzan() {
        String user_id = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "userid", "");
        String token = PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "token", "");
        String videoid = mTCLiveInfoList.get(mCurrentPosition).fileid;
        String url = "https://api.shortvideo.example:8443/app/isDianzan";
        //得到一个MyOkHttp对象
        MyOkHttp myOkHttp = TCApplication.getApplication().getMyOkHttp();
        myOkHttp.post()
                .url(url)
                .addParam("user_id", user_id)
                .addParam("token", token)
                .addParam("videoId", videoid)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                String isDianzan = response.getJSONObject("data").getString("isDianzan");
                                // mCurrentPosition is read again when the reply arrives, so after
                                // a swipe the check applies to the newly current entry.
                                String isLike = mTCLiveInfoList.get(mCurrentPosition).islike;
                                if(TextUtils.equals(isDianzan,"1") && TextUtils.equals(isLike,"0")){
                                    int count = mTCLiveInfoList.get(mCurrentPosition).likeCount;
                                    count ++;
                                    mTCLiveInfoList.get(mCurrentPosition).islike = "1";
                                    mTCLiveInfoList.get(mCurrentPosition).likeCount = count;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                    }
                });
    }

    /**
     * position is captured at call time. The badge with that tag is updated only if the page is
     * still attached when the reply comes.
     */
    private void queryZanCount(final int position) {
        String url = "https://api.shortvideo.example:8443/app/queryZanCount";
        //得到一个MyOkHttp对象
        MyOkHttp myOkHttp = TCApplication.getApplication().getMyOkHttp();
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                String count = response.getJSONObject("data").getString("leftZan");
                                TextView textView = (TextView) mVerticalViewPager.findViewWithTag("badgeView" + position);
                                if (textView != null) {
                                    textView.setText(count);
                                    textView.invalidate();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                    }
                });
    }

    /**
     * Used only to hide and reset the like animation two seconds after it plays.
     */
    Handler handler = new Handler();

    Handler mHandler = new Handler();
    /**
     * Fires ten seconds after a selection, or after page 0 of a new adapter is built, and switches
     * the share icon of the page current at that moment.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setImg(mCurrentPosition);
        }
    };

    /**
     * Follows the creator. On success it adds one to the stored "watch" count in user preferences,
     * treating empty as 0 (so "" becomes "1" and "4" becomes "5"), and hides the follow icon
     * tagged with position.
     */
    private void guanzhuUser(String userId, final int position) {
        String url = "https://api.shortvideo.example:8443/app/guanzhuUser";
        //得到一个MyOkHttp对象
        MyOkHttp myOkHttp = TCApplication.getApplication().getMyOkHttp();
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("guanzhuUserId", userId)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (!HttpHelper.isRespenseOk(getActivity(), response)) {
                                ToastUtils.showShort(response.getString("msg"));
                            } else {
                                String watch = PrefsUtil.getString(getActivity(), "userInfo", "watch", "");
                                if (TextUtils.isEmpty(watch)) {
                                    watch = "0";
                                }
                                int count = Integer.parseInt(watch);
                                count++;
                                PrefsUtil.setString(getActivity(), "userInfo", "watch", String.valueOf(count));
                                ImageView guanzhu = (ImageView) mVerticalViewPager.findViewWithTag("guanzhu" + position);
                                guanzhu.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        if (statusCode == 0) {
                            ToastUtils.showShort("请求超时");
                        }
                    }
                });
    }

    /**
     * 上报用户播放时间
     */
    private void addReadRecord(String timeMillis) {
        String url = "https://api.shortvideo.example:8443/app/addReadRecord";
        //得到一个MyOkHttp对象
        MyOkHttp myOkHttp = TCApplication.getApplication().getMyOkHttp();
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .addParam("videoId", mTCLiveInfoList.get(mReadPosition).fileid)
                .addParam("readTime", timeMillis)
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Logger.d(response.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        Log.d(TAG, "doPostJSON onSuccess JSONArray:" + response);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                    }
                });
    }

    private PageStateBroadCastReceiver pageStateBroadCastReceiver;
    private boolean isFirst = true;
    /**
     * Pauses or resumes playback and the timer on the "type" extra, but only while the inherited
     * isVisible is true. It sets visible, which onPause/onResume check, so lifecycle calls do not
     * repeat the work.
     */
    class PageStateBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (isVisible) {
                if ("onResume".equals(type)) {
                    if (mTXCloudVideoView != null) {
                        mTXCloudVideoView.onResume();
                    }
                    if (mTXVodPlayer != null) {
                        mTXVodPlayer.resume();
                    }
                    visible = true;
                    // 记录当前播放的视频
                    if (mTCLiveInfoList != null && mTCLiveInfoList.size() > 0) {
                        PrefsUtil.setString(getActivity(), "videoId", "currentVideo", mTCLiveInfoList.get(mCurrentPosition).createUser.getId());
                        PrefsUtil.setString(getActivity(), "videoId", "fileid", mTCLiveInfoList.get(mCurrentPosition).fileid);
                    }
                    currentTimeMillis = System.currentTimeMillis();
                    if (ivStartPlay != null && ivStartPlay.getVisibility() == View.VISIBLE) {
                        ivStartPlay.setVisibility(View.GONE);
                    }
                    seconds = PrefsUtil.getInt(getActivity(), "time", "millisecond", 0);
                    if (!isRun) {
                        addZanHandler.postDelayed(addZanRunnable, 1000);
                        isRun = true;
                    }

                } else if ("onPause".equals(type)) {
                    if (mTXCloudVideoView != null) {
                        mTXCloudVideoView.onPause();
                    }

                    if (mTXVodPlayer != null) {
                        mTXVodPlayer.pause();
                    }
                    visible = false;
                    currentTimeMillis = System.currentTimeMillis();
                    PrefsUtil.setInt(getActivity(), "time", "millisecond", seconds);
                    addZanHandler.removeCallbacks(addZanRunnable);
                    isRun = false;
                }
            }
        }
    }


    /**
     * True while addZanRunnable is posted on addZanHandler.
     */
    private boolean isRun = false;
    /**
     * Consecutive one-second ticks spent with a remaining-like count of "0". It is saved to and
     * restored from the "time" preferences across pauses.
     */
    private int seconds = 0;

    Handler addZanHandler = new Handler();
    /**
     * 剩余赞数为0时每秒计时，满300秒后领取赞
     */
    Runnable addZanRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.equals(Constants.LEFT_ZAN_COUNT, "0")) {
                seconds++;
            } else {
                seconds = 0;
            }
            if (seconds == 300) {
                addZan(mCurrentPosition);
                seconds = 0;
            }
            addZanHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Asks the server to grant likes. On success it stores the new remaining count globally and
     * shows it on the badge of position.
     */
    private void addZan(final int position) {
        String url = "https://api.shortvideo.example:8443/app/addZan";
        //得到一个MyOkHttp对象
        MyOkHttp myOkHttp = TCApplication.getApplication().getMyOkHttp();
        myOkHttp.post()
                .url(url)
                .addParam("user_id", TCApplication.getApplication().getUserId_2())
                .addParam("token", TCApplication.getApplication().getToken())
                .tag(this)
                .enqueue(new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            if (HttpHelper.isRespenseOk(getActivity(), response)) {
                                String leftZan = response.getJSONObject("data").getString("leftZan");
                                // Updated before the badge lookup, so the timer sees the new count
                                // even when the page is gone.
                                Constants.LEFT_ZAN_COUNT = leftZan;
                                TextView textView = (TextView) mVerticalViewPager.findViewWithTag("badgeView" + position);
                                // An empty remaining-like value is shown as "0". A page that is
                                // gone by now shows nothing.
                                if (textView == null) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(Constants.LEFT_ZAN_COUNT)) {
                                    textView.setText(Constants.LEFT_ZAN_COUNT);
                                } else {
                                    textView.setText("0");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Logger.e(statusCode + ":" + error_msg);
                        // A failed request is sent again on the timer's next tick, a second later,
                        // using the position current at that moment.
                        seconds = 299;
                    }
                });
    }

    private LikeButton likeButton;

    /**
     * Jumps to the first page and shows the spinner, so the reply replaces the list rather than
     * appending to it. Then it requests page 1 from the server.
     */
    public void refresh() {
        mVerticalViewPager.setCurrentItem(0);
        refreshLayout.setRefreshing(true);
        pageNo = 1;
        reloadLiveList(0);
    }
}
