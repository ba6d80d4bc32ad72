/*
 * Polls the notification count for as long as the user is logged in, and is meant to run on its
 * own thread. Each successful reply is posted on the default EventBus as a
 * GetNotificationCountEvent, and failures are dropped.
 */
package com.sohu.kuaizhan.community.asynctask;

import com.sohu.kuaizhan.community.event.GetNotificationCountEvent;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.NotificationNetwork;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationObtainTimer implements Runnable {
	private EventBus eventBus = EventBus.getDefault();

	@Override
	public void run() {
		// Checked once per pass, so polling stops at the first check after logout.
		while (AccountNetwork.isLogin()) {
			NotificationNetwork.getInstance().getNotificationCount(null,
					new Callback<Integer>() {
						@Override
						public void success(Integer newNotificationCount, Response response) {
							eventBus.post(new GetNotificationCountEvent(newNotificationCount));
						}

						@Override
						public void failure(RetrofitError retroFitError) {
							// ignore
						}
					});
			try {
				// poll every 30 seconds while logged in
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				// An interrupt does not end the loop; only logging out does.
				e.printStackTrace();
			}
		}
	}
}
