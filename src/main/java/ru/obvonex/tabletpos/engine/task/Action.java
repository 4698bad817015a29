/*
 * One step in a chain of UI tasks: its type selects the dispatch branch, its status is polled by
 * the executor, and its next step yields the action that follows.
 */
package ru.obvonex.tabletpos.engine.task;

public class Action {
	public enum ActionType {
		CREATE_DEMO_DB,
		SHOW_MESSAGE,
		SHOW_MESSAGE_INFO, 
		STORE_BACKUP,
	}
	
	public enum Status {
		NEW,
		IN_PROCESS,
		FINISH,
	}
	
	/**
	 * Resolved only once this action is FINISH; returning an action that is not NEW stops the
	 * executor's chain.
	 */
	public interface NextAction {
		Action resolve();
	}
	
	private ActionType type;
	private String text;
	private NextAction next;
	private Status status;
	
	public Action(ActionType type) {
		this.type = type;
		status = Status.NEW;
	}
	
	public ActionType getType() {
		return type;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public NextAction getNext() {
		return next;
	}

	public void setNext(NextAction next) {
		this.next = next;
	}

	
}
