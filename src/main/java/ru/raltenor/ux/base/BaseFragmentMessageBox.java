/*
 * Base fragment that takes results from a MessageBox and sends each one, by its status, to the
 * abstract onRemoteRunning, onRemoteFinished and onRemoteError hooks. The constructor deactivates
 * both the box and the cancel controller. The box is switched on in onStart and off in onStop. The
 * controller is switched on in onActivityCreated and off in onDestroyView. A separate attached
 * flag follows onAttach and onDetach.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import ru.raltenor.service.MessageBox;
import ru.raltenor.utils.project.AlertDialogUtils;

public abstract class BaseFragmentMessageBox extends Fragment {

	public MessageBox messageBox = new MessageBox(new Handler()) {
		@Override
		public void onReceiveMessage(int msgId, int status, Bundle data) {
			// Messages that arrive while the fragment is not added to an activity are dropped, so
			// every hook below runs with an activity present.
			if (isAdded()) {
				switch (status) {
				case MessageBox.STATUS_RUNNING:
					// A running status also makes the host activity refresh its ping time, but
					// only when that activity implements PingTimeUpdater.
					if (getActivity() instanceof PingController.PingTimeUpdater) {
						((PingController.PingTimeUpdater) getActivity())
								.updatePingTime();
					}
					onRemoteRunning(msgId, data);
					break;
				case MessageBox.STATUS_FINISHED:
					onRemoteFinished(msgId, data);
					break;
				case MessageBox.STATUS_ERROR:
					// The shared error dialog is handled first, and the subclass hook runs after
					// it.
					handleRemoteError(data);
					onRemoteError(msgId, data);
					break;
				}
			}
		}
	};

	public MessageBox getMessageBox() {
		return messageBox;
	}

	public CancelMessageBoxesController cancelBoxesController;

	public CancelMessageBoxesController.CancelMessageBox createCancelMessageBox(CancelMessageBoxesController.CancelCallback callback) {
		return cancelBoxesController.createCancelMessageBox(callback);
	}

	public abstract void onRemoteRunning(int msgId, Bundle data);
	public abstract void onRemoteFinished(int msgId, Bundle data);
	public abstract void onRemoteError(int msgId, Bundle data);

	public boolean attached = false;

	public BaseFragmentMessageBox() {
		cancelBoxesController = new CancelMessageBoxesController();
		
		cancelBoxesController.deactivate();
		messageBox.deactivate();
	}

	public void handleRemoteError(final Bundle data) {
		// An error bundle that carries the extra_session_expired key shows no dialog; otherwise
		// the value under Intent.EXTRA_TEXT is shown. The bundle must not be null.
		if (!data.containsKey("extra_session_expired")) {
			AlertDialogUtils.showError(getActivity(), data.get(Intent.EXTRA_TEXT));
		}
	}

	public boolean isAttached(){
		return attached;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		cancelBoxesController.activate();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		attached = true;
	}

	@Override
	public void onDestroyView() {
		cancelBoxesController.deactivate();
		
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		attached = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		messageBox.activate();
	}

	@Override
	public void onStop() {
		messageBox.deactivate();
		
		super.onStop();
	}
}
