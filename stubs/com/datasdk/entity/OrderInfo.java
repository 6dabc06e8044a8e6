// Stand-in for the channel SDK's OrderInfo (an order handed to Payment.pay; sign-in and billing service, not served).
package com.datasdk.entity;

public class OrderInfo {
	private double amount;
	private String cpOrderID;
	private String goodsName;
	private int count;
	private String extrasParams;
	private String goodsID;

	public double getAmount() { return amount; }
	public String getCpOrderID() { return cpOrderID; }
	public String getGoodsName() { return goodsName; }
	public void setAmount(double amount) { this.amount = amount; }
	public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
	public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
	public void setCount(int count) { this.count = count; }
	public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
	public void setGoodsID(String goodsID) { this.goodsID = goodsID; }
}
