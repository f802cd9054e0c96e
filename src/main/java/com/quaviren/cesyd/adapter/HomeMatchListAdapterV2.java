/*
 * Binds each entry of a mixed home feed into one shared row layout, sending it by entry type to a
 * match, training or news binder. Each binder sizes the image card from the screen width and loads
 * a cover through Glide, falling back to a default drawable. It then fills the title, status
 * badge, date line, level or type text and location. BaseQuickAdapter is a RecyclerView adapter,
 * so a row can be reused for an entry of another type; the binders therefore set or reset the
 * visibility, padding, background and icons that another binder may have changed on the same
 * views. Sizes start from the width returned by ScreenUtils.getHasVirtualWidth minus 30dp, scaled
 * by fixed ratios held in instance fields.
 */
package com.quaviren.cesyd.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.model.response.MixEntryPageListResponse;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.util.ScreenUtils;
import com.quaviren.cesyd.util.TimeStampUtil;

import java.util.List;

/**
 * Items are ContinueListDTO entries. Implementing LoadMoreModule lets BaseQuickAdapter attach its
 * load-more handling to this adapter.
 */
public class HomeMatchListAdapterV2 extends BaseQuickAdapter<MixEntryPageListResponse.ContinueListDTO, BaseViewHolder> implements LoadMoreModule {

    /**
     * Fraction of the usable width (screen width minus 30dp) given to the image card's width; for
     * example, 990 px usable gives (int)(990 × 0.43283582) = 428 px.
     */
    private float radioContent = 0.43283582f;//项目内容比

    /**
     * Used only as the divisor in 3/contentWidth. Because it is a float, 3/335f is about 0.008955
     * rather than integer 0, which gives the small top margins below.
     */
    private float contentWidth = 335f;//项目内容宽度

    /**
     * Height-to-width ratio of the image card: a card 428 px wide gets (int)(428 × 0.56551725) =
     * 242 px.
     */
    private float radioImage = 0.56551725f;//项目图比

    /**
     * Value that tells setDrawableStart to show no start drawable. Valid Android resource ids are
     * nonzero, so it cannot clash with a real id.
     */
    private static final int DEFAULT = 0;
    /**
     * Placeholder while any match or news cover loads, and the fixed image for a match with
     * neither a cover nor a logo.
     */
    private static final int BANNER_DEFAULT = R.mipmap.banner_default;//默认图
    /**
     * Shown for a news entry with a null ThumbnailUrl. News loads still use BANNER_DEFAULT as
     * their placeholder.
     */
    private static final int BANNER_DEFAULT_NEWS = R.mipmap.icon_default_news;//默认图
    /**
     * Training rows use this both as the Glide placeholder and when neither training cover field
     * is set.
     */
    private static final int BANNER_DEFAULT_TRAIN = R.mipmap.icon_default_train;//默认图

    /**
     * Per-sport tag backgrounds, each read only in the eventsId switch of setMatchInfo.
     */
    private static final int TAG_1_BG = R.mipmap.tag_1_bg;//项目标签背景
    private static final int TAG_301_BG = R.mipmap.tag_301_bg;//项目标签背景
    private static final int TAG_302_BG = R.mipmap.tag_302_bg;//项目标签背景
    private static final int TAG_303_BG = R.mipmap.tag_303_bg;//项目标签背景
    private static final int TAG_304_BG = R.mipmap.tag_304_bg;//项目标签背景
    private static final int TAG_3_BG = R.mipmap.tag_3_bg;//项目标签背景
    private static final int TAG_4_BG = R.mipmap.tag_4_bg;//项目标签背景
    private static final int TAG_5_BG = R.mipmap.tag_5_bg;//项目标签背景
    private static final int TAG_6_BG = R.mipmap.tag_6_bg;//项目标签背景
    private static final int TAG_7_BG = R.mipmap.tag_7_bg;//项目标签背景
    private static final int TAG_8_BG = R.mipmap.tag_8_bg;//项目标签背景
    private static final int TAG_9_BG = R.mipmap.tag_9_bg;//项目标签背景
    private static final int TAG_10_BG = R.mipmap.tag_10_bg;//项目标签背景
    private static final int TAG_11_BG = R.mipmap.tag_11_bg;//项目标签背景
    private static final int TAG_12_BG = R.mipmap.tag_12_bg;//项目标签背景
    private static final int TAG_13_BG = R.mipmap.tag_13_bg;//项目标签背景
    private static final int TAG_14_BG = R.mipmap.tag_14_bg;//项目标签背景
    private static final int TAG_15_BG = R.mipmap.tag_15_bg;//项目标签背景
    private static final int TAG_16_BG = R.mipmap.tag_16_bg;//项目标签背景
    private static final int TAG_17_BG = R.mipmap.tag_17_bg;//项目标签背景
    private static final int TAG_18_BG = R.mipmap.tag_18_bg;//项目标签背景
    private static final int TAG_19_BG = R.mipmap.tag_19_bg;//项目标签背景
    private static final int TAG_801_BG = R.mipmap.tag_801_bg;//项目标签背景
    private static final int TAG_802_BG = R.mipmap.tag_802_bg;//项目标签背景

    /**
     * Start icons for the tag text, chosen by the same eventsId switch as the backgrounds.
     */
    private static final int TAG_1_ICON = R.mipmap.tag_1_icon;//项目标签图标
    private static final int TAG_301_ICON = R.mipmap.tag_301_icon;//项目标签图标
    private static final int TAG_302_ICON = R.mipmap.tag_302_icon;//项目标签图标
    private static final int TAG_303_ICON = R.mipmap.tag_303_icon;//项目标签图标
    private static final int TAG_304_ICON = R.mipmap.tag_304_icon;//项目标签图标
    private static final int TAG_3_ICON = R.mipmap.tag_3_icon;//项目标签图标
    private static final int TAG_4_ICON = R.mipmap.tag_4_icon;//项目标签图标
    private static final int TAG_5_ICON = R.mipmap.tag_5_icon;//项目标签图标
    private static final int TAG_6_ICON = R.mipmap.tag_6_icon;//项目标签图标
    private static final int TAG_7_ICON = R.mipmap.tag_7_icon;//项目标签图标
    private static final int TAG_8_ICON = R.mipmap.tag_8_icon;//项目标签图标
    private static final int TAG_9_ICON = R.mipmap.tag_9_icon;//项目标签图标
    private static final int TAG_10_ICON = R.mipmap.tag_10_icon;//项目标签图标
    private static final int TAG_11_ICON = R.mipmap.tag_11_icon;//项目标签图标
    private static final int TAG_12_ICON = R.mipmap.tag_12_icon;//项目标签图标
    private static final int TAG_13_ICON = R.mipmap.tag_13_icon;//项目标签图标
    private static final int TAG_14_ICON = R.mipmap.tag_14_icon;//项目标签图标
    private static final int TAG_15_ICON = R.mipmap.tag_15_icon;//项目标签图标
    private static final int TAG_16_ICON = R.mipmap.tag_16_icon;//项目标签图标
    private static final int TAG_17_ICON = R.mipmap.tag_17_icon;//项目标签图标
    private static final int TAG_18_ICON = R.mipmap.tag_18_icon;//项目标签图标
    private static final int TAG_19_ICON = R.mipmap.tag_19_icon;//项目标签图标
    private static final int TAG_801_ICON = R.mipmap.tag_801_icon;//项目标签图标
    private static final int TAG_802_ICON = R.mipmap.tag_802_icon;//项目标签图标


    /**
     * All entry types bind into the single layoutResId row. That layout must therefore contain
     * every id each binder fetches with getView: image_layout, item_img, time_match and
     * title_match for all rows, plus tag_layout, tag_text, match_abnormal_state, match_level,
     * match_location and match_point for match and training rows.
     */
    public HomeMatchListAdapterV2(int layoutResId, List<MixEntryPageListResponse.ContinueListDTO> data) {
        super(layoutResId, data);
    }

    /**
     * Fills a news row from NewsInfo plus the entry-level title and publish time; info is read at
     * once, so it has to be non-null.
     */
    private void setNewsInfo(MixEntryPageListResponse.ContinueListDTO.NewsInfo info,String title,String publishTime, BaseViewHolder holder) {

        CardView cardContent = holder.getView(R.id.image_layout);

        // Builds the subtitle as the channel name, then two spaces, the formatted time and 发布. A
        // channel 体育 with a time formatted as T gives 体育  T发布; with both null the line is empty.
        StringBuilder timeBuilder = new StringBuilder();
        if (info.ChannelName!=null){
            timeBuilder.append(info.ChannelName);
        }
        if (publishTime!=null){
            timeBuilder.append(String.format("  %s发布", TimeStampUtil.formatTTime(publishTime)));
        }

        holder.setText(R.id.time_match,timeBuilder);
        holder.setText(R.id.title_match, title);
        // A news row bound into a match or training layout hides their badge, tag, level and place,
        // which a recycled row still shows; the news list's own layout has none of these views.
        for (int id : new int[]{R.id.match_abnormal_state, R.id.tag_layout, R.id.match_level, R.id.match_point, R.id.match_location}) {
            View view = holder.getViewOrNull(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        ImageView itemImg = holder.getView(R.id.item_img);
        // The card gets the same size in all three binders, so it stays the same whatever type the
        // row showed before. With a screen width of 1080 px and dip2px(30) = 90: (1080 − 90) ×
        // 0.43283582 = 428.5, truncated to 428 px wide, and 428 × 0.56551725 = 242 px high.
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) cardContent.getLayoutParams();
        contentParams.width = (int) ((ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(30)) * radioContent);
        contentParams.height = (int) (contentParams.width * radioImage);

        // Any non-null URL goes to Glide with the generic banner as placeholder, even an empty
        // string. Only a null URL falls back to the news default.
        if (info.ThumbnailUrl != null) {
            Glide.with(getContext())
                    .load(info.ThumbnailUrl)
                    .placeholder(BANNER_DEFAULT)
                    .into(itemImg);
        }else{
            itemImg.setImageResource(BANNER_DEFAULT_NEWS);
        }


    }

    /**
     * Fills a match row: card size, title, cover, sport tag, status badge, date range, level and
     * places. item itself is read throughout, so it must be non-null; when its description is
     * null, the title, image and tag are left as they were.
     */
    private void setMatchInfo(MixEntryPageListResponse.ContinueListDTO.SubleagueInfoDTO item, BaseViewHolder holder) {

        CardView cardContent = holder.getView(R.id.image_layout);
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) cardContent.getLayoutParams();
        contentParams.width = (int) ((ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(30)) * radioContent);
        contentParams.height = (int) (contentParams.width * radioImage);

        if (item.description != null) {
            holder.setText(R.id.title_match, item.description.name);

            String logo = null;
            // The cover thumbnail is preferred over the logo. With neither, the default image is
            // set directly.
            if (item.description.coverThumbUrl != null) {
                logo = item.description.coverThumbUrl;
            } else if (item.description.logoUrl != null) {
                logo = item.description.logoUrl;
            }

            ImageView itemImg = holder.getView(R.id.item_img);
            if (logo != null) {
                Glide.with(getContext())
                        .load(logo)
                        .placeholder(BANNER_DEFAULT)
                        .into(itemImg);

            } else {
                // Clearing cancels any Glide request still bound to this reused ImageView, so an
                // earlier load cannot finish later and replace the default image.
                Glide.with(getContext()).clear(itemImg);
                itemImg.setImageResource(BANNER_DEFAULT);
            }

            // The tag is made visible here because a news row bound to this view may have hidden
            // it, and so may a training row.
            RelativeLayout tagLayout = holder.getView(R.id.tag_layout);
            TextView tagText = holder.getView(R.id.tag_text);
            tagLayout.setVisibility(View.VISIBLE);
            Drawable tagIcon = null;
            // Ids 301–304 share the label 足球 with 3, and 801/802 share 篮球 with 8, but each id has
            // its own background and icon. An id with no case leaves tagIcon null, so the tag shows
            // no icon.
            switch (item.description.eventsId) {
                case 1:
                    tagLayout.setBackgroundResource(TAG_1_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_1_ICON);
                    tagText.setText("桥牌");
                    break;
                case 3:
                    tagLayout.setBackgroundResource(TAG_3_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_3_ICON);
                    tagText.setText("足球");
                    break;
                case 4:
                    tagLayout.setBackgroundResource(TAG_4_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_4_ICON);
                    tagText.setText("乒乓球");
                    break;
                case 5:
                    tagLayout.setBackgroundResource(TAG_5_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_5_ICON);
                    tagText.setText("羽毛球");
                    break;
                case 6:
                    tagLayout.setBackgroundResource(TAG_6_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_6_ICON);
                    tagText.setText("气排球");
                    break;
                case 7:
                    tagLayout.setBackgroundResource(TAG_7_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_7_ICON);
                    tagText.setText("围棋");
                    break;
                case 8:
                    tagLayout.setBackgroundResource(TAG_8_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_8_ICON);
                    tagText.setText("篮球");
                    break;
                case 9:
                    tagLayout.setBackgroundResource(TAG_9_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_9_ICON);
                    tagText.setText("网球");
                    break;
                case 10:
                    tagLayout.setBackgroundResource(TAG_10_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_10_ICON);
                    tagText.setText("场地跑");
                    break;
                case 11:
                    tagLayout.setBackgroundResource(TAG_11_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_11_ICON);
                    tagText.setText("城市跑");
                    break;
                case 12:
                    tagLayout.setBackgroundResource(TAG_12_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_12_ICON);
                    tagText.setText("电竞");
                    break;
                case 13:
                    tagLayout.setBackgroundResource(TAG_13_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_13_ICON);
                    tagText.setText("掼蛋");
                    break;
                case 14:
                    tagLayout.setBackgroundResource(TAG_14_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_14_ICON);
                    tagText.setText("太极拳");
                    break;
                case 15:
                    tagLayout.setBackgroundResource(TAG_15_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_15_ICON);
                    tagText.setText("汽摩赛");
                    break;
                case 16:
                    tagLayout.setBackgroundResource(TAG_16_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_16_ICON);
                    tagText.setText("斗腕");
                    break;
                case 17:
                    tagLayout.setBackgroundResource(TAG_17_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_17_ICON);
                    tagText.setText("力量举");
                    break;
                case 18:
                    tagLayout.setBackgroundResource(TAG_18_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_18_ICON);
                    tagText.setText("飞盘");
                    break;
                case 19:
                    tagLayout.setBackgroundResource(TAG_19_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_19_ICON);
                    tagText.setText("集换式卡牌游戏");
                    break;
                case 301:
                    tagLayout.setBackgroundResource(TAG_301_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_301_ICON);
                    tagText.setText("足球");
                    break;
                case 302:
                    tagLayout.setBackgroundResource(TAG_302_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_302_ICON);
                    tagText.setText("足球");
                    break;
                case 303:
                    tagLayout.setBackgroundResource(TAG_303_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_303_ICON);
                    tagText.setText("足球");
                    break;
                case 304:
                    tagLayout.setBackgroundResource(TAG_304_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_304_ICON);
                    tagText.setText("足球");
                    break;
                case 801:
                    tagLayout.setBackgroundResource(TAG_801_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_801_ICON);
                    tagText.setText("篮球");
                    break;
                case 802:
                    tagLayout.setBackgroundResource(TAG_802_BG);
                    tagIcon = ContextCompat.getDrawable(getContext(), TAG_802_ICON);
                    tagText.setText("篮球");
                    break;

            }
            // The label shown is eventsName, set after the switch. The switch supplies the
            // background and icon, and any text it set is replaced here.
            tagText.setText(item.description.eventsName);
            // Compound drawables need bounds to be drawn; here the icon's own minimum size is
            // used, unlike the fixed 16dp square in setDrawableStart. Passing a null icon removes
            // any icon left by an earlier bind.
            if (tagIcon != null) {
                tagIcon.setBounds(0, 0, tagIcon.getMinimumWidth(), tagIcon.getMinimumHeight());
            }
            tagText.setCompoundDrawables(tagIcon, null, null, null);

        }

        // The badge and location are made visible again because a news row hides both.
        TextView matchAbnormalState = holder.getView(R.id.match_abnormal_state);
        matchAbnormalState.setVisibility(View.VISIBLE);
        holder.setGone(R.id.match_location, false);
        ConstraintLayout.LayoutParams abnormalParams = (ConstraintLayout.LayoutParams) matchAbnormalState.getLayoutParams();
        // Top margin is usable width × 3/335. With 990 px usable this is 990 × 0.008955 ≈ 8.87,
        // truncated to 8 px. The date line below gets the same margin.
        abnormalParams.topMargin = (int) ((ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(30)) * (3/contentWidth));

        // Resets the badge's left padding to zero for plain coloured text. Only the cases that
        // switch to the rounded background drawable widen it back to 4dp, so a reused row does not
        // keep the wider padding.
        matchAbnormalState.setPadding(DensityUtil.dip2px(0),DensityUtil.dip2px(1),DensityUtil.dip2px(4),DensityUtil.dip2px(2));

        // abnormalStatus 1 shows 赛事取消 whatever the status. With 2, status 3 shows 赛事延期 on the
        // rounded background; with 3, status 4 shows 赛事中断 on it. Any other abnormalStatus uses the
        // plain labels. Each case sets text, colour and background together, and each inner switch
        // acts only for status 1 to 5.
        switch (item.abnormalStatus) {
            case 1:
                matchAbnormalState.setText("赛事取消");
                matchAbnormalState.setPadding(DensityUtil.dip2px(4),DensityUtil.dip2px(1),DensityUtil.dip2px(4),DensityUtil.dip2px(2));
                matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F15A28));
                matchAbnormalState.setBackground(getContext().getResources().getDrawable(R.drawable.red_ffe9e2_radius_1));
                break;
            case 2:
                switch (item.status) {
                    case 1:
                        matchAbnormalState.setText("待报名");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F79611));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case 2:
                        matchAbnormalState.setText("报名中");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.green_7AD21A));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case 3:
                        matchAbnormalState.setPadding(DensityUtil.dip2px(4),DensityUtil.dip2px(1),DensityUtil.dip2px(4),DensityUtil.dip2px(2));
                        matchAbnormalState.setText("赛事延期");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F15A28));
                        matchAbnormalState.setBackground(getContext().getResources().getDrawable(R.drawable.red_ffe9e2_radius_1));
                        break;
                    case 4:
                        matchAbnormalState.setText("比赛中");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F15A28));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case 5:
                        matchAbnormalState.setText("已结束");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.gray_7E7E7F));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                }
                break;
            case 3:
                switch (item.status) {
                    case 1:
                        matchAbnormalState.setText("待报名");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F79611));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case 2:
                        matchAbnormalState.setText("报名中");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.green_7AD21A));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case 3:
                        matchAbnormalState.setText("未开赛");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F79611));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                    case 4:
                        matchAbnormalState.setText("赛事中断");
                        matchAbnormalState.setPadding(DensityUtil.dip2px(4),DensityUtil.dip2px(1),DensityUtil.dip2px(4),DensityUtil.dip2px(2));
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F15A28));
                        matchAbnormalState.setBackground(getContext().getResources().getDrawable(R.drawable.red_ffe9e2_radius_1));
                        break;
                    case 5:
                        matchAbnormalState.setText("已结束");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.gray_7E7E7F));
                        matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        break;
                }
                break;
            // The white background is set once up front, replacing any rounded drawable from an
            // earlier bind, so the inner cases set only text and colour.
            default:
               matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
               switch (item.status) {
                    case 1:
                        matchAbnormalState.setText("待报名");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F79611));
                        break;
                    case 2:
                        matchAbnormalState.setText("报名中");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.green_7AD21A));
                        break;
                    case 3:
                        matchAbnormalState.setText("未开赛");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F79611));
                        break;
                    case 4:
                        matchAbnormalState.setText("比赛中");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F15A28));
                        break;
                    case 5:
                        matchAbnormalState.setText("已结束");
                        matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.gray_7E7E7F));
                        break;
                }

        }



        TextView matchDate = holder.getView(R.id.time_match);
        ConstraintLayout.LayoutParams dateParams = (ConstraintLayout.LayoutParams) matchDate.getLayoutParams();
        dateParams.topMargin = (int) ((ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(30)) * (3/contentWidth));
        // With gameTime, both ends are formatted and joined by a hyphen. Without it,
        // abnormalStatus 1 shows nothing, 3 shows 恢复时间待定, and any other value shows 比赛时间待定.
        if (item.gameTime != null) {
            matchDate.setText(String.format("%s-%s", TimeStampUtil.formatTTime(item.gameTime.beginTime), TimeStampUtil.formatTTime(item.gameTime.endTime)));
        } else if (item.abnormalStatus != 1) {
            if (item.abnormalStatus == 3) {
                matchDate.setText("恢复时间待定");
            } else {
                matchDate.setText("比赛时间待定");
            }
        } else {
            matchDate.setText("");
        }


        TextView levelMatch = holder.getView(R.id.match_level);
        // The level badge needs only a non-null level; an empty level string is still shown,
        // reading just 级赛事.
        if (item.currentCertificate!=null&&item.currentCertificate.level!=null){
            levelMatch.setText(item.currentCertificate.level+"级赛事");
            levelMatch.setVisibility(View.VISIBLE);
        }else{
            levelMatch.setVisibility(View.GONE);
        }

        if (item.gamePlaces != null) {
            holder.setText(R.id.match_location, getGamePlaceString(item.gamePlaces));
        } else {
            holder.setText(R.id.match_location, "");
        }
        // match_point is shown only when the level is non-empty and the joined place text is
        // non-empty; level 2 with an empty place list stays hidden.
        // BaseViewHolder.setVisible(false) makes the view INVISIBLE, so its space is kept.
        if (item.currentCertificate == null || TextUtils.isEmpty(item.currentCertificate.level) || item.gamePlaces == null || TextUtils.isEmpty(getGamePlaceString(item.gamePlaces))) {
            holder.setVisible(R.id.match_point, false);
        } else {
            holder.setVisible(R.id.match_point, true);
        }
    }

    /**
     * Fills a training row, mapping nowStatus to the badge and tag, trainType to the match_level
     * slot, and the region name to the location.
     */
    private void settrainInfo(MixEntryPageListResponse.ContinueListDTO.TrainInfoDTO item, BaseViewHolder holder) {

        CardView cardContent = holder.getView(R.id.image_layout);
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) cardContent.getLayoutParams();
        contentParams.width = (int) ((ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(30)) * radioContent);
        contentParams.height = (int) (contentParams.width * radioImage);

        if (item.description != null) {
            holder.setText(R.id.title_match, item.description.name);
            ImageView itemImg = holder.getView(R.id.item_img);
            String logo = null;
            // The thumbnail is preferred over the full cover; with neither, the training default
            // is set directly.
            if (item.description.trainCoverThumbnail != null) {
                logo = item.description.trainCoverThumbnail;
            } else if (item.description.trainCover != null) {
                logo = item.description.trainCover;
            }

            if (logo != null) {
                Glide.with(getContext())
                        .load(logo)
                        .placeholder(BANNER_DEFAULT_TRAIN)
                        .into(itemImg);
            } else {
                itemImg.setImageResource(BANNER_DEFAULT_TRAIN);
            }

        }

        // The tag views are handled outside the description check, so even without a description
        // the tag colour and status text are set.
        RelativeLayout tagLayout = holder.getView(R.id.tag_layout);
        TextView tagText = holder.getView(R.id.tag_text);
        // Training rows use a solid colour and no icon, replacing any tag background image and
        // sport icon a match row set on the same reused view.
        tagLayout.setBackgroundColor(getContext().getResources().getColor(R.color.green_E67AD21A));
        tagText.setCompoundDrawables(null, null, null, null);


        TextView matchAbnormalState = holder.getView(R.id.match_abnormal_state);
        matchAbnormalState.setVisibility(View.VISIBLE);
        holder.setGone(R.id.match_location, false);
        ConstraintLayout.LayoutParams abnormalParams = (ConstraintLayout.LayoutParams) matchAbnormalState.getLayoutParams();
        abnormalParams.topMargin = (int) ((ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(30)) * (3/contentWidth));
        matchAbnormalState.setPadding(DensityUtil.dip2px(0),DensityUtil.dip2px(1),DensityUtil.dip2px(4),DensityUtil.dip2px(2));
        // Each nowStatus sets the badge text and colour together with the tag. Statuses 1 and 3
        // show fixed notes, 2 shows the remaining enrolment time when an end time exists, and 4
        // and 5 hide the tag. Any other value changes neither badge nor tag.
        switch (item.nowStatus) {
            case 1:
                matchAbnormalState.setText("未开始");
                matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.yellow_ffd200));
                matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                tagLayout.setVisibility(View.VISIBLE);
                tagText.setText("报名即将开始");
                break;
            case 2:
                matchAbnormalState.setText("报名中");
                matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.green_7AD21A));
                matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                // The text comes from TimeStampUtil.getRemainTimeFormat on the enrolment end time.
                // Without an end time the tag is hidden rather than left showing another row's
                // text.
                if (item.enrollTime != null && item.enrollTime.endTime != null) {
                    tagLayout.setVisibility(View.VISIBLE);
                    tagText.setText(TimeStampUtil.getRemainTimeFormat(item.enrollTime.endTime));
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                matchAbnormalState.setText("待培训");
                matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F79611));
                matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                tagLayout.setVisibility(View.VISIBLE);
                tagText.setText("报名已结束");
                break;
            case 4:
                matchAbnormalState.setText("培训中");
                matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.orange_F15A28));
                matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                tagLayout.setVisibility(View.GONE);
                break;
            case 5:
                matchAbnormalState.setText("已结束");
                matchAbnormalState.setTextColor(getContext().getResources().getColor(R.color.gray_7E7E7F));
                matchAbnormalState.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                tagLayout.setVisibility(View.GONE);
                break;
        }

        TextView trainDate = holder.getView(R.id.time_match);
        ConstraintLayout.LayoutParams dateParams = (ConstraintLayout.LayoutParams) trainDate.getLayoutParams();
        dateParams.topMargin = (int) ((ScreenUtils.getHasVirtualWidth(getContext()) - DensityUtil.dip2px(30)) * (3/contentWidth));

        // A null trainTime gives the fixed text 培训时间待定. Unlike match rows, there is no variant
        // that depends on status.
        if (item.trainTime != null) {
            trainDate.setText(String.format("%s-%s", TimeStampUtil.formatTTime(item.trainTime.beginTime), TimeStampUtil.formatTTime(item.trainTime.endTime)));
        } else {
            trainDate.setText("培训时间待定");
        }

        // The match_level slot carries the training type here. Values 1 to 3 get a label; any
        // other non-null value makes the view visible without setting new text.
        TextView trainType = holder.getView(R.id.match_level);
        if(item.trainType!=null){
            trainType.setVisibility(View.VISIBLE);
            if (item.trainType == 1) {
                trainType.setText("裁判员培训");
            } else if (item.trainType == 2) {
                trainType.setText("教练员培训");
            }  else if (item.trainType == 3) {
                trainType.setText("裁判员/教练员培训");
            }
        }else{
            trainType.setVisibility(View.GONE);
        }

        // Each link from trainPlace to regionName is null-checked in turn; any null gives an empty
        // location.
        if (item.trainPlace != null && item.trainPlace.region != null && item.trainPlace.region.regionName != null) {
            holder.setText(R.id.match_location, item.trainPlace.region.regionName);
        } else {
            holder.setText(R.id.match_location, "");
        }
        // The location marker depends on trainType and the region name together. A training with a
        // region but no trainType keeps the marker invisible, while the region text itself is
        // still shown.
        if (item.trainType == null || item.trainPlace == null || item.trainPlace.region == null || item.trainPlace.region.regionName == null ) {
            holder.setVisible(R.id.match_point, false);
        } else {
            holder.setVisible(R.id.match_point, true);
        }
    }

    /**
     * Joins the places with slashes, so ["A", "B", "C"] gives A/B/C. A null or empty list gives an
     * empty string, and a single item is returned as it is.
     */
    private CharSequence getGamePlaceString(List<String> gamePlaces) {
        if (gamePlaces == null || gamePlaces.size() == 0) {
            return "";
        }
        if (gamePlaces.size() == 1) {
            return gamePlaces.get(0);
        } else {
            String temp = gamePlaces.get(0);
            for (int i = 1; i < gamePlaces.size(); i++) {
                temp += "/" + gamePlaces.get(i);
            }
            return temp;
        }
    }

    /**
     * Sets or clears a 16dp square start icon with a 5dp gap on tv. id is a drawable resource id,
     * or DEFAULT to remove any icon.
     */
    private void setDrawableStart(TextView tv, int id) {
        Drawable drawable;
        if (id == DEFAULT) {
            tv.setCompoundDrawables(null, null, null, null);
        } else {
            // 必须设置图片大小，否则不显示
            drawable = ResourceUtil.getDrawable(id);
            drawable.setBounds(0, 0, DensityUtil.dip2px(16), DensityUtil.dip2px(16));
            tv.setCompoundDrawablePadding(DensityUtil.dip2px(5));
            tv.setCompoundDrawables(drawable, null, null, null);
        }

    }

    /**
     * Dispatches on entryType: 1 to setMatchInfo, 2 to settrainInfo and 90 to setNewsInfo. The
     * checks are separate ifs on one value, so at most one binder runs, and any other entryType
     * leaves the row as it was last bound.
     */
    @Override
    protected void convert(BaseViewHolder helper, MixEntryPageListResponse.ContinueListDTO item) {
        if(item.entryType==1){
            setMatchInfo(item.subleagueInfo, helper);
        }
        if(item.entryType==2){
            settrainInfo(item.trainInfo, helper);
        }
        if(item.entryType==90){
            setNewsInfo(item.newsInfo, item.title,item.publishTime, helper);
        }
    }
}
