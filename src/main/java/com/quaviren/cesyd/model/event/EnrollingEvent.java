/*
 * Simple event object carrying an item count and the enrollment entry type currently being
 * queried.
 */
package com.quaviren.cesyd.model.event;

/**
 * @ClassName EnrollingEvent
 * @Description 报名项目
 */
public class EnrollingEvent
{
    public int num, queryEntryType;// 项目数量,当前查询的报名类型

    /**
     * Takes the entry type first and the count second, the reverse of the field declaration order.
     */
    public EnrollingEvent(int queryEntryType, int num)
    {
        this.num = num;
        this.queryEntryType = queryEntryType;
    }
}
