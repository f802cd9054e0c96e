/*
 * Fills item_match_list rows with one ContinuedListDTO each, using CommonAdapter's holder reuse
 * and its convert hook. convert writes the event and match names, a time span, a status label with
 * an optional leading icon, a level badge, and a 16:9 background image loaded by Glide. It also
 * wires the card tap to an optional listener set with setItemClickListener. Each part is written
 * only when its source field is present or its code matches, so otherwise that view keeps what the
 * reused holder last showed.
 */
package com.quaviren.cesyd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.adapter.list.CommonAdapter;
import com.quaviren.cesyd.model.response.SubLeagueListResponse.ContinuedListDTO;
import com.quaviren.cesyd.util.DensityUtil;
import com.quaviren.cesyd.util.ResourceUtil;
import com.quaviren.cesyd.util.ScreenUtils;
import com.quaviren.cesyd.util.TimeStampUtil;

import java.util.List;

public class MatchListAdapter extends CommonAdapter<ContinuedListDTO> {

    private MyItemClickListener listener;

    public MatchListAdapter(Context context) {
        super(context, R.layout.item_match_list);
    }

    public MatchListAdapter(Context context, List<ContinuedListDTO> data) {
        super(context, data, R.layout.item_match_list);
    }

    @Override
    public void convert(CommonAdapter.ViewHolder holder, ContinuedListDTO data, int position) {
        // A null item leaves every view of the reused row untouched.
        if (data == null)
            return;
        if (data.description != null){
            holder.setText(R.id.match_name, data.description.eventsName);//设置赛事名称
            holder.setText(R.id.title_match, data.description.name);//设置比赛名称
        }
        if (data.gameTime != null){
            // Both ends are formatted by TimeStampUtil.formatTTime and joined with a hyphen; a
            // null gameTime leaves the previous text.
            holder.setText(R.id.time_match,TimeStampUtil.formatTTime(data.gameTime.beginTime) + "-" + TimeStampUtil.formatTTime(data.gameTime.endTime));//数据时间段
        }
        //比赛当前状态
        TextView stateView = holder.getView(R.id.match_state);
        // Codes 1 to 5 each set a label, a text colour and a leading icon; codes 1 and 5 use white
        // text and pass 0 to clear the icon, while 0 and any other code change nothing.
        switch (data.status) {
            case 0:
                break;
            case 1:
                stateView.setText("未开始");
                stateView.setTextColor(context.getResources().getColor(R.color.white));
                setDrawableStart(stateView,0);
                break;
            case 2:
                stateView.setText("报名中");
                stateView.setTextColor(context.getResources().getColor(R.color.green_7AD21A));
                setDrawableStart(stateView,R.mipmap.icon_match_state1);
                break;
            case 3:
                stateView.setText("未开赛");
                stateView.setTextColor(context.getResources().getColor(R.color.orange_F79611));
                setDrawableStart(stateView,R.mipmap.icon_match_weikaisai);
                break;
            case 4:
                stateView.setText("比赛中");
                stateView.setTextColor(context.getResources().getColor(R.color.orange_F15A28));
                setDrawableStart(stateView,R.mipmap.icon_state_matching);
                break;
            case 5:
                stateView.setText("已结束");
                stateView.setTextColor(context.getResources().getColor(R.color.white));
                setDrawableStart(stateView,0);
                break;
            default:
                break;
        }
        //比赛等级图标
        if (data.currentCertificate != null && data.currentCertificate.level != null){
            // Only the exact upper-case letters A to E pick a badge; any other value, lower case
            // included, leaves the image as it was.
            switch (data.currentCertificate.level) {
                case "A":
                    holder.setImageResource(R.id.match_level,R.mipmap.icon_match_level_a);
                    break;
                case "B":
                    holder.setImageResource(R.id.match_level,R.mipmap.icon_match_level_b);
                    break;
                case "C":
                    holder.setImageResource(R.id.match_level,R.mipmap.icon_match_level_c);
                    break;
                case "D":
                    holder.setImageResource(R.id.match_level,R.mipmap.icon_match_level_d);
                    break;
                case "E":
                    holder.setImageResource(R.id.match_level,R.mipmap.icon_match_level_e);
                    break;
                default:
                    break;
            }
        }
        if (data.description != null && data.description.logoUrl != null){
            ImageView bg = holder.getView(R.id.item_bg);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bg.getLayoutParams();
            // The width is the ScreenUtils.getHasVirtualWidth value less 20dp, and the height
            // keeps a 16:9 ratio. For example, a width of 1080px with 20dp as 60px gives 1020 wide
            // and 9180 / 16 = 573.75, truncated to 573 high.
            layoutParams.width = ScreenUtils.getHasVirtualWidth(context) - DensityUtil.dip2px(20);
            layoutParams.height = (int) ((ScreenUtils.getHasVirtualWidth(context) - DensityUtil.dip2px(20)) * 9 / 16f);
            Glide.with(context)
                    .load(data.description.logoUrl)
                    .into(bg);
        }
        // The listener field is read when the card is tapped, not at bind time, so calling
        // setItemClickListener later also covers rows already shown.
        holder.getView(R.id.card_view).setOnClickListener(v -> {
            if (listener != null){
                listener.onItemClick(data);
            }
        });
    }

    /**
     * A resId of 0 removes all compound drawables. Any other id gets a 16dp square drawable at the
     * start with 5dp padding; setBounds is needed because setCompoundDrawables uses the drawable's
     * bounds exactly as given.
     */
    private void setDrawableStart(TextView textView,int resId) {
        if (resId == 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = ResourceUtil.getDrawable(resId);
            drawable.setBounds(0, 0, DensityUtil.dip2px(16), DensityUtil.dip2px(16));
            textView.setCompoundDrawablePadding(DensityUtil.dip2px(5));
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setItemClickListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    public interface MyItemClickListener{
        void onItemClick(ContinuedListDTO data);
    }

}
