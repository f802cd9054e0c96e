package com.quaviren.cesyd.model.event;

/**
 * <p>
 * 刷新登录
 * </P>
 */
public class RefreshLogin {
}
