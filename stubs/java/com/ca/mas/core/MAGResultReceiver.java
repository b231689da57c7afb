// Stand-in for the sign-in SDK's result receiver. The stand-in client calls onSuccess with the
// response or onError with the failure, on the main thread. onRequestCancelled is for a request that
// ends with neither: the callers only close their progress dialog there, and the stand-in cancels none.
package com.ca.mas.core;

import com.ca.mas.core.error.MAGError;
import com.ca.mas.core.http.MAGResponse;

public abstract class MAGResultReceiver<T> {

	public abstract void onSuccess(MAGResponse<T> response);

	public abstract void onError(MAGError error);

	public abstract void onRequestCancelled();
}
