/*
 * Plays one video post, passed in as a serialized MapVideoBean under the intent extra "bean", and
 * shows its author, text, love count and comments. Playback loops and can be paused by tapping the
 * video. Tapping the comment count opens a comment panel and send bar, and a touch outside that
 * panel closes it before any view sees the touch. loveMoment and cancelLove update the count and
 * icon from the server's reply, and isLoved decides which of the two the next tap sends. The more
 * button offers delete for the viewer's own post and report for anyone else's, using the uid
 * stored in preferences to decide.
 */
package app.vest;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.quarera.majiabao.R;
import com.quarera.majiabao.adapter.VestHomeCommentAdapter;
import com.quarera.majiabao.bean.MapVideoBean;
import com.quarera.majiabao.common.activity.VestComplainActivity;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseBean;
import com.quarera.majiabao.common.bean.CountBean;
import com.quarera.majiabao.common.view.CircleImageView;
import com.quarera.majiabao.common.view.FullScreen;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.nearby.activity.VestPersonDataActivity;

import java.lang.reflect.Type;
import java.util.HashMap;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener{
    ImageView backImage;
    ImageView videoPushImage,moreImage;
    private FullScreen videoView;
    private MapVideoBean videoBean;
    private TextView contentText,nicknameText,ageText,loveCountText,commentCountText;
    private RelativeLayout contentLayout;
    private LinearLayout sexAgeLayout,sendLayout;
    private TextView sendMsgText;
    private VestBaseDialog bottomDialog;
    /**
     * Seeded from is_love in initData and changed only when a loveMoment or cancelLove request
     * succeeds.
     */
    private boolean isLoved;
    private CircleImageView headImage;
    private VestHomeCommentAdapter commentAdapter;
    private RecyclerView momentRecycler;
    private TextView msgContentText;
    ImageView sexImage;
    @Override
    public int initContentView() {
        return R.layout.activity_release_invitation;
    }

    @Override
    public void initView() {
        super.initView();
        backImage=findViewById(R.id.img_back);
        videoView=findViewById(R.id.videoView);
        videoPushImage=findViewById(R.id.img_video_push);
        contentText=findViewById(R.id.tv_content);
        nicknameText=findViewById(R.id.tv_nickname);
        sexAgeLayout=findViewById(R.id.ll_sex_age);
        sexImage=findViewById(R.id.img_sex);
        ageText=findViewById(R.id.tv_age);
        loveCountText=findViewById(R.id.tv_video_love);
        commentCountText=findViewById(R.id.tv_video_moment);
        moreImage=findViewById(R.id.img_video_more);
        headImage=findViewById(R.id.img_head);
        contentLayout=findViewById(R.id.rl_content);
        momentRecycler=findViewById(R.id.rcy_moment_common);
        msgContentText=findViewById(R.id.edt_msg_content);
        sendLayout=findViewById(R.id.ll_send);
        sendMsgText=findViewById(R.id.tv_msg_send);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        super.initData();
        videoBean=(MapVideoBean)getIntent().getSerializableExtra("bean");
        if(videoBean!=null){
            contentText.setText(videoBean.getContent());
            nicknameText.setText(videoBean.getNickname());
            // Only "1" selects the male icon and background; any other value, null included, falls
            // to the female ones.
            if(TextUtils.equals(videoBean.getSex(),"1")){
                sexImage.setImageResource(R.mipmap.icon_person_man);
                sexAgeLayout.setBackgroundResource(R.drawable.bg_person_man);
            }else{
                sexImage.setImageResource(R.mipmap.icon_person_woman);
                sexAgeLayout.setBackgroundResource(R.drawable.bg_person_woman);
            }
            ageText.setText(videoBean.getAge());
            loveCountText.setText(videoBean.getLove_count());
            commentCountText.setText(videoBean.getComment_num());
            Glide.with(this).load(videoBean.getAvatar()).into(headImage);
            // Only "1" sets the flag, and the flag picks loveMoment or cancelLove on the next tap
            // of the count.
            if(TextUtils.equals(videoBean.getIs_love(),"1")){
                isLoved=true;
            }else{
                isLoved=false;
            }
        }
        commentCountText.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        loveCountText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        videoView.setOnClickListener(this);
        videoPushImage.setOnClickListener(this);

        bottomDialog = new VestBaseDialog(this);
        msgContentText.setOnClickListener(this);

        headImage.setOnClickListener(this);
        sendMsgText.setOnClickListener(this);
        // Playback starts here. The prepared listener starts it again once the player is ready and
        // turns on looping, and the completion listener reloads the same URI and restarts it, so
        // the video keeps playing in either case.
        videoView.setVideoURI(Uri.parse(videoBean.getVideo_url()));
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                //视频循环播放设置
                mp.setLooping(true); //也可设置为false则不循环播放
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVideoURI(Uri.parse(videoBean.getVideo_url()));
                videoView.start();
            }
        });
        // The adapter is bound to momentRecycler and filled with the post's comment list, then the
        // layout manager and adapter are set on the list.
        commentAdapter=new VestHomeCommentAdapter();
        commentAdapter.bindToRecyclerView(momentRecycler);
        commentAdapter.setNewData(videoBean.getComment());
        momentRecycler.setLayoutManager(new LinearLayoutManager(this));
        momentRecycler.setAdapter(commentAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only a press start is checked, and only while the comment panel is visible; every other
        // event goes through normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (contentLayout.getVisibility() == View.VISIBLE) {
                if (isInsideView(contentLayout, (int) event.getX(), (int) event.getY())) {
                    return super.dispatchTouchEvent(event);
                } else {
                    // A press outside the panel closes the panel and the send bar, dismisses the
                    // bottom dialog and hides the soft keyboard. Returning false without calling
                    // super keeps the event from reaching any view, so that tap does not also
                    // pause the video or press a button.
                    contentLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.GONE);
                    bottomDialog.dismissDialog();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentLayout.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Tests a point against the view's bounds, taken from getLocationOnScreen plus its measured
     * size, with edges included; a null view counts as outside. Example: a view at left 0, top
     * 1200, sized 1080 by 600 spans x 0..1080 and y 1200..1800, so (1080, 1500) is inside and
     * (500, 1100) is not.
     */
    private boolean isInsideView(View v, int x, int y) {
        if (v == null) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();

        return !(y < top || y > bottom || x < left || x > right);

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_back) {
            finish();
        } else if (viewId == R.id.videoView) {
            // A tap on the video toggles play and pause only while the comment panel is hidden.
            // The play icon is shown while paused and hidden while playing.
            if(contentLayout.getVisibility()==View.GONE){
                if(videoView.isPlaying()){
                    videoView.pause();
                    videoPushImage.setVisibility(View.VISIBLE);
                }else{
                    videoView.start();
                    videoPushImage.setVisibility(View.GONE);
                }
            }
        } else if (viewId == R.id.img_video_push) {
            // The play icon only resumes; it never pauses.
            if(!videoView.isPlaying()){
                videoView.start();
                videoPushImage.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.tv_video_love) {
            // The request sent depends on isLoved, which changes only in the success callback, so
            // the shown state stays as it was until the server replies.
            if(!isLoved){
                loveMoment(videoBean.getId());
            }else{
                cancelLove(videoBean.getId());
            }
        } else if (viewId == R.id.tv_video_moment) {
            contentLayout.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.img_video_more) {
            // The logged-in uid from preferences is compared with the post's uid: the owner gets a
            // delete option, anyone else a report option.
            String userUid = PreferenceStore.getInstance().getString("user_uid", "");
            if(TextUtils.equals(userUid,videoBean.getUid())){
                bottomDialog.showBottomDialog("删除",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteMoment(videoBean.getId());
                    }
                });
            }else{
                bottomDialog.showBottomDialog("举报", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The report screen receives the author's uid as toUid, and the dialog is
                        // dismissed after that screen is started.
                        Intent intent=new Intent(VideoDetailActivity.this, VestComplainActivity.class);
                        intent.putExtra("toUid",videoBean.getUid());
                        startActivity(intent);
                        bottomDialog.dismissDialog();
                    }
                });
            }
        } else if (viewId == R.id.img_head) {
            String loginUserUid= PreferenceStore.getInstance().getString("user_uid", "");
            // Tapping one's own avatar does nothing; any other author's avatar opens their profile
            // with the uid under user_uid.
            if(TextUtils.equals(loginUserUid,videoBean.getUid())){
                return;
            }else{
                Intent intenthead = new Intent(this, VestPersonDataActivity.class);
                intenthead.putExtra("user_uid", videoBean.getUid());
                startActivity(intenthead);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends moments_id to the delete endpoint. Code "0" shows a success toast and closes this
     * screen, any other code shows the server's msg, and a request failure shows a failure toast.
     */
    private void deleteMoment(String id) {
        HashMap params = new HashMap();
        params.put("moments_id", id);
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                // Parsed as a raw BaseBean because only code and msg are read. The reply is read
                // through o.toString() here, where the love calls cast it to String.
                BaseBean baseBean = gson.fromJson(o.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(VideoDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(VideoDetailActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VideoDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params, "api/Third.Moments/delMoments");
    }
    /**
     * Sends moments_id to the cancel-love endpoint. On code "0" the count is replaced by the
     * server's love_count, the icon switches and isLoved becomes false. Any other code is ignored,
     * and a failure shows a toast.
     */
    private void cancelLove(String id){
        HashMap params=new HashMap();
        params.put("moments_id",id);
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson=new Gson();
                Type type=new TypeToken<BaseBean<CountBean>>(){}.getType();
                BaseBean<CountBean> bean=gson.fromJson((String) o,type);
                if(bean.getCode().equals("0")){
                    // The count is taken from the reply rather than adjusted locally, so it shows
                    // the server's figure.
                    loveCountText.setText(  bean.getData().getLove_count());
                    Drawable drawable=getResources().getDrawable(R.mipmap.icon_video_love_vest);
                    loveCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,null);
                    isLoved=false;
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VideoDetailActivity.this, "取消点赞失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params,"api/Third.Moments/cancellove");
    }
    /**
     * Same flow as cancelLove against the love endpoint: on code "0" it shows the returned count,
     * switches to the other icon and sets isLoved to true.
     */
    private void loveMoment(String id){
        HashMap params=new HashMap();
        params.put("moments_id",id);
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson=new Gson();
                Type type=new TypeToken<BaseBean<CountBean>>(){}.getType();
                BaseBean<CountBean> bean=gson.fromJson((String) o,type);
                if(bean.getCode().equals("0")){
                    loveCountText.setText(  bean.getData().getLove_count());
                    Drawable drawable=getResources().getDrawable(R.mipmap.icon_video_un_love_vest);
                    loveCountText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,null);
                    isLoved=true;
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VideoDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params,"api/Third.Moments/love");
    }


}
