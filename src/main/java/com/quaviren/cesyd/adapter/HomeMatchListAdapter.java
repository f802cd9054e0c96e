/*
 * Binds a mixed home-page list in which each entry shows as either a match card or a news card,
 * chosen by its entryType through the MultiItemTypeSupport given to the superclass. convert asks
 * that same support for the row's view type, then fills the row with setMatchInfo or setNewsInfo
 * and wires the card_view click to the listener set through setItemClickListener. Both fill
 * methods size the image box from the screen width using the shared contentWidth ratio.
 * setMatchInfo also maps event, status and abnormal-status codes to label text, colors and
 * backgrounds. It joins the place list into one line with getGamePlaceString.
 */
package com.quaviren.cesyd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.adapter.list.CommonAdapter;
import com.quaviren.cesyd.adapter.list.MultiItemTypeSupport;
import com.quaviren.cesyd.model.response.MixEntryPageListResponse;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.util.ScreenUtils;
import com.quaviren.cesyd.util.TimeStampUtil;

import java.util.List;

public class HomeMatchListAdapter extends CommonAdapter<MixEntryPageListResponse.ContinueListDTO> {

    public HomeMatchListAdapter(Context mContext) {
        // The superclass gets null as its initial item list, and this anonymous support decides
        // both the layout and the view type of each row.
        super(mContext, null, new MultiItemTypeSupport<MixEntryPageListResponse.ContinueListDTO>() {
            @Override
            public int getLayoutId(int position, MixEntryPageListResponse.ContinueListDTO continueListDTO) {
                // entryType 1 inflates the match layout and 90 the news layout; any other value
                // returns 0.
                switch (continueListDTO.entryType) {

                    case 1:
                        return R.layout.item_home_match_list;

                    case 90:
                        return R.layout.item_home_news_list;
                }
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                // Two view types, matching the 0 and 1 that getItemViewType returns.
                return 2;
            }

            @Override
            public int getItemViewType(int position, MixEntryPageListResponse.ContinueListDTO continueListDTO) {
                // Every entryType other than 90 maps to type 0, so convert binds such a row with
                // setMatchInfo.
                if (continueListDTO.entryType.intValue() != 90) {
                    return 0;
                }
                return 1;
            }
        });
    }

    @Override
    public void convert(ViewHolder holder, MixEntryPageListResponse.ContinueListDTO data, int position) {
        // A null item leaves the row's views as they were.
        if (data == null) {
            return;
        }
        // Without a multi-type support, nothing is bound and no click listener is attached.
        if (mMultiItemSupport != null) {
            // The type comes from the same support that chose the layout, so each bind method only
            // looks up views that its own layout contains.
            switch (mMultiItemSupport.getItemViewType(position, data)) {
                case 0:
                    setMatchInfo(data.subleagueInfo, holder);
                    break;
                case 1:
                    setNewsInfo(data.newsInfo, data.title, data.publishTime, holder);
                    break;
            }
            // The listener is set again on every bind, and the lambda captures this bind's data,
            // so a recycled card reports the item it now shows. The listener field is read at
            // click time, so calling setItemClickListener after binding still takes effect.
            holder.getView(R.id.card_view).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(data);
                }
            });
        }
    }

    /**
     * Reference width that the fixed image width (145) and the top margins (3) are scaled against.
     * The usable width is the screen width minus dip2px(30).
     */
    private float contentWidth = 335f;

    /**
     * Sets the publish-time label and the title. The image box width and the thumbnail change only
     * when a thumbnail URL is present.
     */
    private void setNewsInfo(MixEntryPageListResponse.ContinueListDTO.NewsInfo newsInfo, String title, String timeStr, ViewHolder holder) {
        CardView image_layout = holder.getView(R.id.image_layout);
        holder.setText(R.id.time_match, String.format("发布时间：%s", TimeStampUtil.formatTTime(timeStr)));
        holder.setText(R.id.title_match, title);

        // With no thumbnail, neither the box width nor the image is touched, so both keep what the
        // layout or an earlier bind gave them.
        if (newsInfo.ThumbnailUrl != null) {
            ImageView img = holder.getView(R.id.item_img);
            ConstraintLayout.LayoutParams itemParams = (ConstraintLayout.LayoutParams) image_layout.getLayoutParams();
            // Worked example: with a screen width of 1080 and dip2px(30) giving 90, (1080 - 90) *
            // 145 / 335 = 428.5, which truncates to 428.
            itemParams.width = (int) ((ScreenUtils.getHasVirtualWidth(context) - DensityUtil.dip2px(30)) * 145f / contentWidth);
            Glide.with(context).load(newsInfo.ThumbnailUrl).into(img);
        }
    }

    /**
     * Fills a match card in order: image box width, then title, logo and sport tag from
     * description, then the status label, time line, level, location and the match_point marker.
     */
    private void setMatchInfo(MixEntryPageListResponse.ContinueListDTO.SubleagueInfoDTO subleagueInfoDTO, ViewHolder holder) {
        CardView image_layout = holder.getView(R.id.image_layout);
        ConstraintLayout.LayoutParams itemParams = (ConstraintLayout.LayoutParams) image_layout.getLayoutParams();
        // Same width formula as the news card, but applied on every bind, whether or not a logo
        // exists.
        itemParams.width = (int) ((ScreenUtils.getHasVirtualWidth(context) - DensityUtil.dip2px(30)) * 145f / contentWidth);
        // When description is null, the title, logo and tag are all left unchanged.
        if (subleagueInfoDTO.description != null) {
            holder.setText(R.id.title_match, subleagueInfoDTO.description.name);
            if (subleagueInfoDTO.description.logoUrl != null) {
                ImageView img = holder.getView(R.id.item_img);
                Glide.with(context).load(subleagueInfoDTO.description.logoUrl).into(img);
            }
            RelativeLayout tag_layout = holder.getView(R.id.tag_layout);
            TextView tag_text = holder.getView(R.id.tag_text);
            // Stays null for any eventsId without a case, so the tag icon is not replaced.
            Drawable drawable = null;
            // Each listed code sets a background, an icon and a label. Codes 301 to 304 reuse the
            // label of code 3 with their own images, and 801 and 802 reuse that of code 8.
            // Unlisted codes, such as 2 or 17, change nothing in the tag.
            switch (subleagueInfoDTO.description.eventsId) {
                case 1:
                    tag_layout.setBackgroundResource(R.mipmap.tag_1_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_1_icon);
                    tag_text.setText("桥牌");
                    break;
                case 3:
                    tag_layout.setBackgroundResource(R.mipmap.tag_3_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_3_icon);
                    tag_text.setText("足球");
                    break;
                case 4:
                    tag_layout.setBackgroundResource(R.mipmap.tag_4_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_4_icon);
                    tag_text.setText("乒乓球");
                    break;
                case 5:
                    tag_layout.setBackgroundResource(R.mipmap.tag_5_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_5_icon);
                    tag_text.setText("羽毛球");
                    break;
                case 6:
                    tag_layout.setBackgroundResource(R.mipmap.tag_6_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_6_icon);
                    tag_text.setText("气排球");
                    break;
                case 7:
                    tag_layout.setBackgroundResource(R.mipmap.tag_7_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_7_icon);
                    tag_text.setText("围棋");
                    break;
                case 8:
                    tag_layout.setBackgroundResource(R.mipmap.tag_8_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_8_icon);
                    tag_text.setText("篮球");
                    break;
                case 9:
                    tag_layout.setBackgroundResource(R.mipmap.tag_9_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_9_icon);
                    tag_text.setText("网球");
                    break;
                case 10:
                    tag_layout.setBackgroundResource(R.mipmap.tag_10_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_10_icon);
                    tag_text.setText("场地跑");
                    break;
                case 11:
                    tag_layout.setBackgroundResource(R.mipmap.tag_11_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_11_icon);
                    tag_text.setText("城市跑");
                    break;
                case 12:
                    tag_layout.setBackgroundResource(R.mipmap.tag_12_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_12_icon);
                    tag_text.setText("电竞");
                    break;
                case 13:
                    tag_layout.setBackgroundResource(R.mipmap.tag_13_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_13_icon);
                    tag_text.setText("掼蛋");
                    break;
                case 14:
                    tag_layout.setBackgroundResource(R.mipmap.tag_14_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_14_icon);
                    tag_text.setText("太极拳");
                    break;
                case 15:
                    tag_layout.setBackgroundResource(R.mipmap.tag_15_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_15_icon);
                    tag_text.setText("汽摩赛");
                    break;
                case 16:
                    tag_layout.setBackgroundResource(R.mipmap.tag_16_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_16_icon);
                    tag_text.setText("斗腕");
                    break;
                case 18:
                    tag_layout.setBackgroundResource(R.mipmap.tag_18_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_18_icon);
                    tag_text.setText("飞盘");
                    break;
                case 301:
                    tag_layout.setBackgroundResource(R.mipmap.tag_301_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_301_icon);
                    tag_text.setText("足球");
                    break;
                case 302:
                    tag_layout.setBackgroundResource(R.mipmap.tag_302_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_302_icon);
                    tag_text.setText("足球");
                    break;
                case 303:
                    tag_layout.setBackgroundResource(R.mipmap.tag_303_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_303_icon);
                    tag_text.setText("足球");
                    break;
                case 304:
                    tag_layout.setBackgroundResource(R.mipmap.tag_304_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_304_icon);
                    tag_text.setText("足球");
                    break;
                case 801:
                    tag_layout.setBackgroundResource(R.mipmap.tag_801_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_801_icon);
                    tag_text.setText("篮球");
                    break;
                case 802:
                    tag_layout.setBackgroundResource(R.mipmap.tag_802_bg);
                    drawable = ContextCompat.getDrawable(context, R.mipmap.tag_802_icon);
                    tag_text.setText("篮球");
                    break;


            }
            if (drawable != null) {
                // setCompoundDrawables draws a drawable only within the bounds already set on it,
                // so the bounds are first set to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tag_text.setCompoundDrawables(drawable, null, null, null);
            }
        }

        TextView match_abnormal_state = holder.getView(R.id.match_abnormal_state);
        ConstraintLayout.LayoutParams match_abnormal_state_params = (ConstraintLayout.LayoutParams) match_abnormal_state.getLayoutParams();
        // Worked example: 3 / 335 * (1080 - 90) = 8.87, which truncates to a top margin of 8.
        match_abnormal_state_params.topMargin = (int) (3F / contentWidth * (ScreenUtils.getHasVirtualWidth(context) - DensityUtil.dip2px(30)));
        // Baseline padding with no left inset. It is reset on every bind, so a recycled view drops
        // the wider left padding that the highlighted states add below.
        match_abnormal_state.setPadding(DensityUtil.dip2px(0), DensityUtil.dip2px(1), DensityUtil.dip2px(4), DensityUtil.dip2px(2));
        // abnormalStatus picks the mapping. Value 1 shows one fixed label whatever the status is.
        // Values 2 and 3 differ only at status 3 and 4, and any other value uses the plain default
        // table.
        switch (subleagueInfoDTO.abnormalStatus) {
            case 1:
                match_abnormal_state.setText("赛事取消");
                // Highlighted states get a left padding of 4 and a rounded drawable background
                // instead of plain white.
                match_abnormal_state.setPadding(DensityUtil.dip2px(4), DensityUtil.dip2px(1), DensityUtil.dip2px(4), DensityUtil.dip2px(2));
                match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F15A28));
                match_abnormal_state.setBackground(context.getResources().getDrawable(R.drawable.red_ffe9e2_radius_1));
                break;
            case 2:
                // Under abnormalStatus 2, status 3 gets the highlighted style rather than a plain
                // label.
                switch (subleagueInfoDTO.status) {
                    case 1:

                        match_abnormal_state.setText("待报名");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F79611));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));

                        break;
                    case 2:
                        match_abnormal_state.setText("报名中");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.green_7AD21A));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                    case 3:
                        match_abnormal_state.setPadding(DensityUtil.dip2px(4), DensityUtil.dip2px(1), DensityUtil.dip2px(4), DensityUtil.dip2px(2));
                        match_abnormal_state.setText("赛事延期");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F15A28));
                        match_abnormal_state.setBackground(context.getResources().getDrawable(R.drawable.red_ffe9e2_radius_1));
                        break;
                    case 4:
                        match_abnormal_state.setText("比赛中");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F15A28));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                    case 5:
                        match_abnormal_state.setText("已结束");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.gray_7E7E7F));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                }
                break;
            case 3:
                // Under abnormalStatus 3, status 3 is plain and status 4 gets the highlighted
                // style.
                switch (subleagueInfoDTO.status) {
                    case 1:
                        match_abnormal_state.setText("待报名");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F79611));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                    case 2:
                        match_abnormal_state.setText("报名中");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.green_7AD21A));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                    case 3:
                        match_abnormal_state.setText("未开赛");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F79611));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                    case 4:
                        match_abnormal_state.setText("赛事中断");
                        match_abnormal_state.setPadding(DensityUtil.dip2px(4), DensityUtil.dip2px(1), DensityUtil.dip2px(4), DensityUtil.dip2px(2));
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F15A28));
                        match_abnormal_state.setBackground(context.getResources().getDrawable(R.drawable.red_ffe9e2_radius_1));
                        break;
                    case 5:
                        match_abnormal_state.setText("已结束");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.gray_7E7E7F));
                        match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                }
                break;
            default:
                // The background is set once, before the inner switch, so every status in this
                // branch gets white, even a status with no case.
                match_abnormal_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                // Status values outside 1 to 5 set no text or color here.
                switch (subleagueInfoDTO.status) {
                    case 1:
                        match_abnormal_state.setText("待报名");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F79611));
                        break;
                    case 2:
                        match_abnormal_state.setText("报名中");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.green_7AD21A));
                        break;
                    case 3:
                        match_abnormal_state.setText("未开赛");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F79611));
                        break;
                    case 4:
                        match_abnormal_state.setText("比赛中");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.orange_F15A28));
                        break;
                    case 5:
                        match_abnormal_state.setText("已结束");
                        match_abnormal_state.setTextColor(context.getResources().getColor(R.color.gray_7E7E7F));
                        break;
                }
        }

        TextView time_match = holder.getView(R.id.time_match);
        ConstraintLayout.LayoutParams time_match_params = (ConstraintLayout.LayoutParams) time_match.getLayoutParams();
        time_match_params.topMargin = (int) (3F / contentWidth * (ScreenUtils.getHasVirtualWidth(context) - DensityUtil.dip2px(30)));
        // Begin and end times each go through formatTTime and are joined with "-".
        if (subleagueInfoDTO.gameTime != null) {
            time_match.setText(String.format("%s-%s", TimeStampUtil.formatTTime(subleagueInfoDTO.gameTime.beginTime), TimeStampUtil.formatTTime(subleagueInfoDTO.gameTime.endTime)));
        } else {
            // With no gameTime, abnormalStatus 1 blanks the line, 3 shows one placeholder, and any
            // other value shows a different one.
            switch (subleagueInfoDTO.abnormalStatus) {
                case 1:
                    time_match.setText("");
                    break;
                case 3:
                    time_match.setText("恢复时间待定");
                    break;
                default:
                    time_match.setText("比赛时间待定");
                    break;
            }
        }

        TextView match_level = holder.getView(R.id.match_level);
        // Hidden only when there is no certificate or its level is null. An empty level string
        // still shows, with just the suffix.
        if (subleagueInfoDTO.currentCertificate == null || subleagueInfoDTO.currentCertificate.level == null) {
            match_level.setVisibility(View.GONE);
        } else {
            match_level.setText(subleagueInfoDTO.currentCertificate.level + "级赛事");
            match_level.setVisibility(View.VISIBLE);
        }

        // A non-null but empty list still gives "", through getGamePlaceString.
        if (subleagueInfoDTO.gamePlaces != null) {
            holder.setText(R.id.match_location, getGamePlaceString(subleagueInfoDTO.gamePlaces));
        } else {
            holder.setText(R.id.match_location, "");
        }

        // match_point shows only when both the level and the joined place string are non-empty.
        // This check uses isEmpty, unlike the level check above, so an empty level keeps
        // match_level visible but hides match_point.
        if (subleagueInfoDTO.currentCertificate == null || TextUtils.isEmpty(subleagueInfoDTO.currentCertificate.level) || subleagueInfoDTO.gamePlaces == null || TextUtils.isEmpty(getGamePlaceString(subleagueInfoDTO.gamePlaces))) {
            holder.setVisibility(R.id.match_point, View.GONE);
        } else {
            holder.setVisibility(R.id.match_point, View.VISIBLE);
        }

    }

    /**
     * Joins the places with "/": ["A", "B", "C"] gives "A/B/C", a single entry is returned as is,
     * and a null or empty list gives "".
     */
    private CharSequence getGamePlaceString(List<String> gamePlaces) {
        if (gamePlaces == null || gamePlaces.size() == 0) {
            return "";
        }
        if (gamePlaces.size() == 1) {
            return gamePlaces.get(0);
        }
        String name = gamePlaces.get(0);
        for (int i = 1; i < gamePlaces.size(); i++) {
            name += "/" + gamePlaces.get(i);
        }
        return name;
    }

    /**
     * A resource id of 0 clears all compound drawables. Any other id sets a 16dp-square icon at
     * the start, with 5dp padding before the text.
     */
    private void setDrawableStart(TextView v, @DrawableRes int drawableStart) {
        if (drawableStart == 0) {
            v.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable icon = ResourceUtil.getDrawable(drawableStart);
        int size = DensityUtil.dip2px(16);
        icon.setBounds(0, 0, size, size);
        v.setCompoundDrawablePadding(DensityUtil.dip2px(5));
        v.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Null until setItemClickListener is called; card clicks do nothing until then.
     */
    private MyItemClickListener listener;

    public void setItemClickListener(MyItemClickListener listener) {
        this.listener = listener;
    }


    public interface MyItemClickListener {
        void onItemClick(MixEntryPageListResponse.ContinueListDTO item);
    }
}
