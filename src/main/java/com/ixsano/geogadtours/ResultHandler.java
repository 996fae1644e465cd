/*
 * Runs on the given looper and unpacks a TaskResult from each message to call its task. A what of
 * 1 finishes the task with the first data element, 2 passes all data as progress, and 3 cancels;
 * other values do nothing.
 */
package com.ixsano.geogadtours;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResultHandler extends Handler {
	ResultHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message message) {
        TaskResult result = (TaskResult) message.obj;
        switch (message.what) {
            case 1:
            	// There is only one result
                result.task.finish(result.data[0]);
                break;
            case 2:
		        result.task.onProgressUpdate(result.data);
		        break;
		   case 3:
		        result.task.onCancelled();
		        break;
        }
		
	}
}
