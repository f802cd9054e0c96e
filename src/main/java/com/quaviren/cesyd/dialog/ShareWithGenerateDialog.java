/*
 * Shows a bottom-anchored dialog that shares content to five social targets through the UMeng
 * share SDK and can build a share picture to show, save or send. Three click paths drive it. The
 * generate button shows a bundled picture for types 1–4 and 12, or composes one for type 5. The
 * download button saves a bundled picture or the composed one. Each share item picks a SHARE_MEDIA
 * target by list position and sends either an image share or a web-link share. Types 6 and 7
 * compose a certificate picture as soon as the dialog is built. The Glide callbacks and the click
 * handlers share shareBitmap and isGenerateClick, and isGenerateClick decides between image and
 * link sharing.
 */
package com.quaviren.cesyd.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.adapter.ItemSelectAdapter;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.util.BitmapUtil;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.PermissionUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.UMShareCallback;
import com.quaviren.cesyd.util.toast.ToastUtils;
import com.quaviren.cesyd.view.SpaceItemDecoration;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareWithGenerateDialog extends Dialog {

    /**
     * Created on the first call to showDialog and reused afterwards, so repeated denials show the
     * same dialog and never stack new ones.
     */
    private Dialog permissionDialog;

    /**
     * Stays null until the nested Glide loads finish. It is written by autoGeneratePicture (type
     * 5, or the SINA fallback) and by autoGenerateCertificate (types 6 and 7), and read by the
     * download and share handlers.
     */
    private Bitmap shareBitmap;

    /**
     * Once true, shares that have an image go out as image shares. While false, every target
     * except SINA gets a web-link share, even when a picture exists.
     */
    private  boolean isGenerateClick = false;

    /**
     * The whole view is built here, so no show-time setup remains. An Activity is required because
     * the share and permission calls need one.
     */
    public ShareWithGenerateDialog(@NonNull Activity context, TabStyleBean.Params params) {
        super(context, R.style.dialogStyle);
        initDialog(context, params);
    }

    private void initDialog(Activity context, TabStyleBean.Params params) {
        // Inflated without a parent. The view therefore gets its layout params only from
        // setContentView, which is why the width is changed after that call.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_share_with_generate_layout, null);

        v.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());

        //背景变暗程度
        getWindow().setDimAmount(0.5f);

        //添加view到视图
        setContentView(v);

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Stretches the content to the full display width so the bottom sheet spans the screen.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels ;
        v.setLayoutParams(layoutParams);

        initView(v, context, params);

        //设置从底部弹出
        getWindow().setGravity(Gravity.BOTTOM);

        //设置从底部向上弹出动画
        getWindow().setWindowAnimations(R.style.popwin_anim_style);

        //设置触摸屏幕是否能关闭对话框
        this.setCanceledOnTouchOutside(true);

        //设置是否可取消
        this.setCancelable(true);
    }

    private void initView(View v, Activity context,TabStyleBean.Params params){
        RecyclerView share_recyclerview = v.findViewById(R.id.share_recyclerview);
        ImageView generateImg = v.findViewById(R.id.generate_img);
        ImageView downlaod = v.findViewById(R.id.download);
        ImageView generatePicture = v.findViewById(R.id.generate_picture);
        TextView shareText = v.findViewById(R.id.share_text);

        // Reset before the certificate branch, which may set it to true again straight away.
        isGenerateClick = false;
        //证书类需要自动合成图片
        if (params.Type == 6 || params.Type == 7) {
            autoGenerateCertificate(params, generateImg, downlaod, generatePicture, shareText, context);
        }

        downlaod.setOnClickListener(view -> {
            // Without the storage permission the tap only starts the request and returns. Nothing
            // is saved, so the user has to tap again after granting it.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                checkPermission(context ,10017 );
                return;
            }
            // Types with no case here, such as 0 or 8, do nothing. For types 5–7 the tap is
            // silently ignored until shareBitmap has been composed.
            switch (params.Type){
                case 12:
                    downloadBtimapwithDrawable(context, R.mipmap.icon_share_picture_home);
                    break;
                case 1:
                    downloadBtimapwithDrawable(context, R.mipmap.icon_share_picture_1);
                    break;
                case 2:
                    downloadBtimapwithDrawable(context, R.mipmap.icon_share_picture_2);
                    break;
                case 3:
                    downloadBtimapwithDrawable(context, R.mipmap.icon_share_picture_3);
                    break;
                case 4:
                    downloadBtimapwithDrawable(context, R.mipmap.icon_share_picture_4);
                    break;
                case 5:
                case 6:
                case 7:
                    if (shareBitmap == null) {
                        return;
                    }
                    downloadBitmap(shareBitmap);

                    break;
            }
        });

        // Replaces the generate button and hint text with the picture and the download button. For
        // type 5 the image view stays empty until both Glide loads finish and the callback sets
        // the bitmap. Types 6 and 7 need no case because autoGenerateCertificate has already
        // hidden this button.
        generatePicture.setOnClickListener(view -> {
            isGenerateClick = true;
            generateImg.setVisibility(View.VISIBLE);
            downlaod.setVisibility(View.VISIBLE);
            generatePicture.setVisibility(View.GONE);
            shareText.setVisibility(View.GONE);
            switch (params.Type){
                case 12:
                    generateImg.setImageResource(R.mipmap.icon_share_picture_home);
                    break;
                case 1:
                    generateImg.setImageResource(R.mipmap.icon_share_picture_1);
                    break;
                case 2:
                    generateImg.setImageResource(R.mipmap.icon_share_picture_2);
                    break;
                case 3:
                    generateImg.setImageResource(R.mipmap.icon_share_picture_3);
                    break;
                case 4:
                    generateImg.setImageResource(R.mipmap.icon_share_picture_4);
                    break;
                case 5:
                    autoGeneratePicture(params, context, ()->generateImg.setImageBitmap(shareBitmap));
                    break;
            }
        });

        // The dialog closes before any share or composition starts. Any later Glide callback still
        // runs, because it is tied to the Activity passed to Glide.with and not to this dialog.
        ItemSelectAdapter share_adapter = new ItemSelectAdapter(context, (text, position) -> {
            dismiss();
            // Position 0 and any position outside 1–4 fall back to this default.
            SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
            switch (position) {
                case 1://朋友圈
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case 2://QQ
                    share_media = SHARE_MEDIA.QQ;
                    break;
                case 3://QQ空间
                    share_media = SHARE_MEDIA.QZONE;
                    break;
                case 4://微博
                    share_media = SHARE_MEDIA.SINA;
                    break;
            }
            // SINA always takes the image route.
            if (share_media == SHARE_MEDIA.SINA){
                isGenerateClick = true;
            }
            // Remains null for types 5–7 before composition and for any type without a case.
            UMImage shareImage = null;
            switch (params.Type){
                case 12:
                    shareImage = new UMImage(context, R.mipmap.icon_share_picture_home);
                    break;
                case 1:
                    shareImage = new UMImage(context, R.mipmap.icon_share_picture_1);
                    break;
                case 2:
                    shareImage = new UMImage(context, R.mipmap.icon_share_picture_2);
                    break;
                case 3:
                    shareImage = new UMImage(context, R.mipmap.icon_share_picture_3);
                    break;
                case 4:
                    shareImage = new UMImage(context, R.mipmap.icon_share_picture_4);
                    break;
                case 5:
                    if (shareBitmap != null) {
                        shareImage = new UMImage(context, shareBitmap);
                    }
                    break;
                case 6:
                case 7:
                    if (shareBitmap != null) {
                        shareImage = new UMImage(context, shareBitmap);
                    }
                    break;
            }
            // Example traces. Type 5 on SINA with nothing composed yet: the picture is composed
            // first, then shared from the new shareBitmap. Type 1 on WEIXIN without pressing
            // generate: isGenerateClick is false, so a web share is sent. Type 1 after pressing
            // generate: an image share is sent.
            if(share_media == SHARE_MEDIA.SINA && shareImage == null) {
                SHARE_MEDIA finalShare_media = share_media;
                autoGeneratePicture(params, context, ()->shareContentWithImage(context,params,finalShare_media,new UMImage(context, shareBitmap)));
            } else if (shareImage != null && isGenerateClick) {
                shareContentWithImage(context,params,share_media, shareImage);
            } else {
                shareContentWithWeb(context,params,share_media);
            }
        });

        // List order must match the position switch above: index 0 is WEIXIN, 1 WEIXIN_CIRCLE, 2
        // QQ, 3 QZONE, 4 SINA.
        share_recyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        share_recyclerview.addItemDecoration(new SpaceItemDecoration((int) context.getResources().getDimension(R.dimen._dp_15), 0));
        share_recyclerview.setAdapter(share_adapter);
        List<ItemSelectAdapter.Item> items = new ArrayList<>();
        items.add(new ItemSelectAdapter.Item("微信", R.mipmap.weixin));
        items.add(new ItemSelectAdapter.Item("朋友圈", R.mipmap.weixin_circle));
        items.add(new ItemSelectAdapter.Item("QQ", R.mipmap.qq));
        items.add(new ItemSelectAdapter.Item("QQ空间", R.mipmap.qq_zone));
        items.add(new ItemSelectAdapter.Item("微博", R.mipmap.weibo));
        share_adapter.setData(items);

    }

    /**
     * Decodes the bundled resource at full size before saving. The millisecond timestamp gives
     * each save its own file name. The toast shows only when saveBitmap returns a URI with a path;
     * any other result is silent.
     */
    private void downloadBtimapwithDrawable(Context context, int resId)  {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        String fileName = "picture_" + System.currentTimeMillis() + ".png";
        Uri uri =  BitmapUtil.saveBitmap(bitmap, fileName);
        if(uri != null && uri.getPath() != null){
            ToastUtils.show("图片保存成功");
        }
    }

    /**
     * Same save and toast rule as downloadBtimapwithDrawable, applied to an already composed
     * bitmap.
     */
    private void downloadBitmap(Bitmap bitmap) {
        String fileName = "picture_" + System.currentTimeMillis() + ".png";
        Uri uri =  BitmapUtil.saveBitmap(bitmap, fileName);
        if(uri != null && uri.getPath() != null){
            ToastUtils.show("图片保存成功");
        }
    }

    private void shareContentWithImage(Activity context, TabStyleBean.Params params, SHARE_MEDIA shareMedia, UMImage shareImage) {
        // The image doubles as its own thumbnail and is scaled, not quality-compressed, to fit the
        // SDK's limits.
        shareImage.setThumb(shareImage);
        shareImage.compressStyle = UMImage.CompressStyle.SCALE;//压缩方案
        new ShareAction(context)
                .setPlatform(shareMedia)
                .withText(shareMedia == SHARE_MEDIA.SINA ? ConcatTitleAndText(params.Title, params.Text) + " " +params.LinkText + params.Link : ConcatTitleAndText(params.Title, params.Text))
                .withMedia(shareImage)
                .setCallback(new UMShareCallback())
                .share();
    }

    private void shareContentWithWeb(Activity context, TabStyleBean.Params params, SHARE_MEDIA shareMedia) {
        // For WEIXIN_CIRCLE the title is the combined title and text. For every other target it is
        // Title, or two spaces when Title is empty. The thumbnail is always the bundled logo.
        UMWeb umWeb = new UMWeb(params.Link);
        umWeb.setTitle(shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE ? ConcatTitleAndText(params.Title, params.Text) : TextUtils.isEmpty(params.Title)? "  ": params.Title);
        umWeb.setThumb(new UMImage(context, R.mipmap.logo_share));
        umWeb.setDescription(params.Text);
        new ShareAction(context).withMedia(umWeb).setPlatform(shareMedia).setCallback(new UMShareCallback()).share();
    }

    /**
     * Examples: ("A","B") gives "A - B"; ("A",null) gives "A"; (null,"B") gives "B". When title is
     * empty, text is returned unchanged, even if it is null.
     */
    private String ConcatTitleAndText(String title, String text){
        if (title != null && !title.isEmpty() && text != null && !text.isEmpty()) {
            return title + " - " + text;
        } else if (title != null && !title.isEmpty()) {
            return title;
        } else {
            return text;
        }
    }

    /**
     * Loads ImgLink, then the template. It scales the image to 510 px high, centres it at the top
     * of the template, adds a QR code for Link, then draws the title and text. The callback runs
     * only when both loads succeed; after a failure shareBitmap keeps its previous value and the
     * callback never fires.
     */
    private void autoGeneratePicture(TabStyleBean.Params params, Activity context, generateBitmapCallback callback) {
        // Set before loading, so a later share takes the image route even while the picture is
        // still being built.
        isGenerateClick = true;
        Glide.with(context)
                .asBitmap() //强制Glide返回一个Bitmap对象
                .load(params.ImgLink)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int fy = resource.getHeight();
                        float fx = resource.getWidth();
                        LogUtil.d("UmShare", "width = " + fx + "  height = " + fy);

                        Glide.with(context)
                                .asBitmap()
                                .load(R.mipmap.share_detail_muban)
                                .into(new CustomTarget<Bitmap>() {
                                    // 模板图片加载成功时回调
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        int bGy = bitmap.getHeight();
                                        float bGx = bitmap.getWidth();
                                        LogUtil.d("Umshare", "bGwidth = " + bGx + "  bGheight = " + bGy);
                                        // Example: an image 1020 px high gives a scale of 0.5, so
                                        // an 800 px wide image becomes 400 px wide.
                                        float scale = 510.0f / fy;
                                        Bitmap resourceBitmap = BitmapUtil.getNewSize(resource, scale);
                                        // Centres the scaled image horizontally. With a 750 px
                                        // template and a 400 px scaled width, x = (750 - 400) / 2
                                        // = 175.
                                        Bitmap nBitmap = BitmapUtil.mergeBitmapWithQrcode(bitmap, resourceBitmap, (int) ((bGx - fx*scale)/2.0f), 0, params.Link, params.Text);
                                        shareBitmap = BitmapUtil.drawText(nBitmap,params.Title,params.Text);
                                        // Runs only after shareBitmap has been assigned, so
                                        // callers can read it inside the callback.
                                        callback.bitmapGenerated();
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });

                    }
                });
    }


    /**
     * Signals that shareBitmap now holds the newly composed picture.
     */
    public interface generateBitmapCallback{
        void bitmapGenerated();
    }



    /**
     * Unlike autoGeneratePicture, this keeps the image at its own size, adds no QR code or text,
     * and uses a different template. It puts the composed result straight into generateImg.
     */
    private void autoGenerateCertificate(TabStyleBean.Params params, ImageView generateImg, ImageView downlaod, ImageView generatePicture, TextView shareText, Activity context) {
        generatePicture.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        generateImg.setVisibility(View.VISIBLE);
        downlaod.setVisibility(View.VISIBLE);
        isGenerateClick = true;
        Glide.with(context)
                .asBitmap() //强制Glide返回一个Bitmap对象
                .load(params.ImgLink)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int fy = resource.getHeight();
                        int fx = resource.getWidth();
                        LogUtil.d("UmShare", "width = " + fx + "  height = " + fy);

                        Glide.with(context)
                                .asBitmap()
                                .load(R.mipmap.icon_share_generate_muban)
                                .into(new CustomTarget<Bitmap>() {
                                    // 模板图片加载成功时回调
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        int bGy = bitmap.getHeight();
                                        int bGx = bitmap.getWidth();
                                        LogUtil.d("Umshare", "width = " + bGx + "  height = " + bGy);
                                        // Centres horizontally 50 px from the top. Example: a 750
                                        // px template and a 600 px image give x = 75.
                                        shareBitmap = BitmapUtil.mergeBitmap(bitmap, resource, (bGx - fx)/2, 50);
                                        LogUtil.d("Umshare", "width = " + shareBitmap.getWidth() + "  height = " + shareBitmap.getHeight());
                                        generateImg.setImageBitmap(shareBitmap);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });

                    }
                });
    }

    /**
     * requestCode is delivered to the Activity's permission result, not to this dialog. When the
     * system gives no rationale after the permission was asked for once (never ask again), the
     * app's own permission dialog is shown instead of the system prompt.
     */
    public void checkPermission (Activity context, int requestCode){
        if (PermissionUtil.hasStorageWritePermission()) {
            return;
        }
        if (SettingManager.getInstance().getBoolean("STORAGE_PERMISSION_ASKED") && !ActivityCompat.shouldShowRequestPermissionRationale(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            showDialog(context);
        } else {
            // The flag is stored before the request, so the next call can tell a first request
            // apart from a permanent denial.
            SettingManager.getInstance().putBoolean("STORAGE_PERMISSION_ASKED", true);
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Shows the app's own permission dialog only when it is not already showing.
     */
    public void showDialog(Activity activity){
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(activity);
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

}
