/*
 * Holds loaded fan profiles with a total kept in video_total, which getTotalCount returns, and
 * merges further pages through addMore.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class TeacherFansData extends ContractBase {

	public int video_total;
	public List<UserProfile> fans;

	public int getTotalCount() {
		return video_total;
	}

	public List<UserProfile> getFans() {
		return fans;
	}

	public void clear() {
		if (fans != null) {
			fans.clear();
		}
	}

	public int getCurrentSize() {
		return fans == null ? 0 : fans.size();
	}

	/**
	 * Adopts the incoming list by reference when nothing is loaded; otherwise appends fans that
	 * contains does not find.
	 */
	public void addMore(TeacherFansData teacherFansData) {
		if (teacherFansData == null) {
			return;
		}
		if (this.fans == null || this.fans.size() == 0) {
			this.fans = teacherFansData.fans;
		} else if (teacherFansData.fans != null) {
			for (UserProfile up : teacherFansData.fans) {
				if (!this.fans.contains(up)) {
					this.fans.add(up);
				}
			}
		}
	}
}
