/*
 * Credit task record with a total reward, a required count CycleAction and a done count
 * actionCount; staged rewards sit in mPartTaskList as PartCredit entries, each with a sort key, a
 * stage count and stage points.
 */
package com.hp.phone.answer.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分任务. The parts come in the key CREDIT_RULE_PART and are added to mPartTaskList by hand;
 * actionCount is taken from CycleSchedule "yes|n" on the client.
 */
public class CreditTaskInfo {
	public int ActionId;
	public String RuleName;
	public int Integral;			//奖励积分
	public String RuleComment;
	public String CycleSchedule;	//"yes" 已完成
	public int CycleAction;			//需完成次数
	public int actionCount;			//已完成次数
	public int IsShow;
	/**
	 * Starts as an empty list rather than null, so parts can be added straight away; no getter
	 * exposes it, so it is read as a field.
	 */
	public List<PartCredit> mPartTaskList = new ArrayList<PartCredit>();

	/**
	 * 分阶段奖励.
	 */
	public static class PartCredit {
		public int RSort;		//排序
		public int RAction;		//阶段次数
		public int RIntegral;	//阶段积分
	}

	public int getActionId() {
		return ActionId;
	}

	public String getRuleName() {
		return RuleName;
	}

	public int getIntegral() {
		return Integral;
	}

	public String getCycleSchedule() {
		return CycleSchedule;
	}

	public void setCycleSchedule(String cycleSchedule) {
		CycleSchedule = cycleSchedule;
	}

	public int getCycleAction() {
		return CycleAction;
	}

	public int getActionCount() {
		return actionCount;
	}

	public void setActionCount(int actionCount) {
		this.actionCount = actionCount;
	}

	public int getIsShow() {
		return IsShow;
	}
}
