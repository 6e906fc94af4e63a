package com.example.wheel.adapter;

/**
 * Wheel items from an array, in its order.
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private final String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/** The item at index; an index outside the array throws. */
	@Override
	public String getItem(int index) {
		return items[index];
	}
}
