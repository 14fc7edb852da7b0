/*
 * Holds one order's amount, goods name and gold exchange rate as plain get and set pairs; being
 * Serializable lets it travel as an intent extra.
 */
package com.allalio.hlsdk.entity;

import java.io.Serializable;

/**
 * The order that the SDK's caller hands to the pay page.
 */
public class PayParams implements Serializable {
	private int payMoney;
	/**
	 * The Google Play purchase passes this name as the item to buy.
	 */
	private String goodsName;
	private int exchangeGoldRate;

	public int getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(int payMoney) {
		this.payMoney = payMoney;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getExchangeGoldRate() {
		return exchangeGoldRate;
	}

	public void setExchangeGoldRate(int exchangeGoldRate) {
		this.exchangeGoldRate = exchangeGoldRate;
	}
}
