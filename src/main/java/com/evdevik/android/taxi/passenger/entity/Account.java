/*
 * Holds one account's balance and running totals, filled through setters, the field constructors
 * or a JSON object. The JSON constructor reads only id, tatalIncome and money, so passengerId,
 * driverId, modifyTime and totalWithdraw stay null until set, and accountDetails keeps its empty
 * default set.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 账户实体类
 * @key id 主键
 * @key Id<br>
 * 乘客Id<br>
 * 司机Id<br>
 * 账户金额<br>
 * 修改时间<br>
 * 帐户累计收入金额<br>
 * 累计提现金额<br>
 * 对应账户的账目明细
 */
public class Account implements Serializable {
	private Integer id;
	private Integer passengerId;
	private Integer driverId;
	private Double money;
	//修改时间
	private Date modifyTime;
	//累计收入金额
	private Double tatalIncome;
	//累计提现金额
	private Double totalWithdraw;
	/**
	 * Raw Set with initial capacity 0, so the no-argument and money-only constructors give an
	 * empty set rather than null. The five-argument constructor and setAccountDetails store the
	 * caller's own set object, so later changes through either reference are seen by both.
	 */
	private Set accountDetails = new HashSet(0);

	public Account() {
	}

	public Account(Double money) {
		this.money = money;
	}

	public Account(Integer passengerId, Integer driverId, Double money,
			Date modifyTime, Set dtAmountDetails) {
		this.passengerId = passengerId;
		this.driverId = driverId;
		this.money = money;
		this.modifyTime = modifyTime;
		this.accountDetails = dtAmountDetails;
	}

	/**
	 * Keys are read in the order id, tatalIncome, money. If one lookup throws, for example getInt
	 * on a value that cannot be read as an int, the later keys are skipped, the trace is printed
	 * and the object keeps whatever was set before the failure.
	 */
	public Account(JSONObject object){
		try {
			if(object.has("id"))
				this.id  = object.getInt("id");
			if(object.has("tatalIncome"))
				this.tatalIncome  = object.getDouble("tatalIncome");
			if(object.has("money"))
				this.money  = object.getDouble("money");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//累计收入金额
	public Double getTatalIncome() {
		return tatalIncome;
	}

	public void setTatalIncome(Double tatalIncome) {
		this.tatalIncome = tatalIncome;
	}
	
	//累计提现金额
	public Double getTotalWithdraw() {
		return totalWithdraw;
	}

	public void setTotalWithdraw(Double totalWithdraw) {
		this.totalWithdraw = totalWithdraw;
	}
	
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPassengerId() {
		return this.passengerId;
	}

	public void setPassengerId(Integer passengerId) {
		this.passengerId = passengerId;
	}

	public Integer getDriverId() {
		return this.driverId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

	public Double getMoney() {
		return this.money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public Date getModifyTime() {
		return this.modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Set getAccountDetails() {
		return this.accountDetails;
	}

	public void setAccountDetails(Set dtAmountDetails) {
		this.accountDetails = dtAmountDetails;
	}

	
}
