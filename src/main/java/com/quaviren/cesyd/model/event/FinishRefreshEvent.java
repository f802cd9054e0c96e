package com.quaviren.cesyd.model.event;

/**
 * <p>
 * 完成刷新事件
 * </P>
 */
public class FinishRefreshEvent {
}
