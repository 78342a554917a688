/*
 * Builds the nearby screen: two banner carousels at the top, a horizontal strip of category 2
 * users and a vertical list of category 1 users, both filled from the same list endpoint with a
 * different cate value. initView inflates the layout, wires both banner holders to clickPage and
 * starts the banner chain, in which the floating banners are requested only after the main banner
 * request answers. initData relies on initView having run, since it uses the RecyclerViews looked
 * up there. onResume reloads both user lists each time the fragment resumes, and follow taps in
 * the vertical list post to the attention endpoints and flip the row's is_attention flag on
 * success.
 */
package com.quarera.majiabao.nearby.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.quarera.zhiyuanhx.BannerViewHolder;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import cn.quarera.zhiyuanhx.QuickAdapter;
import cn.quarera.zhiyuanhx.RequestCallback;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import com.google.gson.reflect.TypeToken;

import com.quarera.majiabao.common.base.BaseBean;
import com.ms.banner.Banner;
import com.ms.banner.Transformer;
import com.quarera.majiabao.common.base.BaseFragment;
import com.quarera.majiabao.common.base.BaseListBean;
import com.quarera.majiabao.nearby.R;
import com.quarera.majiabao.nearby.activity.VestPersonDataActivity;
import com.quarera.majiabao.nearby.adapter.NearbyAllAdapter;
import com.quarera.majiabao.nearby.adapter.NearbyTopAdapter;
import com.quarera.majiabao.nearby.bean.NearbyBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VestNearbyFragment extends BaseFragment {

    private View view;
    private NearbyAllAdapter nearbyAllAdapter;
    /**
     * Rows of the vertical list; replaced by the list from each successful category 1 response and
     * handed to nearbyAllAdapter.
     */
    private List<NearbyBean> nearbyBeanList = new ArrayList<>();
    /**
     * Rows of the horizontal top strip; replaced by each successful category 2 response and handed
     * to nearbyTopAdapter.
     */
    private List<NearbyBean> nearbyBeanList1 = new ArrayList<>();
    RecyclerView rcy_nearby, rcy_top;
    private String cate_id = "0";
    /**
     * mBanner shows the main banners from getBanners; hb_iv shows the floating banners from
     * getFloatings.
     */
    private Banner mBanner, hb_iv;
    /**
     * Backs mBanner; the click listener built in initView reads this field at click time, so a tag
     * position indexes whatever list getBanner stored last.
     */
    private List<DataBean.ListBean> bannerBeanList = new ArrayList<>();
    /**
     * Backs hb_iv and is read the same way by the second click listener.
     */
    private List<DataBean.ListBean> bannerBeanList2 = new ArrayList<>();
    private BannerBaseViewHolder bannerViewHolder;
    private BannerBaseViewHolder2 bannerViewHolder2;
    /**
     * Position of the row whose follow button was tapped last. The follow callbacks use the position
     * passed with their request instead.
     */
    private int index;
    private NearbyTopAdapter nearbyTopAdapter;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_nearby_vest, null);
        rcy_nearby = view.findViewById(R.id.rcy_nearby);
        rcy_top = view.findViewById(R.id.rcy_top);
        mBanner = view.findViewById(R.id.banner);
        hb_iv = view.findViewById(R.id.hb_iv);
        // Each banner image carries its page position as a tag, set in createView; the position
        // picks the banner whose id is reported with type "0" for main banners.
        bannerViewHolder = new BannerBaseViewHolder(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                clickPage("0", bannerBeanList.get(pos).getId());
            }
        });
        // Same as above, but with type "1" and indexing the floating banner list.
        bannerViewHolder2 = new BannerBaseViewHolder2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                clickPage("1", bannerBeanList2.get(pos).getId());
            }
        });
        // The banner chain starts here, once per view creation, unlike the user lists, which
        // reload on each resume.
        getBanner();
        return view;

    }

    @Override
    protected void initData() {
        rcy_nearby.setHasFixedSize(true);
        //construct the RecyclerView
        nearbyAllAdapter = new NearbyAllAdapter();
        nearbyAllAdapter.bindToRecyclerView(rcy_nearby);
        rcy_nearby.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcy_nearby.setAdapter(nearbyAllAdapter);

        //set onItemListener
        nearbyAllAdapter.setOnItemClickListener(new QuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuickAdapter adapter, View view, int position) {
                //拿data
                NearbyBean nearbyBean = (NearbyBean) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), VestPersonDataActivity.class);
                intent.putExtra("user_uid", nearbyBean.getUid());
                startActivity(intent);
            }
        });
        nearbyAllAdapter.setOnItemChildClickListener(new QuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(QuickAdapter adapter, View view, int position) {

                NearbyBean nearbyBean = (NearbyBean) adapter.getItem(position);
                index = position;
                // Only the follow icon is handled; other child clicks do nothing.
                if (view.getId() == R.id.iv_follow) {
                    //点击了关注：已关注("1")则取消关注，否则关注
                    if (nearbyBean.getIs_attention().equals("1")) {
                        cancelAttention(nearbyBean.getUid(), position);
                    } else {
                        addAttention(nearbyBean.getUid(), position);
                    }
                }
            }
        });


        rcy_top.setHasFixedSize(true);
        //construct the RecyclerView
        nearbyTopAdapter = new NearbyTopAdapter();
        nearbyTopAdapter.bindToRecyclerView(rcy_top);
        // Horizontal and not reversed, so the top users scroll sideways in the order the server
        // sends them.
        rcy_top.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rcy_top.setAdapter(nearbyTopAdapter);

        //set onItemListener
        nearbyTopAdapter.setOnItemClickListener(new QuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuickAdapter adapter, View view, int position) {
                //拿data
                NearbyBean nearbyBean = (NearbyBean) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), VestPersonDataActivity.class);
                intent.putExtra("user_uid", nearbyBean.getUid());
                startActivity(intent);

            }
        });


    }

    /**
     * Loads up to 100 category 2 users into the horizontal strip; request id 0 and 100 rows are
     * sent each time, so there is no paging.
     */
    private void getAllList2() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "100");
        params.put("cate", "2");
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null payload leaves the current strip as it is.
                if (data != null) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // NearbyBean items instead of plain maps.
                    Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                    }.getType();
                    BaseListBean<NearbyBean> nearbyBeans = gson.fromJson((String) data, type);
                    // Code "0" means success; any other code shows the server's msg as a toast and
                    // keeps the old rows.
                    if ("0".equals(nearbyBeans.getCode())) {
                        nearbyBeanList1 = nearbyBeans.getData().getList();
                        nearbyTopAdapter.setNewData(nearbyBeanList1);

                    } else {
                        Toast.makeText(getContext(), nearbyBeans.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", params, "api/Home.Citywide/lists");

    }

    /**
     * Same request as getAllList2 but with cate 1, feeding the vertical list whose rows can be
     * followed.
     */
    private void getAllList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "100");
        params.put("cate", "1");
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                    }.getType();
                    BaseListBean<NearbyBean> nearbyBeans = gson.fromJson((String) data, type);
                    if ("0".equals(nearbyBeans.getCode())) {
                        // The follow handlers read rows through nearbyAllAdapter.getData(), not
                        // through this field.
                        nearbyBeanList = nearbyBeans.getData().getList();
                        nearbyAllAdapter.setNewData(nearbyBeanList);

                    } else {
                        Toast.makeText(getContext(), nearbyBeans.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", params, "api/Home.Citywide/lists");

    }

    /**
     * Follows the user. On success the tapped row is toggled rather than set: "1" becomes "2"
     * and any other value becomes "1".
     */
    private void addAttention(String id, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", id);
        // The row is fetched now and captured by the callback, so a success updates this object
        // rather than whatever sits at that position later.
        NearbyBean nearbyBean = nearbyAllAdapter.getData().get(position);
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onFail(Object data) {
                Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                // The response is read as a plain BaseBean; only its code and msg are used.
                BaseBean bean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
                    //刷新界面
                    if (nearbyBean.getIs_attention().equals("1")) {
                        nearbyBean.setIs_attention("2");
                    } else {
                        nearbyBean.setIs_attention("1");
                    }
                    // notifyDataSetChanged rebinds every row so the follow icon reflects the new
                    // flag.
                    nearbyAllAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, "post", params, "api/User.Attention/add");
    }

    /**
     * Unfollows the user through the del endpoint; apart from the endpoint and toast texts it
     * mirrors addAttention, including the same toggle of the captured row.
     */
    private void cancelAttention(String id, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", id);
        NearbyBean nearbyBean = nearbyAllAdapter.getData().get(position);
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onFail(Object data) {
                Toast.makeText(getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                BaseBean bean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
                    //刷新界面
                    if (nearbyBean.getIs_attention().equals("1")) {
                        nearbyBean.setIs_attention("2");
                    } else {
                        nearbyBean.setIs_attention("1");
                    }
                    nearbyAllAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, "post", params, "api/User.Attention/del");

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lists are refetched on every resume, so returning from VestPersonDataActivity shows
        // fresh follow states; the two requests are independent and may answer in either order.
        getAllList2();
        getAllList();
    }

    /**
     * Payload of the clickPage response; only image_url is read, as the target to open.
     */
    public static class ClickBean {

        private String image_url;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }


    /**
     * Reports a banner tap and opens the returned image_url in a browsable ACTION_VIEW activity;
     * type is "0" for main banners and "1" for floating ones, as set by the listeners in initView.
     */
    public void clickPage(String type, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);

        HttpRequestManager.getInstance().request(new RequestCallback() {

            @Override
            public void onSuccess(Object data) {
                Log.e("TAG", data.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<ClickBean>>() {
                }.getType();
                // Parsed as BaseBean<ClickBean>, so getData() yields a ClickBean and the cast
                // below matches the TypeToken.
                BaseBean news = gson.fromJson((String) data, type);
                if ("0".equals(news.getCode())) {
                    if (news.getData() != null) {
                        ClickBean consumeGiftdata = (ClickBean) news.getData();
                        // An empty or missing image_url means nothing is opened.
                        if (!TextUtils.isEmpty(consumeGiftdata.getImage_url())) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // The string is parsed as is, so whichever activity handles its scheme
                            // receives it.
                            Uri uri = Uri.parse(consumeGiftdata.getImage_url());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), news.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "get", params, "api/Home.Novice/clickPage");
    }

    /**
     * Builds one page per main banner: it inflates item_banner_basea, loads image_url with Glide
     * and tags the image with its page position so the shared listener can find the banner.
     */
    public static class BannerBaseViewHolder implements BannerViewHolder<DataBean.ListBean> {
        private ImageView ivImage;
        private View.OnClickListener listener;

        public BannerBaseViewHolder(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public View createView(Context context, int position, DataBean.ListBean data) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_basea, null);
            // ivImage holds only the most recently created page's image; each page keeps its own
            // listener and tag, set below.
            ivImage = view.findViewById(R.id.iv_image);
            Glide.with(context)
                    .load(data.getImage_url())
                    .into(ivImage);
            ivImage.setOnClickListener(listener);
            // The tag must be an Integer, since the listeners in initView cast it back.
            ivImage.setTag(position);
            return view;
        }
    }

    /**
     * Same page building as BannerBaseViewHolder, used as a separate instance for the floating
     * banners so each carousel has its own click listener.
     */
    public static class BannerBaseViewHolder2 implements BannerViewHolder<DataBean.ListBean> {
        private ImageView ivImage;
        private View.OnClickListener listener;

        public BannerBaseViewHolder2(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public View createView(Context context, int position, DataBean.ListBean data) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_basea, null);
            ivImage = view.findViewById(R.id.iv_image);
            Glide.with(context)
                    .load(data.getImage_url())
                    .into(ivImage);
            ivImage.setOnClickListener(listener);
            ivImage.setTag(position);
            return view;
        }
    }

    /**
     * Loads up to 20 main banners. The floating banners are requested once this request is
     * answered, whether it succeeds or fails.
     */
    private void getBanner() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        HttpRequestManager.getInstance().request(new RequestCallback() {

            @Override
            public void onFail(Object data) {
                // A failed request hides the main carousel; the floating banners still load.
                mBanner.setVisibility(View.GONE);
                loadFloatingBanners();
            }

            @Override
            public void onSuccess(Object data) {
                Log.e("TAG", data.toString());
                // Called before this response is parsed, so the floating banners are requested
                // whatever this payload holds.
                loadFloatingBanners();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<DataBean>>() {
                }.getType();
                BaseBean dataBean = gson.fromJson((String) data, type);
                if ("0".equals(dataBean.getCode())) {
                    bannerBeanList = ((DataBean) dataBean.getData()).getList();
                    if (null != bannerBeanList && bannerBeanList.size() > 0) {
                        // Pages advance every 3000 ms with an offscreen page limit of 7; indicator
                        // style 1 and the default transformer are Banner library settings.
                        mBanner.setAutoPlay(true).setPages(bannerBeanList, bannerViewHolder)
                                .setIndicatorStyle(1)
                                .setTransformer(Transformer.Default)
                                .setOffscreenPageLimit(7).setDelayTime(3000).start();
                    } else {
                        // An empty or missing list hides the carousel instead of showing blank
                        // pages.
                        mBanner.setVisibility(View.GONE);
                    }
                } else {
                    mBanner.setVisibility(View.GONE);
                }
            }
        }, "post", params, "api/Home.Novice/getBanners");
    }

    /**
     * Loads up to 20 floating banners into hb_iv, with the same parse and hide rules as the main
     * banners; it is called only from getBanner's callbacks.
     */
    private void loadFloatingBanners() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        HttpRequestManager.getInstance().request(new RequestCallback() {

            @Override
            public void onFail(Object data) {
                hb_iv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object data) {
                Log.e("TAG", String.valueOf(data));
                // Unlike getBanner, a null payload is checked here and leaves hb_iv unchanged.
                if (data != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseBean<DataBean>>() {
                    }.getType();
                    BaseBean dataBean = gson.fromJson((String) data, type);
                    if ("0".equals(dataBean.getCode())) {
                        bannerBeanList2 = ((DataBean) dataBean.getData()).getList();
                        if (null != bannerBeanList2 && bannerBeanList2.size() > 0) {
                            hb_iv.setAutoPlay(true).setPages(bannerBeanList2, bannerViewHolder2)
                                    .setIndicatorStyle(1)
                                    .setTransformer(Transformer.Default)
                                    .setOffscreenPageLimit(7).setDelayTime(3000).start();
                        } else {
                            hb_iv.setVisibility(View.GONE);
                        }
                    } else {
                        hb_iv.setVisibility(View.GONE);
                    }
                }
            }
        }, "post", params, "api/Home.Novice/getFloatings");
    }

    /**
     * Shape shared by the getBanners and getFloatings responses: a list of entries, each with an
     * id that clickPage sends back and an image_url that the banner holders show.
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String id;
            private String image_url;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }
        }
    }

}
