package ru.obvonex.tabletpos.engine.exchange;

public interface ExchangeMonitor {
	/**
	 * NO_OP never yields and never reports cancellation, for exchanges that run with no
	 * supervising worker.
	 */
	ExchangeMonitor NO_OP = new ExchangeMonitor() {
		@Override
		public void yieldIfMainWaiting(Yieldable yieldable) throws ExchangeException2 {}

		@Override
		public void checkCancelled() throws ExchangeException2 {}
	};

	/**
	 * Callback invoked when the current process yields to the main thread
	 */
	public interface Yieldable {

		void onYieldStart() throws ExchangeException2;

		void onYieldEnd() throws ExchangeException2;
	}

	/**
	 * Yields to the main thread if it is waiting for the lock
	 * @param yieldable
	 * @throws ExchangeException2
	 */
	void yieldIfMainWaiting(Yieldable yieldable) throws ExchangeException2;

	/**
	 * Throws ExchangeException2 once the exchange must be aborted; callers let it propagate
	 * instead of continuing.
	 */
	void checkCancelled() throws ExchangeException2;
}
