/*
 * Drives an action chain from a worker thread: each NEW action is marked IN_PROCESS, dispatched on
 * the main looper, and polled every 50 ms until the UI changes its status, after which its next
 * step is resolved.
 */
package ru.obvonex.tabletpos.engine.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import ru.obvonex.tabletpos.engine.task.Action.ActionType;
import ru.obvonex.tabletpos.engine.task.Action.Status;

public class ActionExecutor {
	private Activity activity;
	private final TextView messageView;
	
	public ActionExecutor(Activity activity, TextView messageView) {
		this.activity = activity;
		this.messageView = messageView;
	}
	
	/**
	 * Must not run on the main thread: the dispatch is posted there while this thread sleeps, so a
	 * call from the UI thread would wait forever.
	 */
	public void execute(Action action) {
		Action current = action;
		while (current != null && current.getStatus() == Status.NEW) {
			current.setStatus(Status.IN_PROCESS);
			final Action showedAction = current;
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					ActionDispatcher.dispatch(showedAction, activity);
				}
			});
			// ждём, пока действие выполнится в UI-потоке
			while (current.getStatus() == Status.IN_PROCESS) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			// FINISH with no next step, or a next step returning a non-NEW action, ends the loop;
			// an action reset to NEW is dispatched again.
			if (current.getStatus() == Status.FINISH && current.getNext() != null) {
				current = current.getNext().resolve();
			}
		}
	}
	
	public void showInfo(String text) {
		Action action = new Action(ActionType.SHOW_MESSAGE_INFO);
		action.setText(text);
		execute(action);
	}
	
	public void showMessage(String text) {
		Action action = new MessageAction(messageView);
		action.setText(text);
		execute(action);
	}
	
}
