/*
 * Shows an update prompt with the version name and description, and hands confirm and close taps
 * to a listener. The view is inflated and filled in onCreate, so content passed to the
 * three-argument constructor appears once the dialog is first shown. A state of 3 hides the close
 * button, making the update mandatory.
 */
package com.quaviren.cesyd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;

public class UpdateDialog extends Dialog {

    private UpdateClickListner updateClickListner;
    private View mDialogView;
    private TextView updateContent, currentVersion;
    private String versionName;
    private String versionDes;
    private int state;
    private Context mContext;

    public UpdateDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }
    public UpdateDialog(Activity context, String versionName,String versionDes,int state){
        super(context);
        this.versionName=versionName;
        this.versionDes=versionDes;
        this.state=state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates through the application's inflater service, not the dialog's own context.
        LayoutInflater inflater = (LayoutInflater) YdApplication.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogView = inflater.inflate(R.layout.dialog_update_layout, null);
        setContentView(mDialogView);
        initView();
        // Back presses and outside taps cannot dismiss the dialog; only the close button can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        updateContent = findViewById(R.id.tv_update_content);
        currentVersion = findViewById(R.id.current_version);
        // Confirm does not dismiss the dialog; the listener decides what happens next.
        findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateClickListner != null) {
                    updateClickListner.onConfirmClick();
                }
            }
        });
        findViewById(R.id.update_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateClickListner != null) {
                    updateClickListner.onCancelClick();
                }
                // Close always dismisses the dialog, whether or not a listener is set.
                UpdateDialog.this.dismiss();
            }
        });
        setUpdateContent();
    }

    public interface UpdateClickListner {
        public void onCancelClick();

        public void onConfirmClick();
    }

    public void setUpdateClickListner(UpdateClickListner updateClickListner) {
        this.updateClickListner = updateClickListner;
    }

    @Override
    public void show() {
        // Set before super.show so the layout's own background shape shows without the default
        // window frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.show();
    }

    /**
     * Works only after onCreate has bound the text views.
     */
    public void setUpdateContent(){
        if (versionDes != null) {
            updateContent.setText(versionDes);
        }
        if (versionName != null){
            currentVersion.setText("V " + versionName);
        }
        // State 3 removes the close button, leaving no way to dismiss the dialog except through
        // the listener.
        if (state == 3) {
            // 强制更新
            findViewById(R.id.update_close).setVisibility(View.GONE);
            setCancelable(false);
        }
    }
}
