/*
 * Hosts one page per activity the same way as TerminalActivity: WrapIntent packs a Fragment class
 * name and an argument Bundle into an Intent, and onCreate instantiates that class and places it
 * in the content frame. Here the status bar is made translucent, and pages started from an
 * Activity context open with a fixed pair of enter and exit animations. The isRewriteOnback and
 * arg_bool_backtomain flags travel in the argument Bundle and are read back in initFragment, so
 * the key strings must match on both sides. There is no two-argument showFragment and no
 * setTabStyle.
 */
package com.quaviren.cesyd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.quaviren.cesyd.permission.PermissionListenerManager;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class TerminalBottomEnterActivity extends BaseFragmentActivity{

    /**
     * Read from saved state and from the launch arguments, so callers may put it in the args
     * Bundle they pass in.
     */
    public static final String ARG_BOOL_BACKTOMAIN = "arg_bool_backtomain";
    
    private static final String TAG = "TerminalActivity";
    /**
     * Keys used by this file's WrapIntent and read by its initFragment; both sides must agree.
     */
    private static final String INNER_ARG_FRAGMENT_CLASS_NAME = "arg_fragment_class_name";
    private static final String INNER_ARG_FRAHMENT_ARGS = "arg_fragment_args";

    //是否返回到Activity标志位
    private boolean backToMainActivity = false;
    
    //是否重写返回键
    private boolean mIsRewriteOnback = false;

    public static WrapIntent newWrapIntent(Context context,
                                           Class<? extends Fragment> fragmentClass, Bundle args) {
        // The Intent targets this activity rather than TerminalActivity, even though the nested
        // WrapIntent has the same shape.
        return new WrapIntent(context, fragmentClass, args, TerminalBottomEnterActivity.class);
    }
    public static void showFragment(Context context,
                                    Class<? extends Fragment> fragmentClass, Bundle args) {
        newWrapIntent(context, fragmentClass, args).show();
    }

    public static void showFragment(Context context,
                                    Class<? extends Fragment> fragmentClass, Bundle args,boolean isRewriteOnback) {
        // Copying keeps the flag out of the caller's Bundle; null args still gives a Bundle with
        // only the flag.
        Bundle bundle = new Bundle();
        if(args != null) {
             bundle.putAll(args);
        }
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
        // Without an Activity context the page opens but no result comes back.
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

        // Same copy as in showFragment, so null args is allowed.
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
        // The result goes to the fragment's own onActivityResult.
        wrapIntent.showForResultFromFragment(requestCode, fragment);
    }

    public void setBackToMainActivity(boolean backToMainActivity) {
        this.backToMainActivity = backToMainActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Lets the page content draw beneath a translucent status bar.
		StatusBarCompat.translucentStatusBar(this);
        setContentView(R.layout.activity_wrapper_notitle);
        // Saved state is applied before initFragment so the launch arguments can override it.
        initActivityArgs(savedInstanceState);
        initFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by initActivityArgs on recreation; mIsRewriteOnback is re-read from the Intent
        // instead.
        outState.putBoolean(ARG_BOOL_BACKTOMAIN, backToMainActivity);
    }
    @Override
    public void onBackPressed() {
          if (mIsRewriteOnback){//点击返回按钮不再close，保留页面状态
              // Every BaseFragment in the manager gets the back call and the activity itself is
              // not closed here.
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
              // Nothing is added to the back stack, so this normally finishes the activity.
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
            // Falls back to the current value, so a Bundle without the key changes nothing; launch
            // arguments holding false override a saved true.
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
        // Covers null and an empty class name alike.
        if (TextUtils.isEmpty(fragmentName)) {
            Log.e(TAG, "invalid fragment class name");
            finish();
            return;
        }

        Fragment contentFragment = null;
        try {
            // Needs a public no-argument constructor; each failure logs and ends the activity.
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
        // Re-read on every onCreate because both flags come from the launch arguments.
        Bundle bundle = intent.getBundleExtra(INNER_ARG_FRAHMENT_ARGS);

        if (bundle != null) {
            // False when the key is absent.
            mIsRewriteOnback = bundle.getBoolean("isRewriteOnback");
            contentFragment.setArguments(bundle);
            initActivityArgs(bundle);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This runs on every onCreate; after recreation the page the fragment manager restored,
        // with its saved state, stays.
        if (fragmentManager.findFragmentById(R.id.content_frame) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, contentFragment);
        // Allowed even after state was saved, where commit() would throw.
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
        private Intent intent = null;
        private Context context;

        public WrapIntent(Context context, String fragmentName, Bundle args,
                          Class<?> activityClass) {
            if (context == null) {
                // A null caller falls back to the application context, which then needs the
                // new-task flag in show.
                context = YdApplication.getApplication();
            }
            this.context = context;
            intent = new Intent(context, activityClass);
            intent.putExtra(INNER_ARG_FRAGMENT_CLASS_NAME, fragmentName);
            // A null args leaves the fragment without arguments.
            intent.putExtra(INNER_ARG_FRAHMENT_ARGS, args);
        }

        public WrapIntent(Context context,
                          Class<? extends Fragment> fragmentClass, Bundle args,
                          Class<?> activityClass) {
            // Only the class name is put in the Intent.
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
                // Required when starting from a context that is not an Activity; replaces any
                // earlier flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // The transition override must come straight after starting the activity to apply to
            // it; a non-Activity context opens the page with the default animation.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(
                        R.anim.activity_switch_style02_open_enter,
                        R.anim.activity_switch_style02_close_exit);
            }
        }

        public void showForResult(int requestCode) {
            if (!(this.context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Only an Activity can deliver a result and override the transition; the override
            // follows the start call directly.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent,
                        requestCode);
                ((Activity) this.context).overridePendingTransition(
                        R.anim.activity_switch_style02_open_enter,
                        R.anim.activity_switch_style02_close_exit);
            } else {
                // No activity to return a result to: the page is opened all the same.
                context.startActivity(intent);
            }
        }

        public void showForResultFromFragment(int requestCode, Fragment fragment) {
            // No transition override here, so pages started from a fragment use the default
            // animation.
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result is also handed to the shared listener manager, keyed by
        // requestCode.
        PermissionListenerManager.getInstance().callbackResult(requestCode, permissions, grantResults);
    }

}
