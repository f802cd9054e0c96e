/*
 * Bottom sheet that offers five share targets and a save-picture action for one
 * TabStyleBean.Params. Tapping a target dismisses the sheet. shareAction then picks the platform
 * from the tapped position and the share form from params.Type: a web link, plain text or a
 * downloaded image. Images are loaded through Glide in downloadPicture and passed to a callback,
 * so image shares and saving finish asynchronously after the load. Saving requires storage write
 * permission; without it, checkPermission either requests it or shows a PermissionDialog.
 */
package com.quaviren.cesyd.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

public class ShareCommonDialog extends Dialog {

  /**
   * Created lazily by showDialog and then reused, so repeated calls show the same dialog instance.
   */
  private Dialog permissionDialog;

  public ShareCommonDialog(@NonNull Activity context,
      TabStyleBean.Params params) {
    super(context, R.style.dialogStyle);
    initDialog(context, params);
  }

  private void initDialog(Activity context, TabStyleBean.Params params) {
    View view = LayoutInflater.from(context).inflate(
        R.layout.dialog_share_common_layout,
        null);
    view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
      dismiss();
    });
    // Darkens the screen behind the sheet to half strength.
    getWindow().setDimAmount(0.5f);
    setContentView(view);
    // Read after setContentView, because the view was inflated with no parent and has no layout
    // params until the dialog installs it. The width is then stretched to the full screen width.
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
    view.setLayoutParams(layoutParams);
    initView(view, context, params);
    getWindow().setGravity(Gravity.BOTTOM);
    getWindow().setWindowAnimations(R.style.popwin_anim_style);
    setCanceledOnTouchOutside(true);
    setCancelable(true);
  }

  private void initView(View view, Activity context, TabStyleBean.Params params) {
    RecyclerView recyclerView = view.findViewById(R.id.share_recyclerview);
    TextView shareText = view.findViewById(R.id.share_text);
    shareText.setOnClickListener(v -> {
      savePiture(context, params);
    });
    ImageView saveImage = view.findViewById(R.id.save_image);
    saveImage.setOnClickListener(v -> {
      savePiture(context, params);
    });
    // Type 8 hides both save entries. savePiture itself only acts for Type 9, so the other types
    // get no save either.
    if (params.Type == 8) {
      shareText.setVisibility(View.GONE);
      saveImage.setVisibility(View.GONE);
    }
    // The callback receives the tapped row's index into the list built below, and shareAction maps
    // that index to a platform.
    ItemSelectAdapter selectAdapter = new ItemSelectAdapter(
        context,
        (text, position) -> {
          dismiss();
          shareAction(context, position, params);
        }
    );

    recyclerView.setLayoutManager(
        new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

    recyclerView.addItemDecoration(
        new SpaceItemDecoration((int) context.getResources().getDimension(R.dimen._dp_15), 0));
    recyclerView.setAdapter(selectAdapter);

    // The order of this list fixes the positions: 0 WEIXIN, 1 WEIXIN_CIRCLE, 2 QQ, 3 QZONE, 4
    // SINA.
    List<ItemSelectAdapter.Item> data = new ArrayList<>();
    data.add(new ItemSelectAdapter.Item("微信", R.mipmap.weixin));
    data.add(new ItemSelectAdapter.Item("朋友圈", R.mipmap.weixin_circle));
    data.add(new ItemSelectAdapter.Item("QQ", R.mipmap.qq));
    data.add(new ItemSelectAdapter.Item("QQ空间", R.mipmap.qq_zone));
    data.add(new ItemSelectAdapter.Item("微博", R.mipmap.weibo));
    selectAdapter.setData(data);
  }

  private void shareAction(Activity context, int position, TabStyleBean.Params params) {
    SHARE_MEDIA shareMedia = null;
    // No case for 0, so both position 0 and any index outside 1 to 4 fall to the WEIXIN default.
    switch (position) {
      case 1:
        shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        break;
      case 2:
        shareMedia = SHARE_MEDIA.QQ;
        break;
      case 3:
        shareMedia = SHARE_MEDIA.QZONE;
        break;
      case 4:
        shareMedia = SHARE_MEDIA.SINA;
        break;
      default:
        shareMedia = SHARE_MEDIA.WEIXIN;
    }

    // Only types 8 and 9 share anything. For example, with Type 8, position 4 and an empty ImgLink
    // the share is text-only via shareSinaWithoutImage. Position 4 with an ImgLink falls into case
    // 9 and shares the downloaded image. Position 2 shares a web link.
    switch (params.Type) {
      case 8:
        if (shareMedia == SHARE_MEDIA.SINA) {
          if (TextUtils.isEmpty(params.ImgLink)) {
            shareSinaWithoutImage(context, params, shareMedia);
            return;
          }
        } else {
          shareContentWithWeb(context, params, shareMedia);
          return;
        }
        // Weibo with an image link falls through to share the downloaded image
      case 9:
        // Copied into a local that is never reassigned so the lambda can capture it, because
        // shareMedia is assigned more than once.
        SHARE_MEDIA finalShareMedia = shareMedia;
        downloadPicture(params, context, bitmap -> {
          shareContentWithImage(context, params, finalShareMedia, new UMImage(context, bitmap));
        });
    }
  }

  private void savePiture(Activity context, TabStyleBean.Params params) {
    // Without the permission the method only requests it and returns, so the user has to tap again
    // after granting it.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // 10017 is the request code reported back to the activity's onRequestPermissionsResult.
      checkPermission(context, 10017);
      return;
    }
    if (params.Type == 9) {
      downloadPicture(params, context,
          bitmap -> {
            if (bitmap != null) {
              // The millisecond timestamp gives each save its own file name. The toast and the
              // dismiss happen only when BitmapUtil returns a URI with a path; otherwise the sheet
              // stays open with no message.
              String fileName = "picture_" + System.currentTimeMillis();
              Uri uri = BitmapUtil.saveBitmap(bitmap, fileName + ".png");
              if (uri != null && uri.getPath() != null) {
                ToastUtils.show("图片保存成功");
                dismiss();
              }
            }
          });
    }
  }

  private void downloadPicture(TabStyleBean.Params params, Activity context,
      DownloadBitmapCallback callback) {
    // Glide ties the load to the activity's lifecycle. The callback runs only from
    // onResourceReady, so a failed or cleared load never reaches it and no share or save follows.
    Glide.with(context)
        .asBitmap()
        .load(params.ImgLink)
        .into(new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource,
              Transition<? super Bitmap> transition) {

            // The width and height are read only for the debug log line.
            float width = resource.getWidth();
            int height = resource.getHeight();

            LogUtil.d("UmShare", "width = " + width + "  height = " + height);
            callback.bitmapDownload(resource);
          }

          @Override
          public void onLoadCleared(Drawable placeholder) {

          }
        });
  }

  private void shareContentWithImage(Activity context, TabStyleBean.Params params,
      SHARE_MEDIA shareMedia, UMImage shareImage) {

    // The image serves as its own thumbnail and is compressed by scaling. Only SINA gets the link
    // in the text: Title "A", LinkText "see " and Link "u" give "A see u". Every other platform
    // gets the title alone.
    shareImage.setThumb(shareImage);
    shareImage.compressStyle = UMImage.CompressStyle.SCALE;
    new ShareAction(context)
        .setPlatform(shareMedia)
        .withText(shareMedia == SHARE_MEDIA.SINA ? params.Title + " " + params.LinkText + params.Link
            : params.Title)
        .withMedia(shareImage)
        .setCallback(new UMShareCallback())
        .share();
  }

  /**
   * Sends text only, with the title, link text and link joined the same way as the SINA branch of
   * shareContentWithImage.
   */
  private void shareSinaWithoutImage(Activity context, TabStyleBean.Params params,
      SHARE_MEDIA shareMedia) {
    new ShareAction(context)
        .setPlatform(shareMedia)
        .withText(params.Title + " " + params.LinkText + params.Link)
        .setCallback(new UMShareCallback())
        .share();
  }

  private void shareContentWithWeb(Activity context, TabStyleBean.Params params,
      SHARE_MEDIA shareMedia) {
    // SINA uses the title and link text joined by ConcatTitleAndText. Other platforms use Title,
    // or two spaces when it is empty.
    UMWeb web = new UMWeb(params.Link);
    web.setTitle(
        shareMedia == SHARE_MEDIA.SINA ? ConcatTitleAndText(params.Title, params.LinkText) :
            TextUtils.isEmpty(params.Title) ? "  " : params.Title);//标题
    // The thumbnail is the image downloaded from ImgLink, or the bundled logo when there is no
    // link. In the download case the share waits for the load to finish.
    if (!TextUtils.isEmpty(params.ImgLink)) {
      downloadPicture(params, context, bitmap -> {
        doShare(context, web, params, shareMedia, new UMImage(context, bitmap));
      });
    } else {
      doShare(context, web, params, shareMedia,
          new UMImage(context, R.mipmap.logo_share));
    }
  }

  private void doShare(Activity context, UMWeb web, TabStyleBean.Params params,
      SHARE_MEDIA shareMedia, UMImage shareImage) {
    // The thumbnail and description are attached here, just before sharing, after the caller has
    // set the URL and title.
    web.setThumb(shareImage);
    web.setDescription(params.Text);//描述
    new ShareAction(context)
        .withMedia(web)
        .setPlatform(shareMedia)
        .setCallback(new UMShareCallback())
        .share();
  }

  /**
   * Returns "title text" when both are non-empty, otherwise the title if it is non-empty,
   * otherwise text as given. For example ("A", "B") gives "A B", (null, "B") gives "B", and ("",
   * null) gives null.
   */
  private String ConcatTitleAndText(String title, String text) {
    if (title != null && !title.isEmpty() && text != null && !text.isEmpty()) {
      return title + " " + text;
    } else if (title != null && !title.isEmpty()) {
      return title;
    } else {
      return text;
    }
  }


  /**
   * 检查权限
   */
  public void checkPermission(Activity context, int permissionCode) {
    // Returns at once when PermissionUtil reports that the write permission is already held.
    if (PermissionUtil.hasStorageWritePermission()) {
      return;
    }
    // No rationale is given both before the first request and after the user has chosen not to be
    // asked again; only in the second case, once asked, is the settings dialog shown.
    if (SettingManager.getInstance().getBoolean("STORAGE_PERMISSION_ASKED") && !ActivityCompat.shouldShowRequestPermissionRationale(context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showDialog(context);
    } else {
      // The flag is stored before the request, so the next call can tell a repeat refusal from the
      // first request.
      SettingManager.getInstance().putBoolean("STORAGE_PERMISSION_ASKED", true);
      ActivityCompat.requestPermissions(context,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          permissionCode);
    }
  }

  /**
   * 显示dialog
   */
  public void showDialog(Activity context) {
    // Built once with the activity from the first call, then kept for later calls.
    if (permissionDialog == null) {
      permissionDialog = new PermissionDialog(context);
    }
    // The isShowing check keeps a second show call from running while the dialog is already up.
    if (!permissionDialog.isShowing()) {
      permissionDialog.show();
    }
  }

  /**
   * Receives the bitmap that Glide loaded, and is called only once the load succeeds.
   */
  public interface DownloadBitmapCallback {

    void bitmapDownload(Bitmap bitmap);
  }

}
