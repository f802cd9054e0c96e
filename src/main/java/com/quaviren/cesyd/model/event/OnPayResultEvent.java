/*
 * Event object carrying an integer payment result status, set once at construction.
 */
package com.quaviren.cesyd.model.event;

/**
 * <p>
 * 支付结果
 * </P>
 */
public class OnPayResultEvent {
    public int status;

    public OnPayResultEvent(int status) {
        this.status = status;
    }
}
