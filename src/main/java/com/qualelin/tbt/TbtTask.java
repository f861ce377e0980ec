/*
 * Runs a NetRequest and hands the outcome to the engine's tbt object while holding the engine's
 * lock. Response bytes go to receiveNetData; otherwise a state code goes to setNetRequestState.
 */
package com.qualelin.tbt;

import android.content.Context;

import com.qualelin.api.navi.NaviEngine;
import com.qualelin.tbt.report.ErrorReporter;

public class TbtTask extends NetRequest {

	private Context context4;

	public TbtTask(NaviEngine callback, Context context, String url,
			int requestType, String headers, int taskType, int taskId,
			byte[] body) {
		super(callback, context, url, requestType, headers, taskType, taskId,
				body);
		this.context4 = context;
	}

	@Override
	public void execute() {
		byte[] res = null;
		// State 2 is the default failure code, and 3 marks an ApiException with code 23.
		int state = 2;
		try {
			res = doRequest();
			if (res != null) {
				state = 1;
			}
		} catch (ApiException e) {
			if (e.getErrorCode() == 23) {
				state = 3;
			}
			ErrorReporter.getInstance().reportException(e, "TBTTask", "makeSyncPostRequest");
		} catch (Exception e1) {
			ErrorReporter.getInstance().reportException(e1, "TBTTask", "makeSyncPostRequest");
			state = 2;
		} finally {
			// Holding callback.lock serializes delivery with other code that locks the engine.
			synchronized (super.callback.lock) {
				if (super.callback != null && super.callback.tbt != null) {
					if (res != null) {
						super.callback.tbt.receiveNetData(super.taskType,
								super.taskId, res, res.length);
					} else {
						callback.tbt.setNetRequestState(super.taskType,
								super.taskId, state);

					}
				}
			}
		}
	}

}
