package com.nineoldandroids.util;

/**
 * 属性: 类型 T 的对象上类型 V 的值。g 只把它作为字段类型保存, 不调用其成员
 */
public abstract class a<T, V> {
}
