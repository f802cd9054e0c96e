/*
 * Two small helpers: dp-to-pixel conversion through DensityUtil and a check that a fragment sits
 * on a live activity before touching its views.
 */
package com.quaviren.cesyd.util;

import androidx.fragment.app.Fragment;

public class Methods {

    /**
     * dp 转像素
     */
    public static int computePixels(int dp) {
        return DensityUtil.dip2px(dp);
    }

    /**
     * Fragment 仍挂在一个未结束的 Activity 上，可以安全地操作界面
     */
    public static boolean isFragmentAviable(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached()
                && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }
}
