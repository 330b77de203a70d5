package com.evtavik.stub;

/**
 * The stand-in backend's TradingList calls.
 */
final class TradingListActions {

	static void register(StubServer s) {
	}
}
