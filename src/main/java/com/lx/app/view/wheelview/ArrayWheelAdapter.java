/*
 * Wheel adapter over a fixed array. It shows each element's toString, takes the count from the
 * array length, and passes the width hint through unchanged.
 */
package com.lx.app.view.wheelview;

/**
 * 数组数据的滚轮适配器
 *
 * @param <T> 元素类型，显示的是它的toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private int length;

	/**
	 * @param items 滚轮上的各项
	 * @param length 最大长度，用于确定滚轮宽度
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		// An index outside the array yields null, and WheelView skips drawing null items.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
