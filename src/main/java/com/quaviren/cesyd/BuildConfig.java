package com.quaviren.cesyd;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.quaviren.cesyd";
    /** 发布包连接正式环境；为 true 时连接测试环境并打开日志 */
    public static final boolean DEBUG_MODE = false;
}
