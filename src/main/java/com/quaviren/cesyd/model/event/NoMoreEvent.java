/*
 * Event object marking that no more data exists for a given integer type.
 */
package com.quaviren.cesyd.model.event;

/**
 * <p>
 * 没有更多数据
 * </P>
 */
public class NoMoreEvent {

    public int type;

    public NoMoreEvent(int type) {
        this.type = type;
    }
}
