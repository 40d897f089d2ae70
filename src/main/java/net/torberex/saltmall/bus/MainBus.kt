/*
 * Connects screens through the default RxBus instance: the send methods post event objects, and
 * the subscribe methods register a screen with a callback that calls back into that screen. Each
 * subscription is registered under the screen object itself, so passing that same object to
 * unregister removes its callbacks. A home category click is posted, received by MainActivity,
 * which switches fragments and then re-posts the id as a sticky index event.
 */
package net.torberex.saltmall.bus

import com.blankj.rxbus.RxBus
import net.torberex.provider.afterLogin
import net.torberex.provider.event.OnClickHomeCategoryEvent
import net.torberex.provider.event.OnLoginChange
import net.torberex.provider.event.SetCategroyIndexEvent
import net.torberex.saltmall.MainActivity
import net.torberex.saltmall.ui.activity.FoundCommentListActivity
import net.torberex.saltmall.ui.activity.FoundListInfoDetailActivity
import net.torberex.saltmall.ui.fragment.HomeFragment
import net.torberex.saltmall.ui.fragment.found.FoundListInfoFragment

object MainBus {
	fun unregister(any: Any) {
		RxBus.getDefault().unregister(any)
	}

	fun subscribeToMainActivity(activity: MainActivity) {
		RxBus.getDefault().subscribe(activity, object : RxBus.Callback<OnClickHomeCategoryEvent>() {
			override fun onEvent(event: OnClickHomeCategoryEvent) {
				activity.changeFragment(1)
				// The id goes out as a sticky event, so a subscriber that registers after this
				// post still receives the latest one.
				sendIdToCategroyFragment(event.id)
			}
		})
	}

	fun subscribeToHomeFragment(fragment: HomeFragment) {
		RxBus.getDefault().subscribe(fragment, object : RxBus.Callback<OnLoginChange>() {
			override fun onEvent(change: OnLoginChange) {
				fragment.getData(true)
			}
		})
	}

	fun subscribeToFoundListInfoFragment(fragment: FoundListInfoFragment) {
		RxBus.getDefault().subscribe(fragment, object : RxBus.Callback<OnSearchFoundListInfo>() {
			override fun onEvent(info: OnSearchFoundListInfo) {
				// A fragment that is not showing ignores the search, keeping its current keyword
				// and skipping the reload.
				if (fragment.isShowing) {
					fragment.keyword = info.keyword
					fragment.onFirstLoad()
				}
			}
		})
	}

	fun subscribeToFoundListInfoDetailActivity(activity: FoundListInfoDetailActivity) {
		// The subscription is made in the block passed to afterLogin, so the dialog callback
		// exists only if and when that block runs.
		afterLogin {
			RxBus.getDefault().subscribe(activity, object : RxBus.Callback<OnShowFoundCommmentDialogEvent>() {
				override fun onEvent(event: OnShowFoundCommmentDialogEvent) {
					activity.showCommentDialog(event.comment_id, event.reply_user_id, event.pid)
				}

			})
		}
	}

	fun subscribeToFoundCommentListActivity(activity: FoundCommentListActivity) {
		afterLogin {
			// Same afterLogin-gated registration as the detail activity, listening for the same
			// event type.
			RxBus.getDefault().subscribe(activity, object : RxBus.Callback<OnShowFoundCommmentDialogEvent>() {
				override fun onEvent(event: OnShowFoundCommmentDialogEvent) {
					activity.showCommentDialog(event.comment_id, event.reply_user_id, event.pid)
				}

			})
		}
	}

	fun sendOnClickHomeCategoryEvent(id: Int) {
		RxBus.getDefault().post(OnClickHomeCategoryEvent(id))
	}

	private fun sendIdToCategroyFragment(id: Int) {
		RxBus.getDefault().postSticky(SetCategroyIndexEvent(id))
	}

	fun sendOnGetTicketEvent(id: Int) {
		RxBus.getDefault().post(OnGetTicketEvent(id))
	}

	fun sendOnSearchFoundListInfo(keyword: String) {
		RxBus.getDefault().post(OnSearchFoundListInfo(keyword))
	}

	/**
	 * All three ids default to 0, so callers pass only the ones they have; both comment activities
	 * react to this one event.
	 */
	fun sendOnShowFoundCommmentDialogEvent(comment_id: Int = 0, reply_user_id: Int = 0, pid: Int = 0) {
		RxBus.getDefault().post(OnShowFoundCommmentDialogEvent(comment_id, reply_user_id, pid))
	}
}
