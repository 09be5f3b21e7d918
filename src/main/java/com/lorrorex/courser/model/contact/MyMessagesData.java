/*
 * Holds the conversation summary list result.last_msg_summary, one MessageWrapper per vid, and
 * answers position-based queries for a message list view. addCachedMessage merges freshly fetched
 * wrappers into this list, and hasNewMessage compares a fetched copy against it to decide whether
 * anything changed. The per-position getters return null, -1 or 0 when the position is past the
 * end. Wrappers are matched by vid, and messages inside a wrapper by msg_id.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表序列化数据结构
 * 
 * 
 */
public class MyMessagesData extends ContractBase {
	public Result result;

	public void clear() {
		if (getMessageWrappers() != null) {
			getMessageWrappers().clear();
		}
		if (result != null && result.last_msg_summary != null
				&& result.last_msg_summary.size() > 0) {
			result.last_msg_summary.clear();
		}
	}

	public class Result {
		public List<MessageWrapper> last_msg_summary;
	}

	public List<MessageWrapper> getMessageWrappers() {
		if (result != null && result != null
				&& result.last_msg_summary != null) {
			return result.last_msg_summary;
		} else {
			return null;
		}
	}

	/**
	 * 将拉取到的消息添加到缓存中,并对消息进行排序
	 * 
	 * @param last_msg_summary
	 */
	public void addCachedMessage(List<MessageWrapper> last_msg_summary) {
		if (last_msg_summary != null && last_msg_summary.size() > 0) {

			if (result == null) {
				result = new Result();
			}

			// With no local list, the incoming list object itself is adopted, so the caller's list
			// and this cache become one list.
			if (result.last_msg_summary == null || result.last_msg_summary.size() <= 0) {
				result.last_msg_summary = last_msg_summary;
			} else {
				List<MessageWrapper> newWrappers = null;

				for (MessageWrapper remote : last_msg_summary) {
					boolean isFount = false;

					for (MessageWrapper local : result.last_msg_summary) {
						if (remote.vid == local.vid) {
							isFount = true;
							// A local wrapper without messages takes the remote list as it is;
							// otherwise only unseen messages are appended and the list is sorted
							// by create_time, oldest first.
							if(local.msgs != null
									&& local.msgs.size() > 0){
								if(remote.msgs != null
										&& remote.msgs.size() > 0){
									boolean needSort = false;
									for (Message newItem : remote.msgs) {
										if (!local.msgs.contains(newItem)) {
											local.msgs.add(newItem);
											needSort = true;
										}
									}
									
									if(needSort){
										// Sorting runs only when something was added, so a fetch
										// with nothing new keeps the local order.
										Collections.sort(local.msgs);
									}
								}
							}else{
								local.msgs = remote.msgs;
							}
							break;
						}
					}
					
					// Unmatched remote wrappers are collected and appended once after the loop, so
					// the list is not changed while the inner loop iterates over it; they land at
					// the end in fetch order.
					if(!isFount){
						if(newWrappers == null){
							newWrappers = new ArrayList<MessageWrapper>();
						}
						
						newWrappers.add(remote);
					}
				}
				
				if(newWrappers != null && newWrappers.size() > 0){
					result.last_msg_summary.addAll(newWrappers);
				}
			}
		}
	}

	public int getSize() {
		if (getMessageWrappers() == null) {
			return 0;
		} else {
			return getMessageWrappers().size();
		}
	}

	public int getCurrentSize() {
		return getSize();
	}

	public int getTotalCount() {
		return getSize();
	}

	public int getVid(int position) {
		// With 3 wrappers, for example, position 3 returns -1, as does a position holding a null
		// entry.
		if (getSize() > position && getMessageWrappers().get(position) != null) {
			return getMessageWrappers().get(position).vid;
		} else {
			return -1;
		}
	}

	public String getMessageTitle(int position) {
		MessageWrapper mMessageWrapper = getMessageWrapper(position);
		if (mMessageWrapper == null) {
			return null;
		} else {
			return mMessageWrapper.title;
		}
	}

	public String getMessageAvatarUrlStr(int position) {
		MessageWrapper mMessageWrapper = getMessageWrapper(position);
		if (mMessageWrapper != null && mMessageWrapper.teacher_avatar_url != null) {
			return mMessageWrapper.teacher_avatar_url.url;
		} else {
			return null;
		}
	}

	public MessageWrapper getMessageWrapper(int position) {
		// Any position at or past the size returns null, which covers every position when the list
		// is null or empty and getSize is 0.
		if (getSize() <= position) {
			return null;
		} else {
			return getMessageWrappers().get(position);
		}
	}

	/**
	 * Returns 0 when the list is empty or position is past its end; otherwise returns the wrapper's
	 * count.
	 */
	public int getNewMessagesCount(int position) {
		// The in-range branch still tolerates a null entry and returns 0 for it.
		if(result == null || result.last_msg_summary == null || result.last_msg_summary.size() == 0
				|| (result.last_msg_summary != null
						&& result.last_msg_summary.size() > 0
						&&
						position >= result.last_msg_summary.size())){
			return 0;
		}else{
			MessageWrapper messageWrapper = getMessageWrapper(position);
			if (messageWrapper != null) {
				return messageWrapper.count;
			} else {
				return 0;
			}
		}
	}

	public Message getFirstNewMessage(int position) {
		// Returns index 0 of the wrapper's msgs, which holds the earliest create_time whenever
		// addCachedMessage has sorted that list.
		List<Message> messages = getNewMessages(position);
		if (messages != null && messages.size() > 0) {
			return messages.get(0);
		} else {
			return null;
		}
	}

	public List<Message> getNewMessages(int position) {
		MessageWrapper mMessageWrapper = getMessageWrapper(position);
		if (mMessageWrapper == null) {
			return null;
		} else {
			return mMessageWrapper.msgs;
		}
	}

	public boolean hasNewMessage(MyMessagesData mMyNewMessagesData) {
		boolean hasNewMessage = true;

		if (mMyNewMessagesData == null
				|| mMyNewMessagesData.result == null
				|| mMyNewMessagesData.result.last_msg_summary == null
				|| mMyNewMessagesData.result.last_msg_summary.size() == 0) {
			// An empty fetch counts as a change only if the local list still has entries.
			hasNewMessage = (result != null
					&& result.last_msg_summary != null
					&& result.last_msg_summary.size() != 0);
		} else if (result == null || result.last_msg_summary == null
				|| result.last_msg_summary.size() != mMyNewMessagesData.result.last_msg_summary
						.size()) {
			// Different sizes mean at least one conversation was added or removed, so no per-item
			// check is needed.
			hasNewMessage = true;
		} else {
			// With equal sizes, every local vid must appear in the fetch with the same count;
			// local vid 5 with count 2 against fetched vid 5 with count 3 returns true at once.
			for (MessageWrapper local : result.last_msg_summary) {
				boolean find = false;
				for (MessageWrapper remote : mMyNewMessagesData.result.last_msg_summary) {
					if (remote.vid == local.vid) {
						find = true;
						if (remote.count != local.count) {
							return true;
						}
						break;
					}
				}

				if (!find) {
					return true;
				}
			}

			hasNewMessage = false;
		}

		return hasNewMessage;
	}

	/**
	 * Linear search by vid that skips null wrappers; an unknown vid gives 0, the same as no unread
	 * messages.
	 */
	public int getNewMessagesCountById(int vid) {
		if (result != null && result.last_msg_summary != null
				&& result.last_msg_summary.size() != 0) {
			for (MessageWrapper messageWrapper : result.last_msg_summary) {
				if (messageWrapper != null && messageWrapper.vid == vid) {
					return messageWrapper.count;
				}
			}
		}
		return 0;
	}
}
