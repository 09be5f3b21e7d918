/*
 * Campus reward response holding level data, this month's check-ins, the coin reward per level-up
 * and a video-task flag. isMaxError and isNotFinish each test the inherited status code.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 校园奖励体系数据
 * 
 */
public class CampusRewardData extends ContractBase {

	// 用户等级信息
	public UserLevelData user_level;
	// 本月签到列表：收官打卡未签数字为0，已打卡传签到日期号，未签到 传日期号负数
	public List<Integer> checkins;
	// 每次升级受到的金币奖励
	public int level_up_coin;
	// 是否可完成观看视频作业
	public boolean can_finish_video;

	public boolean isMaxError() {
		return status == ContractBase.STATUS_REWARD_MAX_ERROR;
	}

	/**
	 * STATUS_MYLESSONS_NOT_FINISH has the value 65, the same as STATUS_POST_GAG, so this check is
	 * true for either code.
	 */
	public boolean isNotFinish() {
		return status == ContractBase.STATUS_MYLESSONS_NOT_FINISH;
	}

	@Override
	public String toString() {
		return "CampusRewardData{" + "user_level=" + user_level
				+ ", checkins=" + checkins + ", level_up_coin="
				+ level_up_coin + ", can_finish_video="
				+ can_finish_video + '}';
	}
}
