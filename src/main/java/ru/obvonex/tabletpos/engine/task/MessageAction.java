/*
 * A SHOW_MESSAGE action holding the TextView that the dispatcher writes its text into; the view
 * may be null.
 */
package ru.obvonex.tabletpos.engine.task;

import android.widget.TextView;

public class MessageAction extends Action {
	private TextView view;
	
	public MessageAction(TextView view) {
		super(ActionType.SHOW_MESSAGE);
		this.view = view;
	}

	public TextView getView() {
		return view;
	}
}
