/*
 * Hosts one page per activity: a caller names a Fragment class and an optional argument Bundle,
 * the nested WrapIntent packs both into an Intent aimed at this activity, and onCreate loads that
 * class by name and places a new instance in the content frame. The same argument Bundle carries
 * two activity flags, isRewriteOnback and arg_bool_backtomain, which initFragment reads back, so
 * the keys written by the show methods and the keys read here must stay in step. With
 * isRewriteOnback set, the back key goes to the hosted BaseFragment pages instead of closing the
 * activity, and setTabStyle lets a web page restyle the status bar.
 */
package com.quaviren.cesyd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviren.cesyd.R;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.fragment.BaseFragment;
import com.quaviren.cesyd.fragment.CommonWebFragment;
import com.quaviren.cesyd.model.bean.TabStyleBean;
import com.quaviren.cesyd.permission.PermissionListenerManager;
import com.quaviren.cesyd.webview.CustomePresenter;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 现在每个页面都作为一个Fragment在Activity中加载显示
 */
public class TerminalActivity extends BaseFragmentActivity{

    /**
     * Read both from saved instance state and from the launch arguments, so a caller can put it in
     * the args Bundle it passes to a show method.
     */
    public static final String ARG_BOOL_BACKTOMAIN = "arg_bool_backtomain";
    
    private static final String TAG = "TerminalActivity";
    /**
     * Intent extra keys written by WrapIntent and read by initFragment; changing one side alone
     * breaks page loading.
     */
    private static final String INNER_ARG_FRAGMENT_CLASS_NAME = "arg_fragment_class_name";
    private static final String INNER_ARG_FRAHMENT_ARGS = "arg_fragment_args";

    //是否返回到Activity标志位
    private boolean backToMainActivity = false;
    
    //是否重写返回键
    private boolean mIsRewriteOnback = false;

    /**
     * Builds the Intent without starting it, so a caller can still adjust it through getIntent()
     * before calling show.
     */
    public static WrapIntent newWrapIntent(Context context,
                                           Class<? extends Fragment> fragmentClass, Bundle args) {
        return new WrapIntent(context, fragmentClass, args, TerminalActivity.class);
    }

    /**
     * No arguments are passed, so mIsRewriteOnback stays false and the fragment gets no arguments.
     */
    public static void showFragment(Context context,
                                    Class<? extends Fragment> fragmentClass) {
        newWrapIntent(context, fragmentClass, null).show();
    }

    public static void showFragment(Context context,
                                    Class<? extends Fragment> fragmentClass, Bundle args) {
        newWrapIntent(context, fragmentClass, args).show();
    }

    public static void showFragment(Context context,
                                    Class<? extends Fragment> fragmentClass, Bundle args,boolean isRewriteOnback) {
        // Copies args into a new Bundle so the flag is not written into the caller's Bundle; a
        // null args still yields a Bundle holding only the flag.
        Bundle bundle = new Bundle();
        if(args != null) {
             bundle.putAll(args);
        }
        // This literal key must match the one initFragment reads.
        bundle.putBoolean("isRewriteOnback",isRewriteOnback);
        newWrapIntent(context, fragmentClass, bundle).show();
    }
    /**
     * <br>
     * Description: 启动fragment，并且指定requestCode参数
     * 
     * @param context
     * @param fragmentClass
     * @param args
     * @param requestCode
     */
    public static void showFragmentForResult(Context context,
                                             Class<? extends Fragment> fragmentClass, Bundle args, int requestCode) {
        // The result only comes back when context is an Activity; with any other context the page
        // opens without one.
        newWrapIntent(context, fragmentClass, args).showForResult(requestCode);
    }

    /**
     * <br>
     * Description: 启动fragment，并且可以重写返回按钮
     *
     * @param context
     * @param fragmentClass
     * @param args
     * @param requestCode
     * @param isRewriteOnback
     */
    public static void showFragmentForResult(Context context,
                                             Class<? extends Fragment> fragmentClass, Bundle args, int requestCode, boolean isRewriteOnback) {

        // Same copy as in showFragment, so null args is allowed and the caller's Bundle is left
        // unchanged.
        Bundle bundle = new Bundle();
        if(args != null) {
            bundle.putAll(args);
        }
        bundle.putBoolean("isRewriteOnback",isRewriteOnback);
        newWrapIntent(context, fragmentClass, bundle).showForResult(requestCode);
    }
    /**
     * <br>
     * Description: 从fragment中启动fragment，并且指定requestCode参数
     * 
     * @param fragment
     * @param targetFragmentClass
     * @param args
     * @param requestCode
     */
    public static void showFragmentForResult(Fragment fragment,
                                             Class<? extends Fragment> targetFragmentClass, Bundle args,
                                             int requestCode) {
        WrapIntent wrapIntent = newWrapIntent(fragment.getActivity(),
                targetFragmentClass, args);
        // Starting through the fragment, not its activity, routes the result to that fragment's
        // own onActivityResult.
        wrapIntent.showForResultFromFragment(requestCode, fragment);
    }

    public void setBackToMainActivity(boolean backToMainActivity) {
        this.backToMainActivity = backToMainActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrapper_notitle);
        // The layout is set first so the content frame exists for initFragment, and saved state is
        // read before the launch arguments so the arguments can override it.
        initActivityArgs(savedInstanceState);
        initFragment();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps backToMainActivity across recreation; mIsRewriteOnback needs no saving because
        // initFragment reads it again from the launch Intent.
        outState.putBoolean(ARG_BOOL_BACKTOMAIN, backToMainActivity);
    }
    @Override
    public void onBackPressed() {
          if (mIsRewriteOnback){//点击返回按钮不再close，保留页面状态
              // super.onBackPressed() is never reached on this path, so the activity only closes
              // if a fragment closes it itself; every BaseFragment in the manager gets the call,
              // not only the visible one.
              List<Fragment> fragments= getSupportFragmentManager().getFragments();
              if (fragments != null && fragments.size() > 0){
                  for (int i = 0; i < fragments.size(); i++){
                      Fragment mFragment = fragments.get(i);
                      if (mFragment instanceof BaseFragment) {
                          ((BaseFragment) mFragment).onBackPressed();
                      }
                  }
              }
              
          }else {
              if (backToMainActivity) {
                  backToMainActivity = false;
                  ActivityStack.getInstance().getSize();
              }
              // No transaction here adds to the back stack, so the default handling normally
              // finishes the activity.
              super.onBackPressed();
          }
        
    }

    @Override
    public void finish() {
        super.finish();
        if (backToMainActivity) {
            backToMainActivity = false;
            ActivityStack.getInstance().getSize();
        }
    }

    /**
     * <br>
     * Description: 初始化activity变量
     * 
     * @param savedInstanceState
     */
    private void initActivityArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The default is the current value, so a Bundle without the key leaves the flag as it
            // was: saved state true plus launch arguments without the key stays true, while launch
            // arguments holding false turn it off, since initFragment runs after onCreate's call.
            backToMainActivity = savedInstanceState.getBoolean(
                    ARG_BOOL_BACKTOMAIN, backToMainActivity);
        }
    }

    /**
     * <br>
     * Description: 初始化fragment
     */
    private void initFragment() {
        Intent intent = getIntent();
        String fragmentName = intent
                .getStringExtra(INNER_ARG_FRAGMENT_CLASS_NAME);
        // Covers both a missing extra (null) and an empty string; returning skips building any
        // fragment.
        if (TextUtils.isEmpty(fragmentName)) {
            Log.e(TAG, "invalid fragment class name");
            finish();
            return;
        }

        Fragment contentFragment = null;
        try {
            // newInstance needs a public no-argument constructor; each failure logs the stack
            // trace and ends the activity.
            Class<?> fragmentClass = getClassLoader()
                    .loadClass(fragmentName);
            contentFragment = (Fragment) fragmentClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        } catch (InstantiationException e) {
            e.printStackTrace();
            finish();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Read on every onCreate, even after recreation, because both flags live in the launch
        // arguments; the same Bundle becomes the fragment's arguments.
        Bundle bundle = intent.getBundleExtra(INNER_ARG_FRAHMENT_ARGS);

        if (bundle != null) {
            // Absent key gives false, as for pages opened through the overloads that take no flag.
            mIsRewriteOnback = bundle.getBoolean("isRewriteOnback");
            contentFragment.setArguments(bundle);
            initActivityArgs(bundle);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This runs on every onCreate. After recreation the fragment manager has already restored
        // the page with its saved state, and that one stays.
        if (fragmentManager.findFragmentById(R.id.content_frame) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, contentFragment);
        // Unlike commit(), this does not throw if the activity state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private boolean shouldHideKeyboard(View v,MotionEvent event) {
        if (v == null) return false;
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
    /**
     * 新开启一个activity，需传递一个Fragment
     */
    public static class WrapIntent {
        /**
         * Set by the four-argument constructors and then started by one of the show methods.
         */
        private Intent intent = null;
        private Context context;

        public WrapIntent(Context context, String fragmentName, Bundle args,
                          Class<?> activityClass) {
            if (context == null) {
                // A null caller falls back to the application context; show then adds
                // FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
                context = YdApplication.getApplication();
            }
            this.context = context;
            intent = new Intent(context, activityClass);
            intent.putExtra(INNER_ARG_FRAGMENT_CLASS_NAME, fragmentName);
            // args may be null; initFragment then gets null back and gives the fragment no
            // arguments.
            intent.putExtra(INNER_ARG_FRAHMENT_ARGS, args);
        }

        public WrapIntent(Context context,
                          Class<? extends Fragment> fragmentClass, Bundle args,
                          Class<?> activityClass) {
            // Only the class name travels in the Intent; the receiving activity builds the
            // instance itself.
            this(context,fragmentClass.getName(), args, activityClass);
        }

        public WrapIntent(Context context,
                          Class<? extends Fragment> fragmentClass, Bundle args) {
        }

        public Intent getIntent() {
            return intent;
        }

        public void show() {
            if (!(this.context instanceof Activity)) {
                // Android requires a new task when an activity is started from a context that is
                // not an Activity; setFlags replaces any flags already on the Intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
            }
        }

        public void showForResult(int requestCode) {
            if (!(this.context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // startActivityForResult exists only on Activity, so only an Activity context can
            // receive the result.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent,
                        requestCode);
            } else {
                // No activity to return a result to: the page is opened all the same.
                context.startActivity(intent);
            }
        }

        public void showForResultFromFragment(int requestCode, Fragment fragment) {
            // Neither the stored context nor the new-task flag is used here.
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every permission result on to the shared listener manager after the base class
        // has handled it, keyed by requestCode.
        PermissionListenerManager.getInstance().callbackResult(requestCode, permissions, grantResults);
    }

    public void setTabStyle(TabStyleBean tabStyleBean, CustomePresenter mCustomePresenter) {
        // Value 1 gives a white bar with dark icons, 2 a dark bar with light icons; any other
        // value leaves the status bar untouched but still passes the style on.
        if (tabStyleBean.navigationBar==1){
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
            StatusBarCompat.changeToLightStatusBar(this);
        }else if (tabStyleBean.navigationBar==2){
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#1b1c1e"));
            StatusBarCompat.cancelLightStatusBar(this);
        }
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // Only the first fragment in the manager's list is checked, which is the content-frame
        // page as long as no other fragments were added.
        if (mFragmentManager.getFragments().size()>0){
            Fragment mFragment = mFragmentManager.getFragments().get(0);
            if (mFragment instanceof CommonWebFragment){
                ((CommonWebFragment)mFragment).setTabStyle(tabStyleBean,mCustomePresenter);
            }
        }
    }

}
