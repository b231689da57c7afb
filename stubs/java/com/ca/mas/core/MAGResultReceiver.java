// Stand-in for the sign-in SDK's result receiver. The stand-in client calls a(e) with the response
// or a(h.a) with the failure, on the main thread. a() is for a request that ends with neither
// (cancelled): the callers only close their progress dialog there, and the stand-in cancels none.
package com.ca.mas.core;

import com.ca.mas.core.i.e;

public abstract class MAGResultReceiver<T> {

	public abstract void a(e<T> response);

	public abstract void a(com.ca.mas.core.h.a error);

	public abstract void a();
}
