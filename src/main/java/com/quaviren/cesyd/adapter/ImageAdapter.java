/*
 * Supplies pages to a banner carousel, one full-size ImageView per picture entry. onCreateHolder
 * builds each view in code with a default picture. onBindView either loads that default or asks
 * BannerLoadUtils for a path to show at once, registering callbacks that may swap in another image
 * later. Each holder remembers the entry it last bound, so those callbacks touch the view only
 * while it still shows that entry. Clicks go to the OnBannerClickListener passed to the
 * constructor.
 */
package com.quaviren.cesyd.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.http.download.BannerLoadUtils;
import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.util.LogUtil;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageAdapter extends BannerAdapter<BannerResponse.CarouselPicListDTO, ImageAdapter.BannerViewHolder> {
    /**
     * Every Glide request starts from this activity, which ties the loads to its lifecycle.
     */
    private Activity activity;

    public ImageAdapter(Activity activity, List<BannerResponse.CarouselPicListDTO> data, OnBannerClickListener bannerClickListener) {
        super(data);
        this.activity = activity;
        this.bannerClickListener = bannerClickListener;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        //创建view,这里修改布局，可以自定义内容
        ImageView imageView = new ImageView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Shown until onBindView starts a load.
        imageView.setImageResource(R.mipmap.banner_default);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerResponse.CarouselPicListDTO data, int position, int size) {
        if (data == null) {
            return;
        }
        // Assigned before getPicPath is called, so both callbacks compare against this bind.
        holder.data = data;

        // Both URLs are required. If either one is empty, BannerLoadUtils is not asked at all and
        // the default picture is loaded.
        if (TextUtils.isEmpty(data.picUrl) || TextUtils.isEmpty(data.PicThumbUrl)) {
            Glide.with(activity)
                    .load(R.mipmap.banner_default)
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            // The returned path is loaded right away. A callback may later load a different URL
            // into the same view, replacing it, unless the view shows another item by then.
            String picPath = BannerLoadUtils.getInstance().getPicPath(data, new BannerLoadUtils.DownLoadCallback() {
                @Override
                public void onSuccess(String url) {
                    if (holder.data != data) {
                        return;
                    }
                    LogUtil.e("BannerLoadUtils    ", "替换本地下载大图完成 " + url);
                    Glide.with(activity)
                            .load(url)
                            .into(holder.imageView);
                }

                @Override
                public void onFailed(String url) {
                    if (holder.data != data) {
                        return;
                    }
                    LogUtil.e("BannerLoadUtils    ", "替换本地下载大图失败 " + url);
                    // A failure still loads the URL it receives, with the default picture as the
                    // placeholder.
                    Glide.with(activity)
                            .load(url)
                            .placeholder(R.mipmap.banner_default)
                            .centerCrop()
                            .into(holder.imageView);
                }
            });

            LogUtil.e("BannerLoadUtils    ", "banner 初次加载链接 " + picPath);
            // DiskCacheStrategy.RESOURCE caches the decoded and transformed image rather than the
            // source data.
            Glide.with(activity)
                    .load(picPath)
                    .placeholder(R.mipmap.banner_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .into(holder.imageView);

        }

        // Each bind replaces the click listener, so a click reports the entry from the latest
        // bind. With no listener, the click does nothing.
        holder.imageView.setOnClickListener(v -> {
            if (bannerClickListener != null) {
                bannerClickListener.onBannerClick(data);
            }
        });
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        /**
         * The item last bound, so a late download does not replace another item's picture.
         */
        BannerResponse.CarouselPicListDTO data;

        public BannerViewHolder(@NonNull ImageView view) {
            super(view);
            this.imageView = view;
        }
    }

    private OnBannerClickListener bannerClickListener;

    public interface OnBannerClickListener {
        void onBannerClick(BannerResponse.CarouselPicListDTO banner);
    }
}
