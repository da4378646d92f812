/*
 * Integer order-state constants, from all (0) to awaiting review (4).
 */
package com.lx.app.app;

public class State {
    public static final int ALL = 0;// 所有
    public static final int PAYMENT = 1;// 待付款
    public static final int TRAVELED = 2;// 已度假
    public static final int TRAVELING = 3;// 侣行中
    public static final int COMMENT = 4;// 待评价
}
