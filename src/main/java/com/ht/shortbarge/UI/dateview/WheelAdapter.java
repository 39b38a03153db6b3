package com.ht.shortbarge.UI.dateview;

/**
 * Wheel adapter.
 * 用于滚轮的适配器接口
 */
public interface WheelAdapter {
	
	
    /**
     * Gets items count
     * @return the count of wheel items
     * @returns 返回滚轮中项目的数量
     */
	public int getItemsCount();
	
	/**
     * Gets a wheel item by index.
     * @param index
     *            the item index
     * @return the wheel item text or null
     * @param index
     *            项目索引
     * @return  滚轮项目文本
     */
	public String getItem(int index);
	
	/**
     * Gets maximum item length.
     * @return the maximum item length
     * @return 获取最大项目长度
     */
	public int getMaximumLength();
}
